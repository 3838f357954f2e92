/*
 * Fills the rows of the valve settings list and saves each edit to the local database and to
 * BackgroundService. Each row has an editable name, a fixed "Standard" type, a circuit spinner and
 * a nested list of child circuit slots, and each slot has its own spinner. Edits change the valve
 * entity at once, then startSaveValveTask or startSaveCircuitsTask schedules a save 3000 ms later.
 * When that save runs, it stores the valve, sends SETPARAMLIST through an Intent, and then
 * requests fresh VALVE parameters with GETPARAMLIST. The handler and runnable fields track only
 * the latest pending save of each kind, and onDetachAction runs whichever ones are still tracked
 * right away.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.valves;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * An {@link EntityAdapterBinder} to bind data to each valve object.
 */
public class ValveDetailAdapterBinder implements EntityAdapterBinder {
    private NextGenDB.DatabaseProvider provider;
    /**
     * Loaded once in the constructor; the name/object-name lookups and the child-slot options all
     * read from this list.
     */
    private List<Entity> allCircuits = new ArrayList<>();
    /**
     * Spinner labels: six fixed labels first, then each circuit name in database order. Positions
     * from the spinner index into this list.
     */
    private ArrayList<String> allCircuitsList = new ArrayList<>();
    /**
     * Intake and Return valves get only this single Pool/Spa label.
     */
    private ArrayList<String> intakeReturnCircuitsList = new ArrayList<>();
    private String unassigned = "Unassigned";
    private String solarBody1 = "Solar (Body1)";
    private String solarBody2 = "Solar (Body2)";
    private String solarPool = "Pool Solar";
    private String solarSpa = "Spa Solar";
    private String solarPoolSpa = "Solar";
    private String rotatesOnPoolSpa = "Pool/Spa";
    /**
     * Set by a touch on any row's circuit spinner, so that onItemSelected saves only after a user
     * touch and not after the setSelection calls made in bind. This binder shares one flag across
     * all rows.
     */
    private boolean circuitSpinnerTouched = false;

    /**
     * Debounce state shared by every row; each new schedule replaces these fields.
     */
    private Handler handlerValve;
    private Runnable saveValveRunnable;
    private Handler handlerCircuits;
    private Runnable saveCircuitsRunnable;
    private Activity context;

    /**
     * The database is read once here, so circuits added later do not appear until a new binder is
     * built.
     */
    public ValveDetailAdapterBinder(NextGenDB.DatabaseProvider provider, Activity context) {
        this.provider = provider;
        this.context = context;
        allCircuits = provider.getDB().getAllCircuitsForPumpsValves();
        allCircuitsList.add(unassigned);
        allCircuitsList.add(solarBody1);
        allCircuitsList.add(solarBody2);
        allCircuitsList.add(solarPoolSpa);
        allCircuitsList.add(solarSpa);
        allCircuitsList.add(rotatesOnPoolSpa);

        for (Entity circuit : allCircuits) {
            allCircuitsList.add(circuit.getName());
        }

        intakeReturnCircuitsList.add(rotatesOnPoolSpa);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_valve_detail_view;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener listener) {
        return new ValveHolder(view, listener);
    }


    /**
     * Runs for each row, including recycled ones, so every listener is replaced or cleared before
     * the view state is restored from the valve.
     */
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, final Entity valve) {
        ValveHolder holder = (ValveHolder) viewHolder;
        List<Entity> currentCircuits = valve.getChildren();
        final HashMap<Entity, Entity> valveCircuits = new HashMap<>();

        holder.bind(valve);

        // The watcher of the previous bind goes first, so a rebind's text does not reach the
        // valve whose save is pending.
        if (holder.nameWatcher != null) holder.name.removeTextChangedListener(holder.nameWatcher);
        holder.name.setText(valve.getName());
        // Intake and Return (case-insensitive) keep their names; the field is locked.
        holder.name.setEnabled(!(valve.getName().equalsIgnoreCase("Intake") || valve.getName().equalsIgnoreCase("Return")));

        // Each edit writes the trimmed text into both the name and SNAME. No save is scheduled
        // here; the save starts when focus leaves the field.
        holder.nameWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                valve.setName(s.toString().trim());
                valve.setParam("SNAME", s.toString().trim());
            }
        };
        holder.name.addTextChangedListener(holder.nameWatcher);

        holder.name.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                startSaveValveTask(valve);
            }
        });


        // The type spinner offers only "Standard" and is always disabled and dimmed.
        final ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item,
                Collections.singletonList("Standard"));

        holder.typeSpinner.setAdapter(typeAdapter);
        holder.typeSpinner.setEnabled(false);
        holder.typeSpinner.setAlpha((float) 0.5);

        // get the circuit that the valve is corresponding to from the db
        // so it can be displayed in the spinner
        String circuit;
        circuit = valve.getParamString("CIRCUIT");
        // Turns the CIRCUIT object name into a display name; if no circuit matches, the result is
        // "Unassigned".
        circuit = getCircuitName(circuit);

        if (valve.getName().equalsIgnoreCase("Intake") || valve.getName().equalsIgnoreCase("Return")) {

            ArrayAdapter<String> circuitsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, intakeReturnCircuitsList);

            holder.circuitSpinner.setAdapter(circuitsAdapter);
            holder.circuitSpinner.setEnabled(false);
            holder.circuitSpinner.setAlpha((float) 0.5);
            // The listener is cleared so that a recycled row does not keep a listener that writes
            // into a different valve.
            holder.circuitSpinner.setOnItemSelectedListener(null);
            holder.circuitSpinner.setSelection(circuitsAdapter.getPosition(rotatesOnPoolSpa));

        } else {

            final ArrayAdapter<String> circuitsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, allCircuitsList);

            holder.circuitSpinner.setAdapter(circuitsAdapter);
            holder.circuitSpinner.setEnabled(true);
            holder.circuitSpinner.setAlpha((float) 1);
            int position = 0;
            if (circuit != null) {
                position = circuitsAdapter.getPosition(circuit);
            }
            // getPosition returns -1 when the name is not in the list, so the selection falls back
            // to index 0, "Unassigned".
            if (position == -1) {
                position = 0;
            }


            // A space in BODY is treated below as a valve serving both pool and spa.
            String body = valve.getParamString("BODY", "");

            /// If a solar heater is installed...
            if (doesSolarHeaterExist(getBodyObjectName("B11"))) {
                if (valve.getObjectName().equals("VAL01")) {
                    if (isDualBody()) {
                        position = circuitsAdapter.getPosition(solarBody1);
                        holder.circuitSpinner.setEnabled(false);
                        holder.circuitSpinner.setAlpha((float) 0.5);
                    } else if (body.contains(" ")) {
                        position = circuitsAdapter.getPosition(rotatesOnPoolSpa);
                        holder.circuitSpinner.setEnabled(false);
                        holder.circuitSpinner.setAlpha((float) 0.5);
                    } else {
                        position = circuitsAdapter.getPosition(solarPoolSpa);
                        holder.circuitSpinner.setEnabled(false);
                        holder.circuitSpinner.setAlpha((float) 0.5);
                    }
                }
            }
            // The same rule applies to the second body and VAL02: a DUAL panel gives "Solar
            // (Body2)", and anything else gives "Spa Solar".
            if (doesSolarHeaterExist(getBodyObjectName("B12"))) {
                if (valve.getObjectName().equals("VAL02")) {
                    if (isDualBody()) {
                        position = circuitsAdapter.getPosition(solarBody2);
                        holder.circuitSpinner.setEnabled(false);
                        holder.circuitSpinner.setAlpha((float) 0.5);
                    } else {
                        position = circuitsAdapter.getPosition(solarSpa);
                        holder.circuitSpinner.setEnabled(false);
                        holder.circuitSpinner.setAlpha((float) 0.5);
                    }
                }
            }

            holder.circuitSpinner.setSelection(position);

            // Returning false lets the spinner still handle the touch and open its dropdown.
            holder.circuitSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    circuitSpinnerTouched = true;
                    return false;
                }
            });

            holder.circuitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String circuitName = circuitsAdapter.getItem(position);
                    // The fixed labels are not circuits, so they resolve to an empty string in
                    // CIRCUIT. A real circuit name resolves to its object name.
                    String circuitObjectName = getCircuitObjectName(circuitName);
                    // CIRCUIT is written even when the selection was not touched. Only the save is
                    // skipped.
                    valve.setParam("CIRCUIT", circuitObjectName);

                    if (circuitSpinnerTouched) {
                        circuitSpinnerTouched = false;
                        startSaveValveTask(valve);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }


        // Clearing the listener first keeps setChecked on a recycled row from saving the previous
        // valve.
        holder.delayCheckbox.setOnCheckedChangeListener(null);
        holder.delayCheckbox.setChecked(valve.getParamBool("DLY", false));
        // Tapping the container toggles the checkbox, which fires the listener below and schedules
        // a save.
        holder.delayContainer.setOnClickListener(view -> holder.delayCheckbox.setChecked(!holder.delayCheckbox.isChecked()));
        holder.delayCheckbox.setOnCheckedChangeListener((compoundButton, checked) -> {
            valve.setParam("DLY", checked);
            startSaveValveTask(valve);
        });

        // The delay row is hidden for every valve, although its listeners are still set.
        holder.delayContainer.setVisibility(View.GONE);

        // Maps each child slot to the circuit entity named by the slot's CIRCUIT param. An empty
        // Entity stands in when no entity is found. A lookup that throws leaves that slot out of
        // the map.
        for (Entity circuit1 : currentCircuits) {
            try {
                Entity entityCircuit = provider.getDB().getEntity(circuit1.getParamString("CIRCUIT"));
                if (entityCircuit != null) {
                    valveCircuits.put(circuit1, entityCircuit);
                } else {
                    valveCircuits.put(circuit1, new Entity());
                }
            } catch (Exception e) {
            }
        }

        // The nested adapter shares currentCircuits and valveCircuits with its holders. Selections
        // change these same objects, which the pending circuits save later reads.
        CircuitsAdapter circuitsAdapter = new CircuitsAdapter(valve, currentCircuits, valveCircuits);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        holder.recyclerView.setAdapter(circuitsAdapter);

    }


    /**
     * Linear scan in which the last match wins; returns "Unassigned" when nothing matches.
     */
    private String getCircuitName(String circuit) {
        String s = unassigned;
        for (Entity entity : allCircuits) {
            if (entity.getObjectName().equals(circuit)) {
                s = entity.getName();
            }
        }

        return s;
    }

    /**
     * Reverse of getCircuitName; returns an empty string for any name that is not a circuit, such
     * as the fixed labels.
     */
    private String getCircuitObjectName(String name) {
        String s = "";
        for (Entity entity : allCircuits) {
            if (entity.getName().equals(name)) {
                s = entity.getObjectName();
            }
        }

        return s;
    }

    /**
     * On a SHARE panel only POOL-subtype bodies are returned; otherwise every body is returned.
     * The panel type is checked again on each iteration.
     */
    public List<Entity> getUnsharedBodies() {
        List<Entity> allBodies = provider.getDB().getAllBodies();
        List<Entity> sendBodies = new ArrayList<>();
        for (Entity body : allBodies) {
            if (isSharedBody()) {
                if (body.getSubType().equals("POOL")) {
                    sendBodies.add(body);
                }
            } else {
                sendBodies.add(body);
            }
        }

        return sendBodies;
    }

    /**
     * Returns the last unshared body whose object name starts with the prefix, or an empty string
     * when none does.
     */
    public String getBodyObjectName(String start) {
        String s = "";
        for (Entity body : getUnsharedBodies()) {
            if (body.getObjectName().startsWith(start)) {
                s = body.getObjectName();
            }
        }

        return s;
    }

    /**
     * True as soon as a heater of subtype SOLAR has the body in its BODY.
     */
    public boolean doesSolarHeaterExist(String bodyName) {
        List<Entity> heaters = provider.getDB().getAllHeatersWithDetail();
        for (Entity heater : heaters) {
            // BODY is matched by substring, so a heater whose BODY names several bodies counts for
            // each of them.
            if (heater.getSubType().equals("SOLAR") && heater.getParamString("BODY").contains(bodyName)) {
                return true;
            }
        }

        return false;
    }

    private boolean isSharedBody() {
        if (provider.getDB().getFirstPanelType().equals("SHARE")) {
            return true;
        }

        return false;
    }

    private boolean isDualBody() {
        if (provider.getDB().getFirstPanelType().equals("DUAL")) {
            return true;
        }

        return false;
    }

    /**
     * Returns all circuits minus the ones assigned to any slot of this valve, then puts the slot's
     * own circuit back at index 0. Example: with circuits A, B and C, slots assigned A and B, and
     * own circuit A, the result is [A, C]. The setSelection(0) in CircuitHolder.bind therefore
     * shows the slot's current circuit.
     */
    private List<Entity> getAvailableCircuits(Entity valveCircuit, List<Entity> currentCircuits, HashMap<Entity, Entity> valveCircuits) {
        List<Entity> availableCircuits = new ArrayList<>();
        List<Entity> currentValveCircuits = new ArrayList<>();
        for (Entity circuit : currentCircuits) {
            currentValveCircuits.add(valveCircuits.get(circuit));
        }

        availableCircuits.addAll(allCircuits);
        availableCircuits.removeAll(currentValveCircuits);
        if (valveCircuit != null) {
            availableCircuits.remove(valveCircuit);
            availableCircuits.add(0, valveCircuit);
        }

        return availableCircuits;
    }

    /**
     * Debounces saves by 3000 ms. A call cancels the pending save only when it is for the same
     * valve; a pending save for a different valve still runs.
     */
    private void startSaveValveTask(Entity valve) {
        if (handlerValve != null && saveValveRunnable != null
                && ((SaveValveRunnable) saveValveRunnable).valve.equals(valve)) {
            handlerValve.removeCallbacks(saveValveRunnable);
        }
        // A new Handler is created on each call. When the earlier save was for another valve, it
        // stays posted but is no longer tracked, so onDetachAction cannot flush it.
        handlerValve = new Handler();
        saveValveRunnable = new SaveValveRunnable(valve);
        handlerValve.postDelayed(
                saveValveRunnable, 3000L);
    }

    /**
     * Same 3000 ms debounce for child-circuit assignments; a pending task is replaced only by one
     * for the same valve.
     */
    private void startSaveCircuitsTask(Entity valve, List<Entity> currentCircuits, HashMap<Entity, Entity> valveCircuits) {
        if (handlerCircuits != null && saveCircuitsRunnable != null
                && ((SaveCircuitsRunnable) saveCircuitsRunnable).valve.equals(valve)) {
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
        }
        // As with the valve save, an untracked earlier task for another valve still runs on its
        // own handler.
        handlerCircuits = new Handler();
        saveCircuitsRunnable = new SaveCircuitsRunnable(valve, currentCircuits, valveCircuits);
        handlerCircuits.postDelayed(
                saveCircuitsRunnable, 3000L);
    }

    /**
     * Runs each tracked pending save at once instead of waiting out the 3000 ms, so edits are not
     * lost when the list goes away. run() then clears the field.
     */
    public void onDetachAction() {
        if (handlerValve != null && saveValveRunnable != null) {
            handlerValve.removeCallbacks(saveValveRunnable);
            saveValveRunnable.run();
        }
        if (handlerCircuits != null && saveCircuitsRunnable != null) {
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
            saveCircuitsRunnable.run();
        }
    }

    /**
     * The full valve is saved locally. Only a LEGACY-subtype copy carrying DLY, SNAME and CIRCUIT
     * is sent to the service.
     */
    private void updateValve(Entity valve) {
        provider.getDB().saveEntities(Collections.singletonList(valve));
        Entity legacyValve = new Entity(valve.getObjectName(), "VALVE", "LEGACY", valve.getName());
        legacyValve.setParam("DLY", valve.getParamBool("DLY"));
        legacyValve.setParam("SNAME", valve.getName());
        legacyValve.setParam("CIRCUIT", valve.getParamString("CIRCUIT"));
        legacyValve.setParam("SUBTYP", "LEGACY");
        ObjectListMessage<Entity> legacyValveListMessage = new ObjectListMessage<>();
        legacyValveListMessage.setCommand("SETPARAMLIST");
        legacyValveListMessage.getObjectList().add(legacyValve);
        Intent legacyValveIntent = new Intent(context, BackgroundService.class);
        legacyValveIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        legacyValveIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", legacyValveListMessage);
        context.startService(legacyValveIntent);
    }

    /**
     * Writes each slot's chosen circuit into its CIRCUIT param and re-attaches the slot to the
     * valve by object name. The valve is saved once, then each slot is sent in its own
     * SETPARAMLIST message.
     */
    private void updateCircuits(Entity valve, List<Entity> currentCircuits, HashMap<Entity, Entity> valveCircuits) {
        for (Entity circuit : currentCircuits) {
            circuit.setParam("CIRCUIT", valveCircuits.get(circuit).getObjectName());
            valve.setChild(circuit.getObjectName(), circuit);
        }
        provider.getDB().saveEntities(Collections.singletonList(valve));
        for (Entity circuit : currentCircuits) {
            circuit.setParam("CIRCUIT", valveCircuits.get(circuit).getObjectName());
            ObjectListMessage<Entity> listMessage = new ObjectListMessage<>();
            listMessage.setCommand("SETPARAMLIST");
            listMessage.getObjectList().add(circuit);
            Intent setValveCircuitIntent = new Intent(context, BackgroundService.class);
            setValveCircuitIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
            setValveCircuitIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", listMessage);
            context.startService(setValveCircuitIntent);
        }
    }

    /**
     * Asks for the listed keys of every VALVE object, so that local copies refresh after a save.
     */
    private void requestParamList() {
        ObjectListMessage<RequestObject> requestList = new ObjectListMessage<>();
        requestList.setCommand("GETPARAMLIST");
        requestList.setCondition("OBJTYP=VALVE");
        List<String> keys = new ArrayList<>();
        keys.add("SUBTYP");
        keys.add("COMUART");
        keys.add("DLY");
        keys.add("ASSIGN");
        keys.add("SNAME");
        keys.add("OBJTYP");
        keys.add("CIRCUIT");
        keys.add("CIRCUITS");
        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName("ALL");
        requestObject.getKeys().addAll(keys);
        requestList.addToObjectList(requestObject);
        Intent valveResponse = new Intent(context, BackgroundService.class);
        valveResponse.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", requestList);
        valveResponse.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        context.startService(valveResponse);
    }

    /**
     * Lists one valve's child circuit slots, one spinner per slot.
     */
    class CircuitsAdapter extends RecyclerView.Adapter<ValveDetailAdapterBinder.CircuitsAdapter.CircuitHolder> {
        private List<Entity> currentCircuits;
        private HashMap<Entity, Entity> valveCircuits;
        private Entity valve;

        CircuitsAdapter(Entity valve, List<Entity> currentCircuits, HashMap<Entity, Entity> valveCircuits) {
            setHasStableIds(true);
            this.valve = valve;
            this.currentCircuits = currentCircuits;
            this.valveCircuits = valveCircuits;
        }

        @Override
        public long getItemId(int position) {
            // The stable id is the hash of the slot's object name.
            return currentCircuits.get(position).getObjectName().hashCode();
        }

        @Override
        public ValveDetailAdapterBinder.CircuitsAdapter.CircuitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = context.getLayoutInflater().inflate(R.layout.itm_valve_config, parent, false);
            return new ValveDetailAdapterBinder.CircuitsAdapter.CircuitHolder(view);
        }

        @Override
        public void onBindViewHolder(ValveDetailAdapterBinder.CircuitsAdapter.CircuitHolder viewHolder, int position) {
            viewHolder.bind(currentCircuits.get(position));
        }


        @Override
        public int getItemCount() {
            return currentCircuits.size();
        }

        class CircuitHolder extends AbstractDraggableItemViewHolder {

            // bound through CircuitHolder_ViewBinding
            AppCompatSpinner spinner;

            /**
             * circuit is the circuit currently assigned to the slot; valveCircuit is the slot
             * entity itself, which is also the key into valveCircuits.
             */
            Entity circuit;
            Entity valveCircuit;
            ArrayAdapter<Entity> adapter;

            CircuitHolder(final View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());

                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Entity selected = adapter.getItem(position);
                        // bind selects index 0, which is the slot's own circuit, so that selection
                        // is ignored here. A slot with no mapping (circuit null) never saves.
                        if (selected != null && circuit != null && !selected.equals(circuit)) {
                            circuit = selected;
                            valveCircuits.put(valveCircuit, circuit);

                            startSaveCircuitsTask(valve, currentCircuits, valveCircuits);

                            // Rebinding every row rebuilds the other spinners' options so that
                            // they no longer offer the newly taken circuit.
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            /**
             * Rebuilds the options on every bind, because assignments in other rows change what is
             * available.
             */
            void bind(Entity valveCircuit) {
                this.valveCircuit = valveCircuit;
                circuit = valveCircuits.get(valveCircuit);
                adapter.clear();
                adapter.addAll(getAvailableCircuits(circuit, currentCircuits, valveCircuits));
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
                // Slots marked STATIC keep their circuit; their spinner is disabled.
                spinner.setEnabled(!valveCircuit.getParamBool("STATIC"));
            }
        }
    }

    private static class ValveHolder extends EntityConfigurationHolder {

        EditText name;

        AppCompatSpinner typeSpinner;

        View delayContainer;

        CheckBox delayCheckbox;

        AppCompatSpinner circuitSpinner;

        RecyclerView recyclerView;

        /**
         * Kept so the next bind can remove this watcher before setting new text.
         */
        TextWatcher nameWatcher;

        ValveHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(itemView, listener);
            name = (EditText) itemView.findViewById(R.id.name);
            // The keyboard shows a Done action for the name field.
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            typeSpinner = (AppCompatSpinner) itemView.findViewById(R.id.type_spinner);
            delayContainer = itemView.findViewById(R.id.delay_container);
            delayCheckbox = (CheckBox) itemView.findViewById(R.id.delay_checkbox);
            circuitSpinner = (AppCompatSpinner) itemView.findViewById(R.id.circuit_spinner);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_circuits);
        }
    }

    private class SaveValveRunnable implements Runnable {
        Entity valve;

        public SaveValveRunnable(Entity valve) {
            this.valve = valve;
        }

        @Override
        public void run() {
            // Clears the field only if it still points to this runnable, so a newer pending save
            // stays tracked.
            if (saveValveRunnable == this)
                saveValveRunnable = null;
            updateValve(valve);
            requestParamList();
        }
    }

    private class SaveCircuitsRunnable implements Runnable {
        Entity valve;
        List<Entity> currentCircuits;
        HashMap<Entity, Entity> valveCircuits;

        public SaveCircuitsRunnable(Entity valve, List<Entity> currentCircuits, HashMap<Entity, Entity> valveCircuits) {
            this.valve = valve;
            this.currentCircuits = currentCircuits;
            this.valveCircuits = valveCircuits;
        }

        @Override
        public void run() {
            if (saveCircuitsRunnable == this)
                saveCircuitsRunnable = null;
            updateCircuits(valve, currentCircuits, valveCircuits);
            requestParamList();
        }
    }
}
