/*
 * Binds circuit entities to recycler rows and wires each row's name, freeze, feature, never-stop
 * and hours/minutes controls so that edits change the Entity in memory and schedule a delayed
 * save. A single Handler and SaveRunnable pair is shared by every row. startSaveTask replaces that
 * pair on each edit, and onDetachAction runs any waiting save when the screen goes away. A save
 * copies a fixed set of params into a fresh Entity, writes it to the local database and sends a
 * SETPARAMLIST message through BackgroundService. When the binder is built for feature circuits,
 * rows also get a delete button that asks for confirmation and then passes the circuit to the
 * features fragment.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.MethodCommandMessage;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitFeatures.CircuitFeaturesConfigurationFragment;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.presentation.view.TypeSpinner;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CircuitAdapterBinder implements EntityAdapterBinder{


    private Context context;
    private Handler handler;
    /**
     * The one save waiting to run. SaveRunnable.run sets it back to null, so a non-null value with
     * a handler means a save may still be queued.
     */
    private Runnable saveRunnable;
    private NextGenDB.DatabaseProvider provider;
    /**
     * Subtype codes for the spinner, taken from the CIRCGRP system param split on single spaces;
     * spinner position i maps to circuitTypes.get(i).
     */
    private List<String> circuitTypes;
    /**
     * Chooses between hiding the delete button and wiring it to the features fragment.
     */
    private boolean isFeatureCircuit=false;
    private CircuitFeaturesConfigurationFragment circuitFeaturesConfigurationFragment;

    public CircuitAdapterBinder(NextGenDB.DatabaseProvider provider, Context context, boolean isFeatureCircuit, CircuitFeaturesConfigurationFragment circuitFeaturesConfigurationFragment) {
        this.provider =provider;
        this.context = context;
        this.circuitFeaturesConfigurationFragment = circuitFeaturesConfigurationFragment;
        this.isFeatureCircuit = isFeatureCircuit;
        circuitTypes = new ArrayList<>();
        circuitTypes = Arrays.asList(provider.getDB().getSystem().getParamString("CIRCGRP", "GENERIC SPILL MASTER CHEM LIGHT INTELLI GLOW GLOWT MAGIC2 DIMMER CLRCASC MASTER2").split(" "));
    }



    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener listener) {
        return new CircuitHolder(view, listener);
    }

    /**
     * Rows are recycled, so every listener left from the previously bound circuit is detached
     * before its widget is filled; otherwise setText or setChecked would fire it and write this
     * row's values into the old circuit.
     */
    @Override
    public void bind(RecyclerView.ViewHolder holder, final Entity circuit) {
        final CircuitHolder circuitHolder = (CircuitHolder) holder;
        circuitHolder.bind(circuit);
        circuitHolder.hName.setText(String.format("%s - ", circuit.getParamString("HNAME")));
        if (circuitHolder.nameWatcher != null)
            circuitHolder.name.removeTextChangedListener(circuitHolder.nameWatcher);
        circuitHolder.name.setText(String.format("%s", circuit.getName()));
        circuitHolder.freeze.setOnCheckedChangeListener(null);
        circuitHolder.feature.setOnCheckedChangeListener(null);
        circuitHolder.stop.setOnCheckedChangeListener(null);
        circuitHolder.freeze.setChecked(circuit.getParamBool("FREEZE"));
        circuitHolder.feature.setChecked(circuit.getParamBool("FEATR"));

        // 1440 minutes (24 hours) means the circuit never stops
        if (circuit.getParamInt("TIME", 0) == 1440){
            circuitHolder.stop.setChecked(true);
            circuitHolder.hoursController.setCurrentValue(24);
            circuitHolder.hoursController.setEnabled(false);
            circuitHolder.hoursController.setDisabledInput(true);
            circuitHolder.hoursController.setAlpha(0.5f);
            circuitHolder.minutesController.setEnabled(false);
            circuitHolder.minutesController.setAlpha(0.5f);
            circuitHolder.minutesController.setDisabledInput(true);
        } else {
            circuitHolder.stop.setChecked(false);

        }
        // The watcher captures this circuit and is kept on the holder so the next bind of this row
        // can remove it.
        circuitHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Returns when the text equals the stored name, so nothing is saved unless the
                // name changed.
                if (charSequence.toString().equals(circuit.getName()))
                    return;
                circuit.setName(charSequence.toString());
                startSaveTask(circuit);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        circuitHolder.name.addTextChangedListener(circuitHolder.nameWatcher);
        // Clears focus left over from the row's previous use so the field does not keep the
        // cursor.
        circuitHolder.name.clearFocus();

        circuitHolder.freeze.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            circuitHolder.freeze.setChecked(isChecked);
            circuit.setParam("FREEZE",isChecked);
            startSaveTask(circuit);
        });
        circuitHolder.feature.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            circuitHolder.feature.setChecked(isChecked);
            circuit.setParam("FEATR",isChecked);
            startSaveTask(circuit);
        });
        // Checking the box stores 1440 and hides the egg timer layout. Unchecking shows it,
        // unlocks both controllers, resets them to 12 hours and stores 720.
        circuitHolder.stop.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            circuitHolder.stop.setChecked(isChecked);


            int value = 1440; // 24 hours: never stops, as read above
            if (isChecked){
                circuitHolder.eggTimerLayoutId.setVisibility(View.GONE);

            } else {
                circuitHolder.eggTimerLayoutId.setVisibility(View.VISIBLE);
                circuitHolder.hoursController.setCurrentValue(12);
                circuitHolder.hoursController.setEnabled(true);
                circuitHolder.hoursController.setDisabledInput(false);
                circuitHolder.hoursController.setAlpha(1f);
                circuitHolder.minutesController.setEnabled(true);
                circuitHolder.minutesController.setDisabledInput(false);
                circuitHolder.minutesController.setAlpha(1f);

                value = 12*60;
            }

            circuit.setParam("TIME", value);
            startSaveTask(circuit);
        });

        // SPA and POOL circuits show a fixed type label instead of a spinner, so their subtype
        // cannot be changed here.
        if (circuit.getSubType().equals("SPA") || circuit.getSubType().equals("POOL")) {
            circuitHolder.typeSpinner.setVisibility(View.GONE);
            String subType = circuit.getSubType();
            circuitHolder.type.setText(String.format("Circuit type:" + "                      " + "%s", subType));
        }else{
            circuitHolder.typeSpinner.setVisibility(View.VISIBLE);
            initSpinner(circuitHolder.typeSpinner, circuit);
        }
        // TIME is split into whole hours and leftover minutes, for example 90 gives 1 h 30 min and
        // 1440 gives 24 h 0 min.
        circuitHolder.hoursController.setValues(0, 24);
        circuitHolder.minutesController.setValues(0, 59);
        circuitHolder.hoursController.setCurrentValue(circuit.getParamInt("TIME", 0) / 60);
        circuitHolder.minutesController.setCurrentValue(circuit.getParamInt("TIME", 0) % 60);
        circuitHolder.hoursController.setOnValueChangedListener((oldValue, newValue) ->{
        if (newValue == 24) {
            // Checking the box fires its listener, which writes TIME first. Minutes are reset so
            // the write below stores the same 1440.
            circuitHolder.stop.setChecked(true);
            circuitHolder.minutesController.setCurrentValue(0);
        }
        // A zero duration is not allowed. With 0 h and 0 min the minutes are forced to 1, so TIME
        // becomes 1.
        if (newValue == 0 && circuitHolder.minutesController.getCurrentValue() == 0) {
            circuitHolder.minutesController.setCurrentValue(1);
        }

        // Example: 3 h with 15 min stores 3 * 60 + 15 = 195.
        circuit.setParam("TIME", (int)(newValue * 60 + circuitHolder.minutesController.getCurrentValue()));
        startSaveTask(circuit);
        });


        // Uses the same one-minute floor: 0 h with a new value of 0 is stored as TIME 1, and the
        // controller shows 1.
        circuitHolder.minutesController.setOnValueChangedListener((oldValue, newValue) ->{
            if (circuitHolder.hoursController.getCurrentValue() == 0 && newValue == 0) {
                circuitHolder.minutesController.setCurrentValue(1);
                newValue = 1;
            }
            circuit.setParam("TIME", (int)(circuitHolder.hoursController.getCurrentValue() * 60 + newValue));
            startSaveTask(circuit);


        });

        if(!isFeatureCircuit){
            circuitHolder.deleteButton.setVisibility(View.GONE);
        } else{
            circuitHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires the context passed to the constructor to be an Activity.
                    new AlertDialog.Builder((Activity) context)
                            .setTitle(R.string.circuit_features_remove_circuit)
                            .setMessage(R.string.circuit_features_remove_circuit_confirmation)
                            .setPositiveButton("Yes", (dialog, which) ->
                                    circuitFeaturesConfigurationFragment.deleteEntity(circuit)
                            )
                            .setNegativeButton("No", null)
                            .show();
                }
            });

        }
    }

    /**
     * The circuit is removed from the local database before the DELETEOBJECT command is queued, so
     * the local list drops it without waiting for a reply. The context must be an Activity because
     * it is cast to one here.
     */
    public void deleteEntity(Entity circuit) {

        MethodCommandMessage commandMessage = new MethodCommandMessage();
        commandMessage.setCommand("SETCOMMAND");
        commandMessage.setMethod("DELETEOBJECT");
        commandMessage.setArguments(Collections.singletonList(circuit.getObjectName()));

        provider.getDB().removeEntity(circuit);
        Intent intent = new Intent((Activity)context, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", commandMessage);
        ((Activity)context).startService(intent);

    }

    /**
     * The adapter shows each code through CircuitsMapper.getSubtype, while saving and matching use
     * the raw codes in circuitTypes.
     */
    private void initSpinner(TypeSpinner spinner, Entity circuit) {
        ArrayAdapter<String> adapter =  new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, circuitTypes) {

            @Override
            public String getItem(int position) {
                return CircuitsMapper.getSubtype(super.getItem(position));
            }
        };
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener is installed before setSelection below, so the initial selection
                // fires it. This case-insensitive check stops that from saving an unchanged
                // subtype.
                if (circuit.getSubType().equalsIgnoreCase(circuitTypes.get(i)))
                    return;
                circuit.setParam("SUBTYP", circuitTypes.get(i));
                startSaveTask(circuit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner.setSelection(circuitTypes.indexOf(circuit.getSubType()));
    }


    /**
     * Only one save is pending at a time. Each edit cancels it and schedules a new one 3000 ms
     * later; a pending save for a different circuit is run at once.
     */
    private void startSaveTask(Entity circuit) {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            // Only one runnable is held, so a waiting save for another circuit is run now instead
            // of being dropped with its edits.
            if (!((SaveRunnable) saveRunnable).circuit.getObjectName().equals(circuit.getObjectName()))
                saveRunnable.run();
        }
        // The no-argument Handler posts to the calling thread's Looper, here the UI thread that
        // runs these listeners.
        handler = new Handler();
        saveRunnable = new SaveRunnable(circuit);
        handler.postDelayed(saveRunnable, 3000);

    }

    /**
     * Must be called on teardown. It cancels the delay and saves edits made in the last 3000 ms
     * right away, and run() then clears saveRunnable.
     */
    public void onDetachAction() {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();

        }
    }



    @Override
    public int getLayoutResId() {
        return R.layout.item_circuit_view;
    }

    /**
     * Looks up the row's views once, and keeps nameWatcher so that bind can detach it before
     * reusing the row.
     */
    static class CircuitHolder extends EntityConfigurationHolder {

        TextView hName;
        EditText name;
        TextView type;
        TextView hours;
        CheckBox freeze;
        CheckBox feature;
        CheckBox stop;
        TypeSpinner typeSpinner;
        ParamControllerView hoursController;
        ParamControllerView minutesController;
        TextView minutes;
        Button deleteButton;
        TextWatcher nameWatcher;
        TextView eggTimerLabel;
        LinearLayout eggTimerLayoutId;

        CircuitHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);

            hName = (TextView) itemView.findViewById(R.id.hname);
            name = (EditText) itemView.findViewById(R.id.label);
            type  = (TextView) itemView.findViewById(R.id.sub_type);
            hours = (TextView) itemView.findViewById(R.id.hours);
            minutes = (TextView) itemView.findViewById(R.id.minutes);
            freeze = (CheckBox) itemView.findViewById(R.id.freeze_checkbox);
            feature = (CheckBox) itemView.findViewById(R.id.feature_checkbox);
            stop = (CheckBox) itemView.findViewById(R.id.stop_checkbox);
            typeSpinner = (TypeSpinner) itemView.findViewById(R.id.type_spinner);
            hoursController = (ParamControllerView) itemView.findViewById(R.id.hours_controller);
            minutesController = (ParamControllerView) itemView.findViewById(R.id.minutes_controller);
            deleteButton = (Button) itemView.findViewById(R.id.delete_button);
            eggTimerLabel = (TextView) itemView.findViewById(R.id.eggTimerLabel);
            eggTimerLayoutId = (LinearLayout) itemView.findViewById(R.id.eggTimeLayout);

        }
    }

    private class SaveRunnable implements Runnable{

        Entity circuit;

        public SaveRunnable(Entity circuit) {
            this.circuit = circuit;
        }

        @Override
        public void run() {
            // The field is cleared only when it still points to this runnable, so running an older
            // save cannot discard a newer one that is waiting.
            if (saveRunnable == this)
                saveRunnable = null;
            updateCircuit(circuit);
        }
    }

    /**
     * Only these keys are sent, with SNAME repeating the display name. Never-stop travels as TIME
     * 1440, and DNTSTP is copied unchanged because no control here edits it.
     */
    private void updateCircuit(Entity circuit) {

        final Entity saveEntity = new Entity(circuit.getObjectName());
        saveEntity.setName(circuit.getName());
        saveEntity.setParam("SNAME", circuit.getName());
        saveEntity.setParam("SUBTYP", circuit.getParamString("SUBTYP"));
        saveEntity.setParam("FREEZE", circuit.getParamBool("FREEZE"));
        saveEntity.setParam("DNTSTP", circuit.getParamBool("DNTSTP"));
        saveEntity.setParam("FEATR", circuit.getParamBool("FEATR"));
        saveEntity.setParam("TIME", circuit.getParamInt("TIME", 0));

        // The local database is written before the param update is queued to BackgroundService.
        provider.getDB().saveEntities(Collections.singletonList(saveEntity));

        final ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(saveEntity);

        // Uses the application context so the intent does not depend on the row's Activity.
        final Intent intent = new Intent(context.getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);
        context.startService(intent);
    }
}
