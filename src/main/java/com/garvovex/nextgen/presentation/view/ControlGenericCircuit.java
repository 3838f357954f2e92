/*
 * A tab row with a title and a switch bound to one on/off parameter of an entity. updateView
 * copies the entity's state into the switch with the listener detached and processingUpdates set,
 * so refreshes from data do not send commands. A user toggle writes the new value to the local
 * database and sends a SETPARAMLIST message. The on/off buttons are hidden by updateView, and
 * clicking them only sends the message. While disabled, both handlers show a permission toast
 * instead of acting.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

public class ControlGenericCircuit extends TabView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView title;
	private Switch toggle; 
	private Button onButton;
	private TextView labelToggleOn;
	private TextView labelToggleOff;
	private Button offButton; 

	/**
	 * True from construction until the first updateView finishes, and again during each refresh;
	 * both handlers ignore input while it is set.
	 */
	private boolean processingUpdates;
	
	private String param;
	
	private String name;

    private boolean enabled =  true;

	public ControlGenericCircuit(Context context, String param) {
		super(context);
		
		this.param = param;
		processingUpdates = true;
		
		initLayout();
	}
	
	/**
	 * Only the switch is disabled and dimmed to half opacity. The on/off buttons are left
	 * untouched, so the handlers check the enabled field themselves.
	 */
	@Override
	public void setEnabled(boolean enabled){

        this.enabled = enabled;

        if(!enabled){
            toggle.setEnabled(false);
            toggle.setAlpha(0.5f);
        } else {
            toggle.setEnabled(true);
            toggle.setAlpha(1.0f);
        }
	}
	
	public boolean isProcessingUpdates() {
		return processingUpdates;
	}

	public void initLayout() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.control_generic_circuit, null);
		
		title = (TextView) view.findViewById(R.id.label);
		labelToggleOn = (TextView) view.findViewById(R.id.label_toggle_on); 
		labelToggleOff = (TextView) view.findViewById(R.id.label_toggle_off); 
		toggle = (Switch) view.findViewById(R.id.circuit_toggle);
		
		onButton = (Button) view.findViewById(R.id.on_button);
		onButton.setOnClickListener(this);
		offButton = (Button) view.findViewById(R.id.off_button);
		offButton.setOnClickListener(this);
		
		addView(view);
		
		updateView();

		// Stops the platform from restoring the switch's saved checked state, so the state shown
		// comes from the entity.
		toggle.setSaveEnabled(false);
	}

	@Override
	public void updateView() {
		processingUpdates = true;
		
		// Detaching first keeps setChecked below from triggering onCheckedChanged and sending a
		// command for a change that came from data.
		toggle.setOnCheckedChangeListener(null);
		
		Entity entity = getEntity();
		
		title.setText(getName(entity));

		// A null entity shows as unchecked.
		toggle.setChecked(getStatusOnOff(entity));
		
		if(entity == null){
			toggle.setVisibility(View.GONE);
			
			onButton.setVisibility(View.GONE);
			offButton.setVisibility(View.GONE);
			
		} else {
			toggle.setVisibility(View.VISIBLE);
			
			onButton.setVisibility(View.GONE);
			offButton.setVisibility(View.GONE);
		}
		
		toggle.setOnCheckedChangeListener(this);
		processingUpdates = false;
	}

	/**
	 * A null entity gives the missing-value text even when a title override exists. Otherwise an
	 * override from setTitleText wins over the entity's name.
	 */
	public String getName(Entity entity) {
		if(entity == null) return getContext().getString(R.string.value_missing);
		
		if(name != null) return name;
		
		String displayName = entity.getName();

		if(displayName == null) displayName =  getContext().getString(R.string.value_missing);

		return displayName;
	}

	public boolean getStatusOnOff(Entity entity) {
		if(entity == null) return false;
		
		Object object = entity.getParam(this.param);

		// Both ON and DLYON show as checked. "ON".equals(object) makes a null or non-string value
		// count as off.
		if ("ON".equals(object)) {
			return true;
		} else if ("DLYON".equals(object)) {
			return true;
		}
		return false;
	}

	public void hideTitle() {
		title.setVisibility(View.GONE);
	}

	public void showToggleLabels() {
		labelToggleOn.setVisibility(View.VISIBLE);
		labelToggleOff.setVisibility(View.VISIBLE);

	}

	public void showTitle() {
		title.setVisibility(View.VISIBLE);
	}
	
	public TextView getTitle() {
		return title;
	}

	public void setTitleText(String name) {
		// Stored so later updateView calls keep showing this text instead of the entity's name.
		this.name = name;
		this.title.setText(name);
	}

	public Switch getToggle() {
		return toggle; 
	}

	public Button getOnButton() {
		return onButton; 
	}

	public Button getOffButton() {
		return offButton; 
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
	    // When enabled, the click sound plays before the guard, even for events the guard then
	    // drops.
	    if (enabled) {
	    	button.playSoundEffect(SoundEffectConstants.CLICK);
	    	
			if(getEntity() == null || isProcessingUpdates()) return;
				
			String onOffString;
				
			if (isChecked) {
				onOffString="ON";
			} else {
			    onOffString="OFF";
			}
				
			// 1) update local Value
			Entity entityTemp = new Entity(getEntity().getObjectName());
			entityTemp.setParam(param, onOffString);
			List<Entity> entityList = new ArrayList<Entity>();
			entityList.add(entityTemp);
				
			// Saved locally before the message is sent, so the database holds the new value even
			// before the controller answers.
			getDB().saveEntities(entityList);
			
			// 2) Send update using object list
			ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<Entity>();
			objectListMessage.setCommand("SETPARAMLIST");
			objectListMessage.getObjectList().add(entityTemp);
			
			sendUpdate(objectListMessage);

	    } else {
			Toast.makeText(getContext(), "Sorry: You do not have access permissions to change this setting", Toast.LENGTH_LONG).show();
	    }
	    

	}

	@Override
	public void onClick(View v) {
	    if (enabled) {
			if(getEntity() == null || isProcessingUpdates()) return;
				
			String onOffString;
				
			// Any view other than the on button maps to OFF. Unlike the switch, this path plays no
			// sound and does not save locally.
			if (getOnButton().equals(v)) {
				onOffString="ON";
			} else {
			    onOffString="OFF";
			}
				
			Entity entityTemp = new Entity(getEntity().getObjectName());
			entityTemp.setParam(param, onOffString);
			
			// Send update using object list
			ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<Entity>();
			objectListMessage.setCommand("SETPARAMLIST");
			objectListMessage.getObjectList().add(entityTemp);
			
			sendUpdate(objectListMessage);
	    } else {
			Toast.makeText(getContext(), "Sorry: You do not have access permissions to change this setting", Toast.LENGTH_LONG).show();
	    }
	}
}
