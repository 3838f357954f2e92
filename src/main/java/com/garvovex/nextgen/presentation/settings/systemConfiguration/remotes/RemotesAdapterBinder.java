/*
 * Binds each remote row of a settings list. It fills the name, the enable checkbox, the body, pump
 * and address spinners, and up to ten shortcut spinners from the remote's stored params, then
 * wires listeners to them. Every edit updates the remote entity and goes through startSaveTask,
 * which keeps one pending SaveRunnable shared by all rows. When that runnable fires, updateRemote
 * writes the remote's buttons to the local database and sends an EDITREMOTE command as JSON to
 * BackgroundService. onDetachAction runs a pending save at once instead of waiting. The body, pump
 * and circuit lists are loaded once in the constructor and shared by every row.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.remotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemotesAdapterBinder implements EntityAdapterBinder
{
	private Context                    context;
	/**
	 * The one pending save, or null once it has run. It is shared across all rows, so only one
	 * remote can be waiting to be saved at a time.
	 */
	private Runnable                   saveRunnable;
	/**
	 * Replaced on every scheduled save and used to cancel the pending runnable before a new one is
	 * posted.
	 */
	private Handler                    handler;
	private NextGenDB.DatabaseProvider provider;
	/**
	 * Circuit choices for the shortcut spinners, with the "Select a circuit" placeholder at index
	 * 0. Each ButtonHandler copies this list into its own adapter, but setCircuit looks up indexes
	 * here, so the copies and this list must keep the same order.
	 */
	private List<Entity>               allCircuits = new ArrayList<>();
	/**
	 * Serves as both the label and the object name of the placeholder pump, so a remote with no
	 * PUMP param matches that placeholder and selects it.
	 */
	private String                     pumpUnassigned  = "Unassigned";
	private RemotesConfigurationFragment remotesConfigurationFragment;
	private List<Entity> bodies;
	private List<Entity> pumps;

	/**
	 * The lists are read from the database once, so rows bound later do not pick up database
	 * changes made after construction.
	 */
	public RemotesAdapterBinder(Context context, NextGenDB.DatabaseProvider provider, RemotesConfigurationFragment
			remotesConfigurationFragment)
	{
		this.context = context;
		this.provider = provider;
		this.remotesConfigurationFragment = remotesConfigurationFragment;

		bodies = provider.getDB().getAllBodies();
		pumps = provider.getDB().getAllPumps();
		// The placeholder goes in at index 0, so spinner position 0 is the "Unassigned" pump and
		// every real pump shifts up by one.
		pumps.add(0, new Entity("00000", "REMOTE", pumpUnassigned, pumpUnassigned));

		allCircuits = provider.getDB()
		                      .getAllCircuitsForBodies();
		// The circuit placeholder is also inserted at position 0. ButtonHandler copies this list,
		// so every shortcut spinner starts with it.
		allCircuits.add(0, new Entity("00000", "", "", "Select a circuit"));
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.item_remote_view;
	}

	@Override
	public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener
			onItemClickListener)
	{
		RemoteHolder holder = new RemoteHolder(view, onItemClickListener);
		return holder;
	}

	@Override
	public void bind(RecyclerView.ViewHolder holderRaw, Entity remote)
	{
		RemoteHolder holder = (RemoteHolder) holderRaw;
		holder.bind(remote);
		// These are single-element arrays so the anonymous listeners below can replace the current
		// value. Each bind creates fresh arrays, so listeners from different binds do not share
		// state.
		Entity[]                      currentBody       = new Entity[1];
		String[]                      subType           = new String[1];
		Entity[]                      currentPump       = new Entity[1];
		String[]                      currentAddress    = new String[1];
		ArrayList<HashMap<String, Object>>[]                      buttons           = new ArrayList[1];
		boolean[]                     disableShortcuts5 = new boolean[1];


		((Activity) context).getWindow()
		                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The previous bind's watcher goes first, so the new name does not reach the remote the
		// row showed before.
		if (holder.nameWatcher != null) holder.name.removeTextChangedListener(holder.nameWatcher);
		holder.name.setText(remote.getName());
		holder.type.setText(String.format("Type: %s",
				remote.getParamString("SUBTYP")));
		subType[0] = remote.getSubType();

		// The old listener is cleared before setChecked, so the programmatic check does not save
		// anything through a listener left over from a previous bind.
		holder.activeCheckbox.setOnCheckedChangeListener(null);
		holder.activeCheckbox.setChecked(remote.getParamString("ENABLE", "OFF").equals("ON"));
		// The ten shortcut spinners are kept in slot order. A button with LISTORD n maps to index
		// n-1.
		List<AppCompatSpinner> shortcuts = new ArrayList<>();
		shortcuts.add(holder.shortcut1);
		shortcuts.add(holder.shortcut2);
		shortcuts.add(holder.shortcut3);
		shortcuts.add(holder.shortcut4);
		shortcuts.add(holder.shortcut5);
		shortcuts.add(holder.shortcut6);
		shortcuts.add(holder.shortcut7);
		shortcuts.add(holder.shortcut8);
		shortcuts.add(holder.shortcut9);
		shortcuts.add(holder.shortcut10);

		// This is an unchecked cast. Each element is a map holding at least "objnam" and a
		// "params" map of strings with LISTORD and CIRCUIT.
		buttons[0] = (ArrayList<HashMap<String, Object>>) remote.getParam("BUTTONS");

		// The rest of the row is only set up for remotes that have buttons
		if (buttons[0] != null && buttons[0].size() != 0)
		{
			// ButtonHandler attaches the shortcut adapters and listeners before the loop below
			// preselects each button's circuit.
			ButtonHandler buttonHandler = new ButtonHandler(shortcuts, remote, buttons[0]);
			for (HashMap<String, Object> stringStringHashMap : buttons[0])
			{
				HashMap<String, String> buttonParams;
				String                  circuitId;

				buttonParams = (HashMap<String, String>) stringStringHashMap.get("params");
				circuitId = buttonParams.get("CIRCUIT");
				// LISTORD is 1-based: a button with LISTORD "3" fills shortcut3 at index 2. A
				// missing or non-numeric LISTORD makes parseInt throw. setCircuit ignores a null
				// entity.
				buttonHandler.setCircuit(Integer.parseInt(buttonParams.get("LISTORD")) - 1, provider.getDB()
				                                                                                    .getEntity(circuitId));
			}

			final ArrayAdapter<Entity> bodyAdapter = new ArrayAdapter<Entity>(context,
					android.R.layout.simple_spinner_dropdown_item, bodies);
			holder.bodySpinner.setAdapter(bodyAdapter);
			// The body is matched by object name. If nothing matches, currentBody stays null and
			// the spinner keeps its position, so the listener treats whatever it first reports as
			// a change.
			String bodyObjNam = remote.getParamString("BODY", "");
			for (Iterator<Entity> iterator = bodies.iterator(); iterator.hasNext(); )
			{
				Entity body = iterator.next();
				if (body.getObjectName().equals(bodyObjNam))
				{
					currentBody[0] = body;
					holder.bodySpinner.setSelection(bodies.indexOf(body));
				}
			}

			// IS10 and SPACMD remotes show the body spinner greyed out and disabled. Other
			// subtypes can change it.
			if (remote.getSubType().equals("IS10") || remote.getSubType().equals("SPACMD"))
			{
				holder.bodySpinner.setEnabled(false);
				holder.bodySpinner.setAlpha(0.5f);
			}
			else
			{
				holder.bodySpinner.setEnabled(true);
				holder.bodySpinner.setAlpha(1.0f);
			}

			final ArrayAdapter<Entity> pumpAdapter = new ArrayAdapter<>(context,
					android.R.layout.simple_spinner_dropdown_item, pumps);

			holder.pumpSpinner.setAdapter(pumpAdapter);
			// The default is pumpUnassigned, so a remote without a PUMP param selects the
			// placeholder pump added in the constructor.
			String pumpObjNam = remote.getParamString("PUMP", pumpUnassigned);
			for (Entity pump : pumps)
			{
				if (pump.getObjectName().equals(pumpObjNam))
				{
					currentPump[0] = pump;
					holder.pumpSpinner.setSelection(pumps.indexOf(pump));
				}
			}

			// The address choices are fixed to these four values. The stored COMUART value is
			// looked up in this list by string.
			List<String> addresses = Arrays.asList("1", "2", "3", "4");

			final ArrayAdapter<String> addressAdapter = new ArrayAdapter<>(context,
					android.R.layout.simple_spinner_dropdown_item, addresses);

			holder.addressSpinner.setAdapter(addressAdapter);
			// currentAddress holds the stored value, so the listener saves only when a different
			// address is picked.
			currentAddress[0] = remote.getParamString("COMUART");
			holder.addressSpinner.setSelection(addresses.indexOf(remote.getParamString("COMUART")));

			// Shortcuts 5 to 10 and the address picker are shown only for IS10 and SPACMD. Other
			// subtypes show just the first four shortcuts.
			int visibility = subType[0].equals("IS10") || subType[0].equals("SPACMD") ?
					View.VISIBLE : View.GONE;
			holder.shortcut5.setVisibility(visibility);
			holder.shortcut6.setVisibility(visibility);
			holder.shortcut7.setVisibility(visibility);
			holder.shortcut8.setVisibility(visibility);
			holder.shortcut9.setVisibility(visibility);
			holder.shortcut10.setVisibility(visibility);
			holder.shortcut5_label.setVisibility(visibility);
			holder.shortcut6_label.setVisibility(visibility);
			holder.shortcut7_label.setVisibility(visibility);
			holder.shortcut8_label.setVisibility(visibility);
			holder.shortcut9_label.setVisibility(visibility);
			holder.shortcut10_label.setVisibility(visibility);
			holder.comuart_container.setVisibility(visibility);

			holder.body_container.setVisibility(View.VISIBLE);
			holder.pump_control_container.setVisibility(View.VISIBLE);

			// The watcher is kept in the holder so the next bind of this row can remove it before
			// changing the text.
			holder.name.addTextChangedListener(holder.nameWatcher = new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Text equal to the stored name is skipped, so only a changed name is saved.
					if (s.toString().equals(buttonHandler.getRemote().getName()))
						return;
					buttonHandler.getRemote()
					             .setName(s.toString());
					startSaveTask(buttonHandler.getRemote(), buttonHandler.getEntities(), buttons[0]);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			// This listener is attached only after setChecked above, so the initial state is not
			// saved again.
			holder.activeCheckbox.setOnCheckedChangeListener((buttonView, isChecked) ->
			{
				buttonHandler.getRemote()
				             .setParam("ENABLE", isChecked ? "ON" : "OFF");
				startSaveTask(buttonHandler.getRemote(), buttonHandler.getEntities(), buttons[0]);
			});

			SimpleOnItemSelectedListener homeBodyListener;
			holder.bodySpinner.setOnItemSelectedListener(homeBodyListener = new SimpleOnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int i, long id)
				{
					// The comparison with the stored choice means a selection equal to the current
					// body, such as one set during bind, does not trigger a save.
					if (currentBody[0] == null || !currentBody[0].equals(bodies.get(i))) {
						currentBody[0] = bodies.get(i);
						bodyAdapter.notifyDataSetChanged();
						// The selection is set again after notifyDataSetChanged so the spinner
						// shows the chosen body.
						holder.bodySpinner.setSelection(bodies.indexOf(currentBody[0]));

						buttonHandler.getRemote()
					             .setParam("BODY", currentBody[0].getObjectName());
						startSaveTask(buttonHandler.getRemote(), buttonHandler.getEntities(), buttons[0]);
					}
				}
			});

			holder.pumpSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int i, long id)
				{
					// The same guard as for the body: only a pump different from currentPump
					// updates PUMP and schedules a save.
					if (currentPump[0] == null || !currentPump[0].equals(pumps.get(i)))
					{
						currentPump[0] = pumps.get(i);
						pumpAdapter.notifyDataSetChanged();
						holder.pumpSpinner.setSelection(pumps.indexOf(currentPump[0]));
						buttonHandler.getRemote()
					             .setParam("PUMP", currentPump[0].getObjectName());
						startSaveTask(buttonHandler.getRemote(), buttonHandler.getEntities(), buttons[0]);

					}
				}
			});
			holder.addressSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int i, long id)
				{
					// Addresses are compared as strings, and only a different one is written to
					// COMUART.
					if (currentAddress[0] == null || !currentAddress[0].equals(addresses.get(i)))
					{
						currentAddress[0] = addresses.get(i);
						addressAdapter.notifyDataSetChanged();
						holder.addressSpinner.setSelection(addresses.indexOf(currentAddress[0]));
						buttonHandler.getRemote()
					             .setParam("COMUART", currentAddress[0]);
						startSaveTask(buttonHandler.getRemote(), buttonHandler.getEntities(), buttons[0]);

					}
				}
			});

			// IS4 remotes have no delete button. Every other subtype shows one.
			if (remote.getSubType()
			          .equals("IS4"))
			{
				holder.deleteButton.setVisibility(View.GONE);
			}
			else
			{
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			holder.deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new AlertDialog.Builder(((Activity) context))
							.setTitle(R.string.remote_remove)
							.setMessage(R.string.remote_remove_confirmation)
							.setPositiveButton("Yes", (dialog, which) ->
							{
								// Removal is handed to the fragment. Any pending save for this
								// remote is left as it is.
								remotesConfigurationFragment.deleteEntity(remote);
							})
							.setNegativeButton("No", null)
							.show();


				}
			});
		}


	}

	/**
	 * Debounces saves. Each call cancels the pending save and schedules a new one 3000 ms later,
	 * so a burst of edits sends only the last state. A pending save of another remote is sent at
	 * once. The handler is bound to the calling thread's looper.
	 */
	private void startSaveTask(Entity remote, Entity[] buttonEntities, ArrayList<HashMap<String, Object>> buttons)
	{
		// A pending save is cancelled before it is replaced. If it belongs to a different remote
		// (compared by reference), it runs now so that remote's edits are not dropped.
		if (handler != null && saveRunnable != null)
		{
			handler.removeCallbacks(saveRunnable);
			if (((SaveRunnable) saveRunnable).remote != remote)
				saveRunnable.run();
		}

		this.handler = new Handler();
		this.saveRunnable = new SaveRunnable(remote, buttonEntities, buttons);
		// For example, edits at 0 ms and 1000 ms to the same remote produce one save at about 4000
		// ms.
		handler.postDelayed(saveRunnable, 3000);
	}

	/**
	 * Cancels the delay and runs the pending save right away. If nothing is pending it does
	 * nothing, because a save that has already run clears saveRunnable.
	 */
	public void onDetachAction()
	{
		if (handler != null && saveRunnable != null)
		{
			handler.removeCallbacks(saveRunnable);
			saveRunnable.run();
		}
	}

	
	/**
	 * Builds the EDITREMOTE command from the remote and its ten circuit slots. It also rewrites
	 * each button's stored CIRCUIT, so the saved BUTTONS match what is sent.
	 */
	private void updateRemote(Entity remote, Entity[] buttonEntities, ArrayList<HashMap<String, Object>> buttons)
	{
		// The same id goes into the JSON and into an intent extra, which ties the sent message to
		// its id.
		String messageId = UUID.randomUUID()
		                       .toString();

		JSONObject command    = new JSONObject();
		JSONArray  arguments  = new JSONArray();
		JSONArray  penButtons = new JSONArray();

		JSONObject argument = new JSONObject();
		JSONObject params   = new JSONObject();

		int i      = 0;
		int length = buttons.size();

		try
		{
			for (; i < length; i++)
			{


				HashMap<String, String> buttonParams;
				int                     order;
				JSONObject              p;

				buttonParams = (HashMap<String, String>) buttons.get(i)
				                                                .get("params");

				// order must be between 1 and 10, because it indexes the ten-slot circuit array as
				// order - 1.
				order = Integer.parseInt(buttonParams.get("LISTORD"));

				p = new JSONObject();
				p.put("PARENT", remote.getObjectName());
				p.put("OBJNAM", buttons.get(i)
				                       .get("objnam"));
				p.put("LISTORD", "" + order);
				// An empty slot is sent with the circuit value "00000".
				if (buttonEntities[order - 1] == null)
				{
					p.put("CIRCUIT", "00000");
				}
				else
					p.put("CIRCUIT", buttonEntities[order - 1].getObjectName());
				penButtons.put(p);

				// The same circuit value is written back into the button's own params map.
				if (buttonEntities[order - 1] == null)
				{
					buttonParams.put("CIRCUIT", "00000");
				}
				else
					buttonParams.put("CIRCUIT", buttonEntities[order - 1].getObjectName());
				buttons.get(i)
				       .put("params", buttonParams);

			}

			// The remote is saved locally only when it has buttons. The command is built and sent
			// in every case.
			if (!buttons.isEmpty())
			{
				remote.setParam("BUTTONS", buttons);
				provider.getDB()
				        .saveEntities(Collections.singletonList(remote));
			}

			params.put("SNAME", remote.getName());
			params.put("SUBTYP", remote.getSubType());
			params.put("BODY", remote.getParamString("BODY"));
			params.put("PUMP", remote.getParamString("PUMP"));

			// COMUART is included only for SPACMD and IS10, the same subtypes that show the
			// address picker.
			if (remote.getSubType().equals("SPACMD")
				|| remote.getSubType()
			          .equals("IS10"))
				params.put("COMUART", remote.getParamString("COMUART"));

			params.put("ENABLE", remote.getParamString("ENABLE"));
			params.put("BUTTONS", penButtons);

			argument.put("objnam", remote.getObjectName());
			argument.put("params", params);
			arguments.put(argument);

			command.put("command", "SETCOMMAND");
			command.put("method", "EDITREMOTE");
			command.put("arguments", arguments);
			command.put("messageID", messageId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The command is passed to BackgroundService as a string extra, flagged as this app's own
		// message and tagged with its id.
		Intent sendCommandIntent = new Intent(context, BackgroundService.class);
		sendCommandIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
		sendCommandIntent.putExtra("EXTRA_OWN_MESSAGE", true);
		sendCommandIntent.putExtra("EXTRA_MESSAGE_ID", messageId);
		sendCommandIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", command.toString());
		context.startService(sendCommandIntent);
	}

	/**
	 * Holds what one delayed save needs. entities is the ButtonHandler's live array, so slot
	 * changes made after scheduling still reach the save.
	 */
	private class SaveRunnable implements Runnable
	{
		Entity remote;
		Entity[] entities;
		ArrayList<HashMap<String, Object>> buttons;

		SaveRunnable(Entity remote, Entity[] entities, ArrayList<HashMap<String, Object>> buttons) {
			this.remote = remote;
			this.entities = entities;
			this.buttons = buttons;
		}

		@Override
		public void run()
		{
			// The shared field is cleared only if it still points to this runnable, so
			// onDetachAction will not send the same save twice.
			if (saveRunnable == this)
				saveRunnable = null;
			updateRemote(remote, entities, buttons);
		}
	}

	/**
	 * Per-row state for the ten shortcut spinners: the chosen circuit and the adapter for each
	 * slot, plus the remote and the button list they belong to.
	 */
	private class ButtonHandler
	{
		private static final int SIZE = 10;
		private Entity[]                   entities;
		private ArrayAdapter<Entity>[]      adapters;
		private List<AppCompatSpinner> spinners;
		private Entity                     remote;
		private ArrayList<HashMap<String, Object>> buttons;

		ButtonHandler(List<AppCompatSpinner> spinners, Entity remote, ArrayList<HashMap<String, Object>> buttons)
		{
			// A null slot means no circuit is chosen, and updateRemote sends it as "00000".
			entities = new Entity[SIZE];
			adapters = new ArrayAdapter[SIZE];
			this.spinners = spinners;
			this.remote = remote;
			this.buttons = buttons;

			for (int i = 0; i < SIZE; i++)
			{
				ArrayAdapter<Entity> adapter;
				AppCompatSpinner          spinner = spinners.get(i);

				// Each spinner gets its own copy of allCircuits, so the adapters do not share a
				// backing list while their positions still match allCircuits.
				adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
						new ArrayList<>(allCircuits));
				adapters[i] = adapter;
				spinner.setAdapter(adapter);

				final int pos = i;
				spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int i, long id)
					{
						Entity entity = adapters[pos].getItem(i);
						// A pick equal to the slot's current circuit returns early, so reselecting
						// the same circuit does not save.
						if (entities[pos] == null || !entities[pos].equals(entity))
						{
							entities[pos] = entity;
						}
						else return;
						// The save is scheduled and then flushed at once, so a shortcut change is
						// sent immediately instead of after the delay.
						startSaveTask(remote, entities, buttons);
						onDetachAction();
					}
				});
			}
		}

		//set circuit to the spinner
		void setCircuit(int pos, Entity circuit)
		{
			// A null circuit leaves the slot and its spinner unchanged.
			if (circuit == null) return;
			entities[pos] = circuit;
			// An index taken from allCircuits is valid in this spinner, because its adapter holds
			// a copy of that list in the same order.
			spinners.get(pos)
			        .setSelection(allCircuits.indexOf(circuit));
		}

		public Entity[] getEntities()
		{
			return entities;
		}

		public Entity getRemote()
		{
			return remote;
		}
	}

	/**
	 * Holds the row's views, looked up once per holder. nameWatcher survives between binds so it
	 * can be removed later.
	 */
	private static class RemoteHolder extends EntityConfigurationHolder
	{
		EditText         name;
		TextView         type;
		CheckBox         activeCheckbox;
		AppCompatSpinner bodySpinner;
		AppCompatSpinner pumpSpinner;
		AppCompatSpinner addressSpinner;
		AppCompatSpinner shortcut5;
		AppCompatSpinner shortcut6;
		AppCompatSpinner shortcut7;
		AppCompatSpinner shortcut8;
		AppCompatSpinner shortcut9;
		AppCompatSpinner shortcut10;

		View             shortcut5_label;
		View             shortcut6_label;
		View             shortcut7_label;
		View             shortcut8_label;
		View             shortcut9_label;
		View             shortcut10_label;
		View body_container;
		View pump_control_container;
		View comuart_container;
		AppCompatSpinner shortcut1;
		AppCompatSpinner shortcut2;
		AppCompatSpinner shortcut3;
		AppCompatSpinner shortcut4;
		Button           deleteButton;
		TextWatcher      nameWatcher;

		RemoteHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener)
		{
			super(itemView, onItemClickListener);

			name = (EditText) itemView.findViewById(R.id.name);
			// Makes the keyboard show a Done action for the name field.
			name.setImeOptions(EditorInfo.IME_ACTION_DONE);
			type = (TextView) itemView.findViewById(R.id.type_label);
			activeCheckbox = (CheckBox) itemView.findViewById(R.id.active_checkbox);
			bodySpinner = (AppCompatSpinner) itemView.findViewById(R.id.body_spinner);
			pumpSpinner = (AppCompatSpinner) itemView.findViewById(R.id.pump_control_spinner);
			addressSpinner = (AppCompatSpinner) itemView.findViewById(R.id.comuart_spinner);
			shortcut5 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut5);
			shortcut6 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut6);
			shortcut7 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut7);
			shortcut8 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut8);
			shortcut9 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut9);
			shortcut10 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut10);
			shortcut5_label = (View)itemView.findViewById(R.id.shortcut5_label);
			shortcut6_label = (View)itemView.findViewById(R.id.shortcut6_label);
			shortcut7_label = (View)itemView.findViewById(R.id.shortcut7_label);
			shortcut8_label = (View)itemView.findViewById(R.id.shortcut8_label);
			shortcut9_label = (View)itemView.findViewById(R.id.shortcut9_label);
			shortcut10_label = (View)itemView.findViewById(R.id.shortcut10_label);
			body_container = itemView.findViewById(R.id.body_container);
			pump_control_container = itemView.findViewById(R.id.pump_control_container);
			comuart_container = itemView.findViewById(R.id.comuart_container);

			shortcut1 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut1);
			shortcut2 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut2);
			shortcut3 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut3);
			shortcut4 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut4);

			deleteButton = (Button)itemView.findViewById(R.id.delete_button);

		}
	}
}
