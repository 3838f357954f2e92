/*
 * Binds each body row of a settings list. It fills the name, capacity, manual-heat checkbox, a
 * read-only body-type spinner and six circuit-shortcut spinners from an Entity, and wires them so
 * that edits reach BackgroundService as SETPARAMLIST messages. Name and capacity changes are sent
 * at once. Manual-heat and shortcut changes go through startSaveTask, which keeps one delayed
 * SaveRunnable for the whole binder, so scheduling a new save cancels whatever was pending. A save
 * that runs also sends a GETPARAMLIST request for body params, and onDetachAction runs a pending
 * save immediately instead of waiting.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.bodies;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.BodyMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BodyDetailAdapterBinder implements EntityAdapterBinder {

    /**
     * Object name of the "---" placeholder entry; getAvailableCircuits and onCircuitSelected
     * compare against it to tell the placeholder from a real circuit, so a real circuit with this
     * name would be treated as the placeholder.
     */
    private static final String EMPTY_OBJ_NAME = "00000";
    private Activity context;
    /**
     * The delayed save queued on handler, or null when none is pending; SaveRunnable.run resets it
     * so onDetachAction does not run a finished save a second time.
     */
    private Runnable saveRunnable;
    /**
     * Replaced on every startSaveTask; Handler() binds to the calling thread's Looper, so saves
     * run on the thread whose listener scheduled them.
     */
    private Handler handler;
    /**
     * Circuits offered in every shortcut spinner, read once in the constructor, so rows bound
     * later do not see database changes.
     */
    private List<Entity> allCircuits = new ArrayList<>();
    /**
     * Every body, used only to build the body-type spinner entries from their subtypes.
     */
    private List<Entity> bodies = new ArrayList<>();
    /**
     * Placeholder put first in each shortcut list so a slot can show no circuit.
     */
    private Entity emptyCircuit;

    private NextGenDB.DatabaseProvider provider;

    public BodyDetailAdapterBinder(Activity context, NextGenDB.DatabaseProvider databaseProvider) {
        this.context = context;
        provider = databaseProvider;
        emptyCircuit = new Entity(EMPTY_OBJ_NAME, "", "", "---");
        allCircuits = provider.getDB().getAllCircuitsForBodies();
        bodies = databaseProvider.getDB().getAllBodies();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View parent, EntityConfigurationAdapter.OnItemClickListener listener) {
        return new BodyHolder(parent, listener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, final Entity body) {
        final BodyHolder holder = (BodyHolder) viewHolder;
        holder.bind(body);

        // List order is the slot index 0 to 5 that ShortcutHandler and
        // BodyMapper.getCircuitAtPosition use.
        List<AppCompatSpinner> spinners = new ArrayList<>();
        spinners.add(holder.shortcut1);
        spinners.add(holder.shortcut2);
        spinners.add(holder.shortcut3);
        spinners.add(holder.shortcut4);
        spinners.add(holder.shortcut5);
        spinners.add(holder.shortcut6);
        // shortcuts
        final ShortcutHandler shortcutHandler = new ShortcutHandler(spinners, body);

        // The previous bind's watcher is detached before setText so filling the field does not
        // fire it for the old body; a new watcher is attached once the row is set up.
        if(holder.nameWatcher != null)
            holder.name.removeTextChangedListener(holder.nameWatcher);
        holder.name.setText(body.getName());

        // Tapping anywhere in the container toggles the checkbox, which then goes through the
        // checked-change listener attached below.
        holder.manualHeatContainer.setOnClickListener(v ->
                holder.manualHeatCheckbox.setChecked(!holder.manualHeatCheckbox.isChecked()));
        holder.manualHeatCheckbox.setOnCheckedChangeListener(null); // a recycled row's listener must not see this
        holder.manualHeatCheckbox.setChecked(body.getParamBool("MANUAL"));

        // The capacity range is 1000 - 1000000, stepping by 1000
        holder.capacity.setValues(1000L, 1000000L);
        holder.capacity.setChangeValue(1000);
        holder.capacity.setMinValue(1000L);
        holder.capacity.setMaxValue(1000000L);
        holder.capacity.setAllowManualTextEntry(false);
        holder.capacity.setCurrentValue(body.getParamLong("VOL", 0L));

        // Each slot gets the body's circuit at that position; setCircuit ignores null, leaving
        // that slot's entities entry null.
        for(int i= 0; i < 6; i++){
            shortcutHandler.setCircuit(i, BodyMapper.getCircuitAtPosition(body, i, provider.getDB()));
        }

        // Needed when all six positions are null: setCircuit then never ran, and the adapters
        // would stay empty and offer no choices.
        shortcutHandler.updateAdapters();

        // Decides on getSubType, while the type spinner below reads the SUBTYP param.
        if(!body.getSubType().equals("SPA")){
            // hide the manual heat button if not a spa
            holder.manualHeatContainer.setVisibility(View.GONE);
        } else holder.manualHeatContainer.setVisibility(View.VISIBLE); // the holder starts with it hidden

        // Name edits are sent on every text change, not through the delayed save.
        holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignores callbacks where the text equals the stored name, for example
                // re-setting identical text.
                if(s.toString().equals(shortcutHandler.body.getName()))
                    return;

                // The local entity is updated first so the guard above treats the next identical
                // callback as a no-op; then only SNAME is sent.
                shortcutHandler.body.setName(s.toString());
                updateBodyName(shortcutHandler.body, shortcutHandler.entities);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.name.addTextChangedListener(holder.nameWatcher);

        // Attached only after setChecked above, so restoring the stored value schedules no save.
        holder.manualHeatCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(shortcutHandler.body.getParamBool("MANUAL") == isChecked)
                return;

            shortcutHandler.body.setParam("MANUAL", isChecked);
            // Another manual-heat or shortcut change within 3 seconds replaces this save with a
            // newer one.
            startSaveTask(shortcutHandler.body, shortcutHandler.entities);
        });

        // Sent immediately, not debounced.
        holder.capacity.setOnValueChangedListener((oldValue, newValue) -> {
            if(oldValue == newValue) {
                return;
            }

            // The configured maximum, 1000000, is well inside int range.
            shortcutHandler.body.setParam("VOL", (int) newValue);
            updateBodyVol(shortcutHandler.body, shortcutHandler.entities);
        });

        // One entry per body, in database order; equal subtypes stay as separate entries.
        ArrayList <String> bodyTypes = new ArrayList<>();
        for(Entity bentity : bodies){
            bodyTypes.add(bentity.getSubType());
        }

        ArrayAdapter<String> typeAdapter =
                new ArrayAdapter<String> (context, android.R.layout.simple_spinner_dropdown_item, bodyTypes);
        holder.bodyTypeSpinner.setAdapter(typeAdapter);

        // indexOf takes the first entry equal to the stored SUBTYP, so with repeated subtypes the
        // earliest is selected.
        int pos = bodyTypes.indexOf(body.getParamString("SUBTYP"));
        holder.bodyTypeSpinner.setSelection(pos);

        // The spinner is disabled in BodyHolder, so its selection comes from setSelection; a
        // callback for the position already stored ends at the guard below.
        holder.bodyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(TextUtils.equals(bodyTypes.get(position), body.getParamString("SUBTYP")))
                    return;
                // body is the same object ShortcutHandler holds, and the change is sent straight
                // away with updateBody rather than debounced.
                body.setParam("SUBTYP", bodyTypes.get(position));
                updateBody(body, shortcutHandler.entities);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_body_view;
    }

    /**
     * Builds a spinner list with the placeholder first, the slot's current circuit second, then
     * the rest in allCircuits order. Example: allCircuits [A, B, C] with selected B gives [---, B,
     * A, C]; selected null or the placeholder gives [---, A, B, C]. Each call builds a new list,
     * so no two adapters share one.
     */
    private List<Entity> getAvailableCircuits(final Entity selected) {
        ArrayList<Entity> circuits = new ArrayList<>();
        circuits.addAll(allCircuits);

        // put the selected one first in the list
        if(selected != null && !selected.getObjectName().equals(EMPTY_OBJ_NAME)) {
            // remove relies on Entity.equals; a selected circuit absent from allCircuits is still
            // inserted, making the list one entry longer.
            circuits.remove(selected);
            circuits.add(0, selected);
        }

        circuits.add(0, emptyCircuit);

        return circuits;
    }

    private void startSaveTask(Entity body, Entity[] entities) {
        if(handler != null && saveRunnable != null) {
            // Cancels the save queued by any row, not only this body's, because handler and
            // saveRunnable are shared across the binder.
            handler.removeCallbacks(saveRunnable);
        }

        handler = new Handler();

        saveRunnable = new SaveRunnable(body, entities);
        // A burst of changes within 3 seconds collapses into one save. entities is
        // ShortcutHandler's live array, so slot changes made before the save runs are included.
        handler.postDelayed(saveRunnable, 3000L);
    }

    /**
     * Flushes a pending save. The queued callback is removed first so it cannot run again after
     * this direct call; nothing happens when no save is pending.
     */
    public void onDetachAction() {

        if(handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
    }

    /**
     * Per-row state for the six shortcut slots: entities[i] is the circuit shown in
     * spinners.get(i), adapters[i] is that spinner's adapter, and selectedCircuits collects the
     * real circuits chosen. Every bind makes a new instance, replacing the spinners' adapters and
     * listeners.
     */
    private class ShortcutHandler {
        private List<AppCompatSpinner> spinners;
        private ArrayAdapter[] adapters = new ArrayAdapter[6];
        private Set<Entity> selectedCircuits = new HashSet<>();
        private Entity[] entities = new Entity[6];
        private Entity body;

        ShortcutHandler(List<AppCompatSpinner> spinners, Entity body) {
            this.spinners = spinners;
            this.body = body;

            for(int i = 0; i < 6; i++)
            {
                AppCompatSpinner spinner = spinners.get(i);

                // Starts empty; updateAdapters fills it.
                final ArrayAdapter<Entity> adapter = new ArrayAdapter<Entity>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(0));
                adapters[i] = adapter;
                spinner.setAdapter(adapter);

                final int pos = i;
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Entity entity = (Entity)adapters[pos].getItem(position);

                        // A callback for the entry already held, such as the one following
                        // setSelection in updateAdapters, changes nothing, which keeps the rebuild
                        // from feeding back into itself.
                        if(entity != null && !entity.equals(entities[pos])) {
                            Entity old = entities[pos];
                            entities[pos] = entity;

                            onCircuitSelected(old, entity);
                        }
                    }
                });
            }
        }

        /**
         * The placeholder is never kept in selectedCircuits. A save is scheduled only when the
         * slot held an entry before: when an empty slot's spinner first settles on the placeholder
         * at position 0, old is null and no save starts.
         */
        private void onCircuitSelected(Entity old, Entity entity) {
            if (!entity.getObjectName().equals(EMPTY_OBJ_NAME)) {
                selectedCircuits.add(entity);
            }
            selectedCircuits.remove(old);

            if(old != null) {
                startSaveTask(body, entities);
            }

            updateAdapters();
        }

        /**
         * Each call rebuilds all six lists, so bind's loop can rebuild them up to six times before
         * its own final updateAdapters call.
         */
        void setCircuit(int index, Entity entity) {
            if(entity == null) return;

            selectedCircuits.add(entity);
            entities[index] = entity;

            updateAdapters();
        }

        /**
         * Example: with entities[2] = B, slot 2's list is [---, B, ...] and its spinner moves to
         * index 1. A slot holding the placeholder moves to index 0, and a null slot keeps the
         * spinner's own default.
         */
        void updateAdapters() {
            for(int i = 0; i < 6; i++) {
                Entity entity = entities[i];
                List<Entity> circuits = getAvailableCircuits(entity);

                ArrayAdapter adapter = adapters[i];
                adapter.clear();
                adapter.addAll(circuits);
                adapter.notifyDataSetChanged();

                if(entity != null) {
                    spinners.get(i).setSelection(circuits.indexOf(entity));
                }
            }
        }
    }

    /**
     * Looks the row views up once per inflated row; bind reconfigures them on each reuse.
     */
    private static class BodyHolder extends EntityConfigurationHolder {

        TextView shortcutLabel1;
        TextView shortcutLabel2;
        TextView shortcutLabel3;
        TextView shortcutLabel4;
        TextView shortcutLabel5;
        TextView shortcutLabel6;
        AppCompatSpinner shortcut1;
        AppCompatSpinner shortcut2;
        AppCompatSpinner shortcut3;
        AppCompatSpinner shortcut4;
        AppCompatSpinner shortcut5;
        AppCompatSpinner shortcut6;
        EditText name;
        TextWatcher nameWatcher;
        ParamControllerView capacity;
        Spinner bodyTypeSpinner;
        CheckBox manualHeatCheckbox;
        View manualHeatContainer;


        BodyHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(itemView, listener);

            name = (EditText) itemView.findViewById(R.id.name);
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            bodyTypeSpinner = (Spinner) itemView.findViewById(R.id.body_spinner);
            // Shown read-only: disabled and half transparent.
            bodyTypeSpinner.setEnabled(false);
            bodyTypeSpinner.setAlpha(0.5f);


            capacity = (ParamControllerView) itemView.findViewById(R.id.capacity_control);
            // bind applies the same capacity setup again on every bind.
            capacity.setValues(1000L, 1000000L);
            capacity.setChangeValue(1000);
            capacity.setMinValue(1000L);
            capacity.setMaxValue(1000000L);
            capacity.setAllowManualTextEntry(false);

            shortcut1 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut1);
            shortcut2 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut2);
            shortcut3 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut3);
            shortcut4 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut4);
            shortcut5 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut5);
            shortcut6 = (AppCompatSpinner) itemView.findViewById(R.id.shortcut6);

            // The shortcut spinners and their labels are hidden here; bind still fills and tracks
            // them.
            shortcut1.setVisibility(View.GONE);
            shortcut2.setVisibility(View.GONE);
            shortcut3.setVisibility(View.GONE);
            shortcut4.setVisibility(View.GONE);
            shortcut5.setVisibility(View.GONE);
            shortcut6.setVisibility(View.GONE);

            shortcutLabel1 = (TextView) itemView.findViewById(R.id.shortcut1_label);
            shortcutLabel2 = (TextView) itemView.findViewById(R.id.shortcut2_label);
            shortcutLabel3 = (TextView) itemView.findViewById(R.id.shortcut3_label);
            shortcutLabel4 = (TextView) itemView.findViewById(R.id.shortcut4_label);
            shortcutLabel5 = (TextView) itemView.findViewById(R.id.shortcut5_label);
            shortcutLabel6 = (TextView) itemView.findViewById(R.id.shortcut6_label);

            shortcutLabel1.setVisibility(View.GONE);
            shortcutLabel2.setVisibility(View.GONE);
            shortcutLabel3.setVisibility(View.GONE);
            shortcutLabel4.setVisibility(View.GONE);
            shortcutLabel5.setVisibility(View.GONE);
            shortcutLabel6.setVisibility(View.GONE);

            manualHeatCheckbox = (CheckBox) itemView.findViewById(R.id.manual_heat_checkbox);
            manualHeatContainer = itemView.findViewById(R.id.manual_heat_container);
            // Hidden until bind sees an SPA body.
            manualHeatContainer.setVisibility(View.GONE);
        }
    }

    /**
     * body and entities are references, so a save sends their state as it is when the save runs,
     * not as it was when startSaveTask queued it.
     */
    private class SaveRunnable implements Runnable {
        Entity body;
        Entity[] entities;

        SaveRunnable(Entity body, Entity[] entities) {
            this.body = body;
            this.entities = entities;
        }

        @Override
        public void run() {
            // Clears the shared field only if no newer save has replaced this one, so
            // onDetachAction will not flush a save that already ran.
            if (saveRunnable == this)
                saveRunnable = null;
            updateBody(body, entities);
            // After saving, the body params are requested again.
            requestParamList();
        }
    }

    /**
     * The message holds a fresh Entity carrying only the object name and SNAME, so no other param
     * is sent; BackgroundService receives it through the SEND_PARAM_UPDATE action.
     */
    private void updateBodyName(Entity body, Entity[] entities){

        // send the new short name of the body to the server
        String objectName = body.getObjectName();
        Entity bodySaved = new Entity(objectName);
        bodySaved.setParam("SNAME",body.getName());

        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(bodySaved);

        Intent service = new Intent(context, BackgroundService.class);
        service.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        service.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);
        context.startService(service);

    }

    /**
     * Same route as updateBodyName, carrying only VOL, read back with 0 when absent.
     */
    private void updateBodyVol(Entity body, Entity[] entities){

        // send the new volume of the body to the server
        String objectName = body.getObjectName();
        Entity bodySaved = new Entity(objectName);
        bodySaved.setParam("VOL",body.getParamInt("VOL", 0));

        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(bodySaved);

        Intent service = new Intent(context, BackgroundService.class);
        service.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        service.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);
        context.startService(service);

    }

    /**
     * Sends VOL, and MANUAL when the body has it, under the body's object name.
     */
    private void updateBody(Entity body, Entity[] entities){

        // send the volume and manual heat of the body to the server
        String objectName = body.getObjectName();
        Entity bodySaved = new Entity(objectName);
        bodySaved.setParam("VOL",body.getParamInt("VOL",0));
        bodySaved.setParam("MANUAL", body.getParam("MANUAL"));

        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(bodySaved);

        // Same SEND_PARAM_UPDATE route as updateBodyName and updateBodyVol.
        Intent service = new Intent(context, BackgroundService.class);
        service.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        service.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);
        context.startService(service);

    }

    /**
     * Asks for the listed keys of objects matching OBJTYP=BODY, using the SEND_COMMAND_MESSAGE
     * action and extra rather than the ones the parameter updates use.
     */
    private void requestParamList(){
            // request a comprehensive param list for all bodies
            ObjectListMessage<RequestObject> paramListRequest = new ObjectListMessage<>();
            paramListRequest.setCommand("GETPARAMLIST");
            paramListRequest.setCondition("OBJTYP=BODY");

            List<String> keys = new ArrayList<>();
            keys.add("HNAME");
            keys.add("SNAME");
            keys.add("VOL");
            keys.add("SUBTYP");
            keys.add("MANUAL");
            keys.add("PRIM");
            keys.add("SEC");
            keys.add("ACT1");
            keys.add("ACT2");
            keys.add("ACT3");
            keys.add("ACT4");

            RequestObject ro = new RequestObject();
            ro.setObjectName("INCR");
            ro.getKeys().addAll(keys);

            paramListRequest.addToObjectList(ro);
            Intent intent = new Intent(this.context, BackgroundService.class);
            intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", paramListRequest);
            intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
            context.startService(intent);
        }

}
