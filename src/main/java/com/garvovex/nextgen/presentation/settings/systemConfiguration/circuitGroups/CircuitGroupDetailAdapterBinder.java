/*
 * Binds one row per circuit group: a name field, a drag-sortable nested list of member circuits
 * with add and delete, and an hours/minutes timer with a "stop" checkbox. Member edits and renames
 * go through startSaveTask, which debounces them into one EDITGROUP message carrying each circuit
 * and its ACT state. Timer and checkbox changes call updateCircuitGroupParameters right away. Both
 * send by starting BackgroundService with the message as an intent extra. The handler and
 * saveRunnable fields hold the single pending save shared by all rows, and onDetachAction flushes
 * it.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitGroups;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ArgumentsMessage;
import com.garvovex.nextgen.application.model.sockets.request.CircuitGroupRequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CircuitGroupDetailAdapterBinder implements EntityAdapterBinder {

    private NextGenDB.DatabaseProvider provider;
    private Activity context;
    private CircuitGroupConfigurationFragment circuitGroupConfigurationFragment;
    /**
     * Pool of circuits a group may choose from, loaded once in the constructor;
     * getAvailableCircuits subtracts a group's current circuits from it.
     */
    private List<Entity> allCircuits = new ArrayList<>();
    /**
     * Together with saveRunnable this holds at most one pending debounced save for the whole
     * binder, not one per row.
     */
    private Handler handler;
    private Runnable saveRunnable;

    public CircuitGroupDetailAdapterBinder(NextGenDB.DatabaseProvider provider, Activity context, CircuitGroupConfigurationFragment circuitGroupConfigurationFragment) {
        this.provider = provider;
        this.context = context;
        this.circuitGroupConfigurationFragment = circuitGroupConfigurationFragment;
        allCircuits = provider.getDB().getAllCircuitsForCircuitScreen();

        // Circuits whose object name starts with "X" are dropped from the pool, so no spinner
        // offers them and Add never picks them.
        Iterator<Entity> iterator = allCircuits.iterator();
        while (iterator.hasNext()) {
            Entity entity = iterator.next();
            if (entity.getObjectName().startsWith("X")) {
                iterator.remove();
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener clickListener) {
        return new CircuitGroupHolder(view, clickListener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, final Entity circuitGroup) {
        CircuitGroupHolder groupHolder = (CircuitGroupHolder)holder;
        groupHolder.bind(circuitGroup);

        List<Entity> mainCircuits = new ArrayList<>();

        // A recycled holder still carries the watcher of the group it showed before; setText
        // without removing it would rename and save that old group.
        if (groupHolder.nameWatcher != null) {
            groupHolder.name.removeTextChangedListener(groupHolder.nameWatcher);
        }
        groupHolder.name.setText(circuitGroup.getName());

        // Entries in this list may be null; the loop below prunes them.
        final List<Entity> circuits = CircuitsMapper.prepareCircuitsForCircuitGroupLG(circuitGroup, provider.getDB());


        // With no child entities, members come from the space-separated CHILD param, e.g. "C1 C2"
        // gives two entries whose CIRCUIT is C1 and C2.
        if (circuitGroup.getChildren().isEmpty()) {
            String[] split = circuitGroup.getParamString("CHILD").split(" ");
            for (String objectName : split) {
                Entity mainCircuit = new Entity();
                mainCircuit.setParam("CIRCUIT", objectName);
                mainCircuit.setObjectType("CIRCGRP");
                mainCircuits.add(mainCircuit);
            }
        } else {
            mainCircuits = circuitGroup.getChildren();
        }
        // Walks backward so removals don't shift indexes not yet checked. A null circuit also
        // drops the member at the same index, so the lists stay paired by position: circuits [A,
        // null, B] with members [a, b, c] become [A, B] and [a, c].
        for (int i = circuits.size() - 1; i >= 0; i--) {
            if (circuits.get(i) == null) {
                circuits.remove(i);
                if (i < mainCircuits.size()) {
                    mainCircuits.remove(i);
                }
            }
        }

        final CircuitsAdapter circuitsAdapter = new CircuitsAdapter(circuitGroup, circuits, mainCircuits);
        // A new drag manager is made on every bind; drags start only on long press, not on
        // movement.
        RecyclerViewDragDropManager recyclerViewDragDropManager = new RecyclerViewDragDropManager();
        recyclerViewDragDropManager.setInitiateOnMove(false);
        recyclerViewDragDropManager.setInitiateOnLongPress(true);
        groupHolder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        groupHolder.circuitsRecyclerView.setAdapter(recyclerViewDragDropManager.createWrappedAdapter(circuitsAdapter));
        recyclerViewDragDropManager.attachRecyclerView(groupHolder.circuitsRecyclerView);

        // Add takes the first circuit in the pool not already in the group and appends a matching
        // member with ACT ON, DLY 0 and LISTORD 1. The save is debounced, and a toast appears
        // instead when the pool is exhausted.
        groupHolder.addCircuit.setOnClickListener(v -> {
            List<Entity> entities = getAvailableCircuits(null, circuits);
            if (entities.isEmpty()) {
                NextGenToast.makeText(context, "Cannot add more circuits", Toast.LENGTH_SHORT).show();
            } else {
                Entity entity = entities.get(0);
                circuits.add(entity);

                Entity mainCircuit = new Entity();
                mainCircuit.setParam("OBJTYP", "CIRCGRP");
                mainCircuit.setParam("CIRCUIT", entity.getObjectName());
                mainCircuit.setParam("ACT", "ON");
                mainCircuit.setParam("DLY", "0");
                mainCircuit.setParam("LISTORD", "1");

                circuitsAdapter.getCurrentMainCircuits().add(mainCircuit);
                circuitsAdapter.notifyDataSetChanged();

                startSaveTask(circuitGroup, circuitsAdapter.getCurrentCircuits(), circuitsAdapter.getCurrentMainCircuits());
            }
        });

        // The watcher is stored on the holder so the next bind of this holder can detach it.
        groupHolder.name.addTextChangedListener(groupHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits that leave the text equal to the stored name are skipped.
                if (s.toString().equals(circuitGroup.getName()))
                    return;

                circuitGroup.setName(s.toString());
                startSaveTask(circuitGroup, circuitsAdapter.getCurrentCircuits(), circuitsAdapter.getCurrentMainCircuits());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        groupHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // delete circuit group
                new AlertDialog.Builder(context)
                        .setTitle("Delete Circuit Group?")
                        .setMessage("Are you sure that you want to remove this Circuit Group?")
                        .setPositiveButton("Yes", (dialog, which) -> circuitGroupConfigurationFragment.deleteEntity(circuitGroup))
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // Cleared before setChecked so restoring the state from TIME does not fire the listener
        // and send a message.
        groupHolder.stop.setOnCheckedChangeListener(null);
        // TIME is in minutes. A value of 1440 is shown as a checked box with both pickers set to
        // 24 h, greyed to half opacity and disabled.
        if (circuitGroup.getParamInt("TIME", 0) == 1440) { //24 hours
            groupHolder.stop.setChecked(true);
            groupHolder.hoursController.setCurrentValue(24);
            groupHolder.hoursController.setEnabled(false);
            groupHolder.hoursController.setDisabledInput(true);
            groupHolder.hoursController.setAlpha(0.5f);
            groupHolder.minutesController.setEnabled(false);
            groupHolder.minutesController.setAlpha(0.5f);
            groupHolder.minutesController.setDisabledInput(true);
        } else {
            groupHolder.stop.setChecked(false);
        }

        // Checking stores TIME 1440 (never stops), and unchecking restores 12 h (720 min) and re-enables the
        // pickers. Either way the change is sent immediately, not debounced.
        groupHolder.stop.setOnCheckedChangeListener((compoundButton, b) -> {
            groupHolder.stop.setChecked(b);
            int time = 1440; //24h, read above as "don't stop"
            if (b) {
                groupHolder.eggTimerLayoutId.setVisibility(View.GONE);
            } else {
                groupHolder.eggTimerLayoutId.setVisibility(View.VISIBLE);
                groupHolder.hoursController.setCurrentValue(12); //12h
                groupHolder.hoursController.setEnabled(true);
                groupHolder.hoursController.setDisabledInput(false);
                groupHolder.hoursController.setAlpha(1.0f);
                groupHolder.minutesController.setEnabled(true);
                groupHolder.minutesController.setDisabledInput(false);
                groupHolder.minutesController.setAlpha(1.0f);
                time = 720;
            }
            circuitGroup.setParam("TIME", time);
            updateCircuitGroupParameters(circuitGroup);
        });
        // Hours range from 0 to 24 and minutes from 0 to 59; the value 24 is what sets the stop
        // checkbox.
        groupHolder.hoursController.setValues(0, 24);
        groupHolder.minutesController.setValues(0, 59);

        // Splits TIME into hours and minutes, e.g. 135 gives 2 h and 15 min; a missing TIME gives
        // 0 and 0.
        groupHolder.hoursController.setCurrentValue(circuitGroup.getParamInt("TIME", 0) / 60);
        groupHolder.minutesController.setCurrentValue(circuitGroup.getParamInt("TIME", 0) % 60);

        // Reaching 24 h checks the box, which fires the stop listener if the box was unchecked,
        // and sets minutes to 0. Dropping to 0 h with 0 min bumps minutes to 1 so the total is
        // never zero. TIME is then hours * 60 + minutes, e.g. 3 h and 5 min give 185, and it is
        // sent at once.
        groupHolder.hoursController.setOnValueChangedListener((oldVal, newVal) -> {
            if (newVal == 24) {
                groupHolder.stop.setChecked(true);
                groupHolder.minutesController.setCurrentValue(0);
            }
            if (newVal == 0) {
                if (groupHolder.minutesController.getCurrentValue() == 0) { //set default value to 1 minute
                    groupHolder.minutesController.setCurrentValue((int) 1);
                }
            }
            circuitGroup.setParam("TIME", (int) (newVal * 60 + groupHolder.minutesController.getCurrentValue()));
            updateCircuitGroupParameters(circuitGroup);
        });

        groupHolder.minutesController.setOnValueChangedListener((oldVal, newVal) -> {
            // With 0 hours, a minute value of 0 is replaced by 1 on the picker and in the sum, so
            // TIME becomes 1.
            if (groupHolder.hoursController.getCurrentValue() == 0) {
                if (newVal == 0) {
                    groupHolder.minutesController.setCurrentValue((int) 1);//set default value to 1 minute
                    newVal = 1L;
                }
            }
            circuitGroup.setParam("TIME", (int) (groupHolder.hoursController.getCurrentValue() * 60 + newVal));
            updateCircuitGroupParameters(circuitGroup);
        });
    }

    /**
     * Returns the pool minus every circuit in all, compared with Entity.equals. When except is
     * given, it is put first. For example, with pool [A, B, C, D], all [A, C] and except C, the
     * result is [C, B, D]. That is how a row's spinner lists its own circuit at position 0.
     */
    private List<Entity> getAvailableCircuits(Entity except, List<Entity> all) {
        ArrayList<Entity> entitiesToReturn = new ArrayList<>();
        entitiesToReturn.addAll(allCircuits);
        entitiesToReturn.removeAll(all);

        if (except != null) {
            entitiesToReturn.remove(except);
            entitiesToReturn.add(0, except);
        }

        return entitiesToReturn;
    }

    /**
     * Debounce: a pending save for the same group is cancelled and replaced, while one for another
     * group is sent at once, so only the latest state is sent 3 s after the last edit. Must run on
     * a thread with a Looper, because new Handler() binds to it.
     */
    private void startSaveTask(Entity circuitGroup, List<Entity> circuits, List<Entity> mainCircuits) {

        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            // The pending save belongs to another group, so it is sent now rather than dropped;
            // for the same group it is simply replaced.
            if (((SaveRunnable) saveRunnable).circuitGroup != circuitGroup) {
                saveRunnable.run();
            }
        }

        // The delay restarts on each call, so a burst of edits yields one message 3 s after the
        // last one.
        handler = new Handler();
        saveRunnable = new SaveRunnable(circuitGroup, circuits, mainCircuits);
        handler.postDelayed(saveRunnable, 3000);
    }

    /**
     * Sends any pending save now instead of waiting out the delay. SaveRunnable.run clears
     * saveRunnable, so calling this twice does not send twice.
     */
    public void onDetachAction() {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_circuit_group_view;
    }

    /**
     * Sends only the name, TIME and DNTSTP with no circuit list, once for every picker or checkbox
     * change.
     */
    private void updateCircuitGroupParameters(Entity entity) {
        final CircuitGroupRequestObject object = new CircuitGroupRequestObject();
        object.setObjectName(entity.getObjectName());
        object.setObjectType("CIRCGRP");
        object.setName(entity.getName());
        object.setTime(entity.getParamString("TIME"));
        object.setDntstop(entity.getParamString("DNTSTP"));

        final ArgumentsMessage<CircuitGroupRequestObject> editObjectMessage = new ArgumentsMessage<>();
        editObjectMessage.setCommand("SETCOMMAND");
        editObjectMessage.setMethod("EDITGROUP");
        editObjectMessage.setArgument(object);

        final Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", editObjectMessage);

        context.startService(intent);
    }

    /**
     * Builds one object per circuit, keyed by object name, with the ACT of the member at the same
     * index. mainCircuits must be at least as long as circuits. TIME is not included here.
     */
    private void updateCircuitGroupCircuits(Entity entity, List<Entity> circuits, List<Entity> mainCircuits) {
        final CircuitGroupRequestObject object = new CircuitGroupRequestObject();
        object.setObjectName(entity.getObjectName());
        object.setName(entity.getName());

        final ArgumentsMessage<CircuitGroupRequestObject> editObjectMessage = new ArgumentsMessage<>();
        editObjectMessage.setCommand("SETCOMMAND");
        editObjectMessage.setMethod("EDITGROUP");

        for (int i = 0; i < circuits.size(); i++) {
            Entity e = circuits.get(i);
            Entity object1 = new Entity(e.getObjectName());

            // A member without ACT passes through whatever getParamString returns for a missing
            // key.
            object1.addParams(Collections.singletonMap("ACT", mainCircuits.get(i).getParamString("ACT")));

            object.addObject(object1);
        }

        editObjectMessage.setArgument(object);

        final Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", editObjectMessage);

        context.startService(intent);
    }

    /**
     * Row views are found by ID in the constructor. The name field gets a Done IME action.
     */
    private static class CircuitGroupHolder extends EntityConfigurationHolder {
        TextView name;
        RecyclerView circuitsRecyclerView;
        Button addCircuit;
        Button deleteButton;
        ParamControllerView hoursController;
        ParamControllerView minutesController;
        CheckBox stop;
        LinearLayout eggTimerLayoutId;
        TextWatcher nameWatcher;

        CircuitGroupHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener clickListener) {
            super(itemView, clickListener);
            name = (TextView) itemView.findViewById(R.id.name);
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            circuitsRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_circuits);
            addCircuit = (Button) itemView.findViewById(R.id.add_circuit);
            deleteButton = (Button) itemView.findViewById(R.id.delete_button);
            hoursController = (ParamControllerView) itemView.findViewById(R.id.hours_controller);
            minutesController = (ParamControllerView) itemView.findViewById(R.id.minutes_controller);
            stop = (CheckBox) itemView.findViewById(R.id.stop_checkbox);
            eggTimerLayoutId = (LinearLayout) itemView.findViewById(R.id.eggTimerLayout);
        }
    }

    /**
     * Holds the adapter's own lists rather than copies, so edits made before it runs are included
     * in what it sends.
     */
    private class SaveRunnable implements Runnable {
        Entity circuitGroup;
        List<Entity> currentCircuits;
        List<Entity> currentMainCircuits;

        SaveRunnable(Entity circuitGroup, List<Entity> circuits, List<Entity> mainCircuits) {
            this.circuitGroup = circuitGroup;
            this.currentCircuits = circuits;
            this.currentMainCircuits = mainCircuits;
        }

        @Override
        public void run() {
            // Clears the shared field only when this is still the pending save, so onDetachAction
            // does not send it a second time.
            if (saveRunnable == this) {
                saveRunnable = null;
            }
            updateCircuitGroupCircuits(circuitGroup, currentCircuits, currentMainCircuits);
        }
    }

    /**
     * Shows one row per circuit. Position i in currentCircuits pairs with position i in
     * currentMainCircuits, and every edit keeps the two lists the same length and order.
     */
    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitHolder> {

        Entity circuitGroup;
        List<Entity> currentCircuits = new ArrayList<>();
        List<Entity> currentMainCircuits = new ArrayList<>();

        CircuitsAdapter(Entity circuitGroup, List<Entity> currentCircuits, List<Entity> currentMainCircuits) {
            setHasStableIds(true);
            this.circuitGroup = circuitGroup;
            this.currentCircuits = currentCircuits;
            this.currentMainCircuits = currentMainCircuits;
        }

        public List<Entity> getCurrentMainCircuits() {
            return currentMainCircuits;
        }

        public List<Entity> getCurrentCircuits() {
            return currentCircuits;
        }

        @Override
        public long getItemId(int position) {
            // Stable IDs come from the object name's hash, so a row keeps its ID while the list is
            // reordered.
            return currentCircuits.get(position).getObjectName().hashCode();
        }

        @Override
        public CircuitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CircuitHolder(context.getLayoutInflater().inflate(R.layout.itm_circuit_group_config, parent, false));
        }

        @Override
        public void onBindViewHolder(final CircuitHolder holder, int position) {
            Entity entity = currentCircuits.get(position);
            Entity entityMain = currentMainCircuits.get(position);
            holder.bind(entity, entityMain);
        }

        @Override
        public int getItemCount() {
            return currentCircuits.size();
        }

        class CircuitHolder extends AbstractDraggableItemViewHolder {
            @BindView(R.id.circuit_spinner)
            AppCompatSpinner spinner;

            @BindView(R.id.delete)
            ImageView delete;

            @BindView(R.id.circuit_state_button)
            Button state;

            Entity entity;
            Entity entityMain;

            ArrayAdapter<Entity> adapter1;
            ArrayAdapter<Entity> adapter;

            /**
             * Views are bound with ButterKnife through the generated _ViewBinding class.
             */
            CircuitHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                delete.setColorFilter(Color.BLACK);
                // Removes this row's circuit and member by equality, first match in each list,
                // then schedules a save. The save is scheduled even when the holder was never
                // bound.
                delete.setOnClickListener(v -> {
                    if (this.entity != null) {
                        currentCircuits.remove(entity);
                        currentMainCircuits.remove(entityMain);
                        notifyDataSetChanged();
                    }

                    startSaveTask(circuitGroup, currentCircuits, currentMainCircuits);
                });

                adapter1 = new ArrayAdapter<Entity>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<Entity>());
                adapter = new ArrayAdapter<Entity>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<Entity>());

                spinner.setAdapter(adapter);

                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner is refilled in bind with this row's circuit at position 0,
                        // so the selection made in bind sees an equal entity and changes nothing.
                        Entity newCircuit = adapter.getItem(position);
                        if (newCircuit != null && entity != null) {
                            if (!newCircuit.equals(entity)) {
                                // Swaps the circuit at the same index in both lists so the pairing
                                // holds.
                                int index = currentCircuits.indexOf(entity);
                                currentCircuits.set(index, newCircuit);

                                int indexMain = currentMainCircuits.indexOf(entityMain);
                                // The member keeps its name and action and now names the new circuit.
                                Entity newMain = new Entity(entityMain.getObjectName());
                                newMain.setParam("CIRCUIT", newCircuit.getObjectName());
                                newMain.setParam("ACT", entityMain.getParamString("ACT", "ON"));
                                currentMainCircuits.set(indexMain, newMain);

                                notifyDataSetChanged();
                                startSaveTask(circuitGroup, currentCircuits, currentMainCircuits);

                                // The holder's fields are updated after the swap, so a later swap
                                // or delete from this row finds the new entries.
                                entity = newCircuit;
                                entityMain = newMain;
                            }
                        }
                    }
                });

                state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cycles ON to OFF, OFF to IGNORE, and anything else to ON, with a missing
                        // ACT counted as ON. The change applies to the first member whose CIRCUIT
                        // matches this row's, then a save is debounced.
                        for (Entity entity1 : currentMainCircuits) {
                            if (entity1.getParamString("CIRCUIT").equals(entityMain.getParamString("CIRCUIT"))) {
                                String state = entity1.getParamString("ACT", "ON");
                                if (state.equals("ON")) {
                                    entity1.setParam("ACT", "OFF");
                                    CircuitHolder.this.state.setText("OFF");
                                } else if (state.equals("OFF")) {
                                    entity1.setParam("ACT", "IGNORE");
                                    CircuitHolder.this.state.setText("IGNORE");
                                } else {
                                    entity1.setParam("ACT", "ON");
                                    CircuitHolder.this.state.setText("ON");
                                }
                                break;
                            }
                        }

                        startSaveTask(circuitGroup, currentCircuits, currentMainCircuits);
                    }
                });
            }

            /**
             * Fills the spinner with the circuits not yet in the group plus this row's own circuit
             * first. Selecting position 0 therefore shows the current circuit.
             */
            void bind(Entity entity, Entity entityMain) {
                this.entity = entity;
                this.entityMain = entityMain;

                adapter.clear();

                List<Entity> availableCircuits = getAvailableCircuits(entity, currentCircuits);
                adapter.addAll(availableCircuits);

                adapter.notifyDataSetChanged();

                spinner.setSelection(0);

                adapter1.clear();
                adapter1.addAll(getAvailableCircuits(entity, currentCircuits));
                adapter1.notifyDataSetChanged();

                // A member without ACT is shown as ON, matching the default used when the state
                // button cycles.
                String state = entityMain.getParamString("ACT", "ON");
                this.state.setText(state);
            }
        }
    }
}
