/*
 * Binds each heater-group row: its name field, an ordering-mode spinner stored as ACT, and a
 * nested, drag-sortable list of member heaters. Every edit changes the group entity or its heater
 * list in place and calls startSaveTask. That call debounces per group, then saves the group
 * locally and sends an EDITGROUP command carrying each heater's position through
 * BackgroundService. Spinner options for a member come from the full heater list loaded once in
 * the constructor, minus heaters already in the group. onDetachAction must run when the host goes
 * away so that saves still waiting on their delay are sent.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaterGroups;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ArgumentsMessage;
import com.garvovex.nextgen.application.model.sockets.request.HeaterGroupRequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.HeaterMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HeaterGroupDetailAdapterBinder implements EntityAdapterBinder {
	private Activity context;
	private NextGenDB.DatabaseProvider provider;
	/**
	 * Loaded only in the constructor, so heaters added to the database later do not appear as
	 * choices until a new binder is built.
	 */
	private List<Entity> allHeaters = new ArrayList<>();
	private Handler handler;
	private Runnable saveRunnable;
	/**
	 * Maps a group's object name to its one queued save; SaveRunnable.run and startSaveTask use it
	 * to cancel or clear the right entry.
	 */
	private Map<String, Runnable> pendingSaves = new LinkedHashMap<>();

	public HeaterGroupDetailAdapterBinder(Activity context, NextGenDB.DatabaseProvider provider) {
		this.context = context;
		this.provider = provider;
		allHeaters = provider.getDB().getAllHeatersWithDetail();
	}

	@Override
	public RecyclerView.ViewHolder createHolder(int viewType, View v, EntityConfigurationAdapter.OnItemClickListener listener) {
		return new HeaterHolder(v, listener);
	}

	@Override
	public void bind(RecyclerView.ViewHolder holder, Entity entity) {
		HeaterHolder hh = (HeaterHolder) holder;
		// Insertion order matters: a key's index here equals its spinner position, so PRIOR is 0
		// and CONCUR is 1.
		final LinkedHashMap<String, String> orderToTitle = new LinkedHashMap<>();
		//      Orders  PRIOR  Priority
		orderToTitle.put("PRIOR", "Priority");
		//      CONCUR  Concurrent
		orderToTitle.put("CONCUR", "Concurrent");

		final List<String> titles = new ArrayList<>();
		// A one-element array so the spinner listener below can read and replace the current mode.
		final String[] order = new String[] { "" };

		hh.bind(entity);
		// A recycled holder still carries the previous row's watcher; removing it before setText
		// stops the new text from renaming and saving the previous group.
		if (hh.nameWatcher != null) {
			hh.name.removeTextChangedListener(hh.nameWatcher);
		}
		hh.name.setText(entity.getName());
		// ACT defaults to PRIOR when the group has none.
		order[0] = entity.getParamString("ACT", "PRIOR");

		ArrayAdapter<String> orderAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(orderToTitle.values()));
		hh.orderSpinner.setAdapter(orderAdapter);

		// restore order
		int k = 0;
		// Selects the spinner entry whose key matches ACT; for example, CONCUR stops the loop at k
		// = 1. An unknown value calls setSelection nowhere.
		for (Map.Entry<String, String> m : orderToTitle.entrySet()) {
			if (m.getKey().equals(order[0])) {
				hh.orderSpinner.setSelection(k);
				break;
			}
			k++;
		}

		// The adapter holds this list as the group's live member list, and every edit and save
		// below works on it.
		List<Entity> list = HeaterMapper.prepareHeatersForHeaterGroup(entity, provider.getDB());
		HeatersAdapter adapter = new HeatersAdapter(entity, list);

		// Holders are reused, so the drag manager from the previous bind is released before a new
		// one is attached.
		if (hh.dragManager != null) {
			hh.dragManager.release();
		}
		final RecyclerViewDragDropManager dragManager = new RecyclerViewDragDropManager();
		// Dragging starts only on a long press, not on a plain touch-and-move.
		dragManager.setInitiateOnMove(false);
		dragManager.setInitiateOnLongPress(true);
		hh.heatersRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		hh.heatersRecyclerView.setAdapter(dragManager.createWrappedAdapter(adapter));
		dragManager.attachRecyclerView(hh.heatersRecyclerView);
		hh.dragManager = dragManager;

		hh.nameWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Ignores text equal to the stored name, so binding alone does not start a save.
				if (s.toString().equals(adapter.getHeaterGroup().getName())) {
					return;
				}
				adapter.getHeaterGroup().setName(s.toString());
				startSaveTask(adapter.getHeaterGroup(), adapter.getCurrentHeaters());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		// Attached only after setText, so filling in the stored name triggers no save.
		hh.name.addTextChangedListener(hh.nameWatcher);

		hh.orderSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position maps back to a key by index. Matching the current mode returns
				// early, which also absorbs the callback fired when the mode is restored above.
				if (order[0].equals(orderToTitle.keySet().toArray()[position])) {
					return;
				}
				order[0] = (String) orderToTitle.keySet().toArray()[position];
				hh.orderSpinner.setSelection(position);
				// Changes the group entity in place; the queued save reads ACT from it later.
				adapter.getHeaterGroup().setParam("ACT", order[0]);
				startSaveTask(adapter.getHeaterGroup(), adapter.getCurrentHeaters());

			}
		});

		hh.addHeater.setOnClickListener(v -> {
			// With no exclusion, this is every known heater not yet in the group. The first one is
			// appended, and if none are left a toast is shown.
			List<Entity> entities = getAvailableHeaters(null, adapter.getCurrentHeaters());
			if (entities.isEmpty()) {
				NextGenToast.makeText(context, "Cannot add more heaters", Toast.LENGTH_SHORT).show();
			}
			else {
				Entity e = entities.get(0);
				adapter.getCurrentHeaters().add(e);
				adapter.notifyDataSetChanged();
				startSaveTask(adapter.getHeaterGroup(), adapter.getCurrentHeaters());
			}
		});


	}

	/**
	 * Cancels this group's pending save and schedules a new one 3000 ms later. Only the state after the
	 * last edit within 3 seconds is sent. The Handler posts on the looper of the thread that first calls this.
	 */
	private void startSaveTask(Entity entity, List<Entity> heaters) {
		if (handler == null) {
			handler = new Handler();
		}
		// Saves are keyed by object name, so edits to different groups each keep their own pending
		// save while repeat edits to one group replace it.
		Runnable previous = pendingSaves.remove(entity.getObjectName());
		if (previous != null) {
			handler.removeCallbacks(previous);
		}
		saveRunnable = new SaveRunnable(entity, heaters);
		pendingSaves.put(entity.getObjectName(), saveRunnable);
		handler.postDelayed(saveRunnable, 3000);
	}

	/**
	 * Removes each queued save from the handler and runs it at once. If the handler was never
	 * created, nothing was ever queued.
	 */
	public void onDetachAction() {
		if (handler != null) {
			// Iterates over a copy because SaveRunnable.run removes its own entry from
			// pendingSaves, which would otherwise change the map during the loop.
			for (Runnable r : new ArrayList<>(pendingSaves.values())) {
				handler.removeCallbacks(r);
				r.run();
			}
		}

	}

	private void updateHeaterGroup(Entity heaterGroup, List<Entity> heaters) {
		// The group is stored locally before the command is built, so the database holds the new
		// name and ACT whatever happens to the send.
		provider.getDB().saveEntities(Collections.singletonList(heaterGroup));

		// EDITGROUP
		HeaterGroupRequestObject hgr = new HeaterGroupRequestObject();
		hgr.setObjectName(heaterGroup.getObjectName());
		hgr.setObjectType("HCOMBO");
		hgr.setObjectAct(heaterGroup.getParamString("ACT", "PRIOR"));
		hgr.setName(heaterGroup.getName());

		ArgumentsMessage msg = new ArgumentsMessage<>();
		msg.setCommand("SETCOMMAND");
		msg.setMethod("EDITGROUP");
		msg.setArgument(hgr);
		// Each heater is sent with only its object name and a 1-based LISTORD from its list
		// position; for [A, B, C] that gives A=1, B=2, C=3.
		for (int i = 0; i < heaters.size(); i++) {
			Entity heater = heaters.get(i);
			Entity entity = new Entity(heater.getObjectName());
			entity.addParams(Collections.singletonMap("LISTORD", String.valueOf(i + 1)));
			hgr.addObject(entity);
		}

		Intent bgSvc = new Intent(context, BackgroundService.class);
		bgSvc.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
		bgSvc.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", msg);
		context.startService(bgSvc);
	}

	/**
	 * Builds spinner options as all heaters minus those in the group, then puts exclude first. For
	 * example, all [A, B, C, D], existing [A, C] and exclude A gives [B, D] and then [A, B, D].
	 * Without exclude it gives [B, D].
	 */
	private List<Entity> getAvailableHeaters(Entity exclude, List<Entity> existingHeaters) {
		List<Entity> validHeaterList = new ArrayList<>();
		validHeaterList.addAll(allHeaters);
		// Removal uses Entity.equals, so a heater counts as taken when it equals a listed member.
		validHeaterList.removeAll(existingHeaters);
		if (exclude != null) {
			validHeaterList.remove(exclude);
			validHeaterList.add(0, exclude);
		}

		return validHeaterList;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.item_heater_group_detail_view;
	}

	private static class HeaterHolder extends EntityConfigurationHolder {
		EditText name;
		AppCompatSpinner orderSpinner;
		RecyclerView heatersRecyclerView;
		Button addHeater;
		/**
		 * Kept per holder so the next bind can release the old drag manager and detach the old
		 * watcher.
		 */
		RecyclerViewDragDropManager dragManager;
		TextWatcher nameWatcher;

		HeaterHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
			super(itemView, listener);
			name = (EditText) itemView.findViewById(R.id.name);
			orderSpinner = (AppCompatSpinner) itemView.findViewById(R.id.order_spinner);
			heatersRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_heaters);
			addHeater = (Button) itemView.findViewById(R.id.add_heater);
		}
	}

	/**
	 * Captures the group and a reference to its live heater list, so a save that runs later sends
	 * whatever the list holds at that moment.
	 */
	private class SaveRunnable implements Runnable {
		Entity heaterGroup;
		List<Entity> currentHeaters;

		SaveRunnable(Entity heaterGroup, List<Entity> currentHeaters) {
			this.heaterGroup = heaterGroup;
			this.currentHeaters = currentHeaters;
		}

		@Override
		public void run() {
			// Removes the map entry only if this runnable is still the registered one, so a newer
			// save queued for the same group is not dropped.
			if (pendingSaves.get(heaterGroup.getObjectName()) == this) {
				pendingSaves.remove(heaterGroup.getObjectName());
			}
			updateHeaterGroup(heaterGroup, currentHeaters);
		}
	}

	class HeatersAdapter extends RecyclerView.Adapter<HeatersAdapter.HeaterHolder> implements DraggableItemAdapter<HeatersAdapter.HeaterHolder> {
		private List<Entity> currentHeaters = new ArrayList<>();
		private Entity heaterGroup;

		HeatersAdapter(Entity heaterGroup, List<Entity> list) {
			// Keeps the list passed in rather than a copy, so its edits show up in the list held
			// by SaveRunnable.
			currentHeaters = list;
			this.heaterGroup = heaterGroup;

			setHasStableIds(true);
		}

		public List<Entity> getCurrentHeaters() {
			return currentHeaters;
		}

		public Entity getHeaterGroup() {
			return heaterGroup;
		}

		@Override
		public long getItemId(int position) {
			// Ids are derived from the object name, so an item keeps its id while it is moved.
			return currentHeaters.get(position).getObjectName().hashCode();
		}

		@Override
		public HeaterHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			LayoutInflater inflater = context.getLayoutInflater();
			return new HeaterHolder(inflater.inflate(R.layout.itm_heater_group_config, viewGroup, false));
		}

		@Override
		public void onBindViewHolder(HeaterHolder holder, int position) {
			holder.bind(currentHeaters.get(position));
		}

		@Override
		public int getItemCount() {
			return currentHeaters.size();
		}

		@Override
		public void onMoveItem(int fromPosition, int toPosition) {
			if (fromPosition == toPosition) {
				return;
			}
			// Remove-then-insert reorders in place; for [A, B, C], moving 0 to 2 gives [B, C] and
			// then [B, C, A].
			Entity entity = currentHeaters.remove(fromPosition);
			currentHeaters.add(toPosition, entity);
			notifyItemMoved(fromPosition, toPosition);

			// Each move step schedules a save, and the debounce collapses a whole drag into one
			// send.
			startSaveTask(heaterGroup, currentHeaters);
		}

		@Override
		public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
			// Any item may be dropped at any position.
			return true;
		}

		// advrecyclerview 0.11 also reports the start and end of a drag; the list order is kept by onMoveItem.
		@Override
		public void onItemDragStarted(int position) {
		}

		@Override
		public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
		}

		/**
		 * Any item may start a drag from any touch point, and the null range below sets no limit
		 * on where it can go.
		 */
		@Override
		public boolean onCheckCanStartDrag(HeaterHolder holder, int position, int x, int y) {
			return true;
		}

		@Override
		public ItemDraggableRange onGetItemDraggableRange(HeaterHolder holder, int position) {
			return null;
		}

		class HeaterHolder extends AbstractDraggableItemViewHolder {
			@BindView(R.id.heater_spinner) AppCompatSpinner spinner;
			@BindView(R.id.delete) ImageView delete;

			Entity heater;
			ArrayAdapter<Entity> adapter;

			HeaterHolder(View view) {
				super(view);
				ButterKnife.bind(this, view);

				delete.setColorFilter(Color.BLACK);
				// Removes by equals and redraws the whole list, since the removed row's position
				// is not tracked.
				delete.setOnClickListener(v -> {
					if (heater != null) {
						currentHeaters.remove(heater);
						notifyDataSetChanged();
						startSaveTask(heaterGroup, currentHeaters);
					}
				});

				adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Entity newHeater = adapter.getItem(position);
						// bind selects position 0, which is the row's own heater, so that callback
						// returns here without saving.
						if (newHeater == null || heater == null || newHeater.equals(heater)) {
							return;
						}

						// Swaps the new heater in at the old one's index, keeping its place in the
						// order, and updates the field so later choices compare against it.
						int index = currentHeaters.indexOf(heater);
						currentHeaters.set(index, newHeater);

						notifyDataSetChanged();
						startSaveTask(heaterGroup, currentHeaters);

						heater = newHeater;
					}
				});
			}

			void bind(Entity heaterEntity) {
				heater = heaterEntity;

				// Options are rebuilt on every bind because the set of free heaters changes as
				// members are added, removed or swapped.
				adapter.clear();
				adapter.addAll(getAvailableHeaters(heater, currentHeaters));
				adapter.notifyDataSetChanged();
				spinner.setSelection(0);
			}
		}
	}
}
