/*
 * Binds each cover row of a settings list: its name, body, normal-state and enabled spinners, and
 * a nested, editable list of the circuits attached to the cover. Edits change the entities in
 * memory at once. After a 3-second delay they are sent as command messages through Intents to
 * BackgroundService, each followed by a request to reload cover parameters or cover circuits.
 * There is one pending slot for cover saves and one slot shared by circuit change and add tasks.
 * Scheduling a new task can run the waiting one at once, and onDetachAction runs whatever is still
 * waiting. A cover's circuits are found through virtual circuit entities whose PARENT names the
 * cover and whose CIRCUIT names the real circuit.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.covers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.model.sockets.ArgumentsMessage;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.ObjectListRequestObject;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.CoverMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps per-binder state (pending saves, entity lists), so all rows of one list share the same
 * save slots.
 */
public class CoverDetailAdapterBinder implements EntityAdapterBinder {
    private Activity context;
    /**
     * Loaded once in the constructor and not reloaded on bind; every "available circuits" list is
     * built from this snapshot.
     */
    private List<Entity> allCircuits = new ArrayList<>();
    /**
     * Link entities carrying PARENT (cover object name) and CIRCUIT (circuit object name);
     * getCoverCircuits and both getHCircuitEntity overloads search this list.
     */
    private List<Entity> allVirtualCoverCircuits = new ArrayList<>();
    private String coverStateNormallyOpen = "Opened";
    private String coverStateNormallyClose = "Closed";
    /**
     * Index 0, "Opened", stands for NORMAL OFF and index 1, "Closed", for NORMAL ON.
     */
    private ArrayList<String> coverStateItems = new ArrayList<>(Arrays.asList(coverStateNormallyOpen, coverStateNormallyClose));
    private String coverEnabled = "Enabled";
    private String coverDisabled = "Disabled";
    /**
     * Index 0, "Enabled", stands for STATUS ON and index 1, "Disabled", for STATUS OFF.
     */
    private ArrayList<String> coverEnabledItems = new ArrayList<>(Arrays.asList(coverEnabled, coverDisabled));
    private ArrayList<String> bodyNames;
    /**
     * A new Handler is created each time a task is scheduled, so it uses the Looper of the thread
     * that scheduled it.
     */
    private Handler handlerCover, handlerCircuits;
    private Runnable saveCoverRunnable, saveCircuitsRunnable;
    private NextGenDB.DatabaseProvider provider;
    /**
     * Reloaded on every bind and then read by initBodySpinner for the same row.
     */
    private List<Entity> bodyEntities;

    /**
     * The circuit lists come from the provider's database, while bodies come from the
     * application's database through getDB().
     */
    public CoverDetailAdapterBinder(NextGenDB.DatabaseProvider provider, Activity context) {
        this.provider = provider;
        this.context = context;
        allCircuits = getAvailableCircuitsForAllCovers();
        allVirtualCoverCircuits = provider.getDB().getAllVirtualCoverCircuitsObjectTypeChild();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int layoutRes, View view, EntityConfigurationAdapter.OnItemClickListener listener) {
        return new CoverHolder(view, listener);
    }


    private NextGenDB getDB() {
        return ((NextGenApplication) context.getApplication()).getDB();
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, final Entity cover) {
        // The virtual cover circuits are re-read on every bind, so circuits added since the
        // binder was built are shown and can be changed or removed.
        allVirtualCoverCircuits = provider.getDB().getAllVirtualCoverCircuitsObjectTypeChild();
        CoverHolder coverHolder = (CoverHolder) holder;
        // This list becomes the CircuitsAdapter's own list and is changed in place by the add,
        // delete and change handlers below.
        final List<Entity> currentCircuits = getCoverCircuits(cover);
        coverHolder.bind(cover);

        //cover name setup
        if (coverHolder.nameWatcher != null) coverHolder.name.removeTextChangedListener(coverHolder.nameWatcher);
        coverHolder.name.setText(cover.getName());

        coverHolder.name.addTextChangedListener(coverHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the entity name and its SNAME parameter get the trimmed text; nothing is
                // sent until focus is lost.
                cover.setName(s.toString().trim());
                cover.setParam("SNAME", s.toString().trim());
            }
        });
        // The save is scheduled only on focus loss, not on each keystroke.
        coverHolder.name.setOnFocusChangeListener((View v, boolean hasFocus) ->{
            if (!hasFocus) {
                startSaveCoverTask(cover);
            }
        });

        //body spinner setup
        bodyEntities = getDB().getAllBodies();
        // Clears the listener bound to a previous cover before the adapter and selection change.
        // If no body matches, the state spinner keeps no listener.
        coverHolder.coverStateSpinner.setOnItemSelectedListener(null);
        // A body matches when its object name equals the cover's BODY parameter. The loop does not
        // stop at a match, so every matching body initializes both spinners again.
        for (Entity b : bodyEntities) {
            if (b.getObjectName().equals(cover.getParamString("BODY"))) {
                initBodySpinner(coverHolder, b, cover);
                initCoverStateSpinner(coverHolder, b, cover);
            }
        }

        //cover enable/disable spinner
        initCoverEnabledSpinner(coverHolder, cover);





        // Each bind builds a fresh adapter over this cover's circuits for the holder's nested
        // list.
        CircuitsAdapter circuitsAdapter = new CircuitsAdapter(cover, currentCircuits);
        coverHolder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        coverHolder.circuitsRecyclerView.setAdapter(circuitsAdapter);

        // Appends the first circuit still free to the local list at once. The server is asked to
        // create the link only after the 3-second delay.
        coverHolder.addCoverCircuit.setOnClickListener(v -> {

            List<Entity> currentCoverCircuits = circuitsAdapter.getCurrentCircuits();
            // Empty when the list already holds 10 or more circuits, or when every known cover
            // circuit is stored on this cover or already listed.
            List<Entity> availableCircuits = getAvailableCircuitsForCurrentCover(cover,currentCoverCircuits);
            if (!availableCircuits.isEmpty()) {
                Entity circuit = availableCircuits.get(0);

                circuitsAdapter.getCurrentCircuits().add(circuit);
                circuitsAdapter.notifyDataSetChanged();

                startAddCircuitsTask(cover,circuit.getObjectName());
            } else {
                NextGenToast.makeText(context, "Cannot add more circuits",Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * For each link whose PARENT equals the cover's object name, the CIRCUIT name is resolved to a
     * circuit entity. Links whose circuit is not among the cover circuits are skipped, so the
     * result can be shorter than the number of links.
     */
    private List<Entity> getCoverCircuits(Entity cover) {
        List<Entity> coverCircuits = new ArrayList<>();
        for (Entity circuitName : allVirtualCoverCircuits) {
            if (circuitName.getParamString("PARENT", "").equals(cover.getObjectName())) {
                Entity circuitEntity = getCircuitEntityFromName(circuitName.getParamString("CIRCUIT"));
                if (circuitEntity != null) {
                    coverCircuits.add(circuitEntity);
                }
            }
        }
        return coverCircuits;
    }

    /**
     * The caller gets its own ArrayList, so adding to or removing from it leaves the database's
     * list untouched.
     */
    private List<Entity> getAvailableCircuitsForAllCovers() {
        List<Entity> availableCircuits = new ArrayList<>();
        List<Entity> coverCircuits =provider.getDB().getAllCircuitsForCovers();
        availableCircuits.addAll(coverCircuits);
        return availableCircuits;
    }

    /**
     * Supplies a row's spinner entries. With no current circuit and 10 or more listed, it returns
     * an empty list. Otherwise it returns all cover circuits with the current one moved to the
     * front. For example, [A, B, C] with current B gives [B, A, C].
     */
    private List<Entity> getAvailableCircuitsForCurrentCoverExceptCurrentCircuit(Entity currentCircuit, List<Entity> circuitsSelectedOnCover) {
        List<Entity> availableCircuits = new ArrayList<>();

        if (currentCircuit == null && circuitsSelectedOnCover.size() > 9) {
            Toast.makeText(context, "Cannot add any more circuits (max 10)",Toast.LENGTH_SHORT).show();
            return availableCircuits;
        }

        availableCircuits.addAll(allCircuits);
        if (currentCircuit!=null) {
            // remove uses Entity.equals, then the circuit is put back at index 0 so
            // spinner.setSelection(0) shows the row's own circuit.
            availableCircuits.remove(currentCircuit);
            availableCircuits.add(0,currentCircuit);
        }

        return availableCircuits;
    }

    /**
     * All cover circuits minus the stored ones of this cover and those already in its list.
     */
    private List<Entity> getAvailableCircuitsForCurrentCover(Entity thisCover, List<Entity> circuitsSelectedOnCover) {
        List<Entity> availableCircuits = new ArrayList<>();

        // A size above 9 means 10 are already listed; for example, with 10 listed no circuit is
        // offered and the toast is shown.
        if (circuitsSelectedOnCover.size() > 9) {
            Toast.makeText(context, "Cannot add any more circuits (max 10)",Toast.LENGTH_SHORT).show();
            return availableCircuits;
        }

        availableCircuits.addAll(allCircuits);
        // Both removals match by Entity.equals, and stored circuits are re-read from the links on
        // each call.
        availableCircuits.removeAll(getCoverCircuits(thisCover));
        availableCircuits.removeAll(circuitsSelectedOnCover);

        return availableCircuits;
    }

    /**
     * Object name of the first link, under any cover, that points at this circuit; "" when none
     * does.
     */
    private String getHCircuitEntity(Entity circuit) {
        for (Entity o : allVirtualCoverCircuits) {
            if (o.getParamString("CIRCUIT", "").equals(circuit.getObjectName())) {
                return o.getObjectName();
            }
        }
        return "";
    }

    /**
     * Object name of the link tying this circuit to this cover; "" when there is none, for example
     * while its add is still waiting.
     */
    private String getHCircuitEntity(Entity circuit, Entity cover) {
        for (Entity o : allVirtualCoverCircuits) {
            if (o.getParamString("CIRCUIT", "").equals(circuit.getObjectName())
                    && o.getParamString("PARENT", "").equals(cover.getObjectName())) {
                return o.getObjectName();
            }
        }
        return "";
    }

    /**
     * Reloads the cover circuits from the database on every call and searches them in order; null
     * when no object name matches.
     */
    private Entity getCircuitEntityFromName(String circuitName) {
        List<Entity> coverCircuits = getAvailableCircuitsForAllCovers();

        for (Entity circuit : coverCircuits) {
            if (circuit.getObjectName().equals(circuitName)) return circuit;
        }

        return null;
    }

    /**
     * The body list is filled with display names and the selection is found by name, so with
     * duplicate names the first one is selected. The spinner is disabled in CoverHolder, so it
     * only displays the body.
     */
    private void initBodySpinner(final CoverHolder holder, Entity cur_body, Entity cover) {
        int position = 0;
        bodyNames = new ArrayList<>();
        for(Entity b: bodyEntities) {
            bodyNames.add(b.getName());
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, bodyNames);
        holder.bodySpinner.setAdapter(spinnerArrayAdapter);
        String curName = cur_body.getName();
        position = bodyNames.indexOf(curName);
        holder.bodySpinner.setSelection(position);
    }

    private void initCoverEnabledSpinner(final CoverHolder holder, Entity cover) {
        ArrayAdapter<String> enadisAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, coverEnabledItems);
        holder.coverEnabledSpinner.setAdapter(enadisAdapter);
        // STATUS "ON" selects "Enabled"; any other value selects "Disabled".
        if (cover.getParam("STATUS").equals("ON"))
            holder.coverEnabledSpinner.setSelection(coverEnabledItems.indexOf(coverEnabled));
        else
            holder.coverEnabledSpinner.setSelection(coverEnabledItems.indexOf(coverDisabled));
        holder.coverEnabledSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String currentEnaDis = cover.getParam("STATUS").toString();
                String enaDis = "OFF";
                if (coverEnabledItems.indexOf(coverEnabled) == position) {
                    enaDis = "ON";
                }
                // setSelection above also triggers this callback. For example, STATUS ON shows
                // "Enabled" at position 0, which maps to "ON" and returns here, so no save is
                // scheduled without a change.
                if (enaDis.equals(currentEnaDis)) return;
                if (coverEnabledItems.indexOf(coverEnabled) == position) {
                    cover.setParam("STATUS", "ON");
                } else {
                    cover.setParam("STATUS", "OFF");
                }
                CoverDetailAdapterBinder.this.startSaveCoverTask(cover);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initCoverStateSpinner(final CoverHolder holder, Entity cur_body, Entity cover) {
        ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, coverStateItems);
        holder.coverStateSpinner.setAdapter(spinnerArrayAdapter1);
        // NORMAL "ON" shows "Closed"; any other value shows "Opened".
        if (cover.getParam("NORMAL").equals("ON"))
            holder.coverStateSpinner.setSelection(coverStateItems.indexOf(coverStateNormallyClose));
        else
            holder.coverStateSpinner.setSelection(coverStateItems.indexOf(coverStateNormallyOpen));
        holder.coverStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String currentState = cover.getParam("NORMAL").toString();
                String enaDis = "OFF";
                if (coverStateItems.indexOf(coverStateNormallyClose) == position) {
                    enaDis = "ON";
                }
                // As with the enabled spinner, the selection made during binding maps back to the
                // stored value and returns without scheduling a save.
                if (enaDis.equals(currentState)) return;
                if (coverStateItems.indexOf(coverStateNormallyClose) == position) {
                    cover.setParam("NORMAL", "ON");
                } else {
                    cover.setParam("NORMAL", "OFF");
                }
                CoverDetailAdapterBinder.this.startSaveCoverTask(cover);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Name and body views are disabled when the holder is created, and the body spinner is dimmed
     * to half opacity. nameWatcher is kept so the next bind can detach it.
     */
    private static class CoverHolder extends EntityConfigurationHolder {
        EditText name;
        AppCompatSpinner bodySpinner;
        AppCompatSpinner coverStateSpinner;
        AppCompatSpinner coverEnabledSpinner;
        RecyclerView circuitsRecyclerView;
        Button addCoverCircuit;
        TextWatcher nameWatcher;

        CoverHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(itemView, listener);
            name = (EditText) itemView.findViewById(R.id.name);
            name.setEnabled(false);
            coverEnabledSpinner = (AppCompatSpinner) itemView.findViewById(R.id.cover_enabled_spinner);
            coverEnabledSpinner.setEnabled(true);
            coverStateSpinner = (AppCompatSpinner) itemView.findViewById(R.id.cover_state_spinner);
            bodySpinner = (AppCompatSpinner) itemView.findViewById(R.id.body_spinner);
            bodySpinner.setEnabled(false);
            bodySpinner.setAlpha(.5f);
            circuitsRecyclerView = (RecyclerView)itemView.findViewById(R.id.recycler_view_circuits);
            addCoverCircuit = (Button)itemView.findViewById(R.id.add_cover_circuit);
        }
    }

    /**
     * One pending save is kept for the whole binder: scheduling a save for another cover sends the
     * one still waiting at once. Handler() binds to the calling thread's Looper.
     */
    private void startSaveCoverTask(final Entity cover) {
        // For the same cover, the waiting save is only replaced, which restarts the 3 seconds. For
        // example, an edit on cover A followed within 3 seconds by one on cover B saves A now and
        // B 3 seconds later.
        if (handlerCover != null && saveCoverRunnable != null) {
            handlerCover.removeCallbacks(saveCoverRunnable);
            if (((SaveCoverRunnable) saveCoverRunnable).cover != cover) saveCoverRunnable.run();
        }
        handlerCover = new Handler();
        saveCoverRunnable = new SaveCoverRunnable(cover);

        handlerCover.postDelayed(saveCoverRunnable, 3000);
    }

    private class SaveCoverRunnable implements Runnable {

        Entity cover;
        public SaveCoverRunnable(Entity cover) {
            this.cover = cover;
        }

        @Override
        public void run() {
            // The slot is cleared first, so onDetachAction and the next schedule see no waiting
            // save and do not send it twice.
            saveCoverRunnable = null;
            updateCover(cover);
            requestParamList();
        }
    }

    private void updateCover(Entity cover) {
        // The cover is saved locally first. The message then carries a new entity built from the
        // object name and name, with only NORMAL and STATUS copied.
        provider.getDB().saveEntities(Collections.singletonList(cover));
        Entity updateEntity = new Entity(cover.getObjectName(), "EXTINSTR", "COVER", cover.getName());
        updateEntity.setParam("NORMAL", cover.getParam("NORMAL"));
        updateEntity.setParam("STATUS", cover.getParam("STATUS"));

        ObjectListMessage<Entity> entityObj = new ObjectListMessage<Entity>();
        entityObj.setCommand("SETPARAMLIST");
        entityObj.getObjectList().add(updateEntity);
        Intent msgIntent = new Intent(context, BackgroundService.class);
        msgIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        msgIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", entityObj);
        context.startService(msgIntent);
    }

    private void requestParamList() {
        // Asks for fresh cover parameters after each save, using the message CoverMapper builds.
        ObjectListMessage<RequestObject> param_messages = CoverMapper.createGetParamMessage();

        Intent service = new Intent(context, BackgroundService.class);
        service.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", param_messages);
        service.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        context.startService(service);
    }



    /**
     * Shares handlerCircuits and saveCircuitsRunnable with startAddCircuitsTask, so a change,
     * removal or add sends whichever of them is still waiting at once.
     */
    private void startSaveCircuitsTask(String virtualCircuitName, String actualCircuitName) {
        // Unlike cover saves, any waiting circuit task runs at once, whichever link it targets.
        if (handlerCircuits != null && saveCircuitsRunnable != null) {
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
            saveCircuitsRunnable.run();
        }
        handlerCircuits = new Handler();
        saveCircuitsRunnable = new  SaveCircuitsRunnable(virtualCircuitName,actualCircuitName);

        handlerCircuits.postDelayed(saveCircuitsRunnable, 3000);
    }

    private class SaveCircuitsRunnable implements Runnable {

        String virtualCircuitObjectName;
        String actualCircuitObjectName;

        public SaveCircuitsRunnable(String virtualCircuitName, String actualCircuitName) {
            this.virtualCircuitObjectName = virtualCircuitName;
            this.actualCircuitObjectName = actualCircuitName;
        }

        @Override
        public void run() {
            // Clears the shared slot before sending, for the same reason as SaveCoverRunnable.
            saveCircuitsRunnable = null;
            updateCircuit(virtualCircuitObjectName,actualCircuitObjectName);
            requestCoverCircuitsList();
        }
    }

    /**
     * Sends SETPARAMLIST to set the link's CIRCUIT parameter; the delete handler passes "00000" as
     * the value. Nothing is stored locally here, and the lists are refreshed by
     * requestCoverCircuitsList.
     */
    private void updateCircuit(String virtualCircuitObjectName, String actualCircuitObjectName) {
        Entity oldEntity = new Entity(virtualCircuitObjectName);
        oldEntity.setObjectName(virtualCircuitObjectName);
        oldEntity.setParam("CIRCUIT", actualCircuitObjectName);

        ObjectListMessage<Entity> entityObj = new ObjectListMessage<>();
        entityObj.setCommand("SETPARAMLIST");
        entityObj.getObjectList().add(oldEntity);
        Intent msgIntent = new Intent(context, BackgroundService.class);
        msgIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        msgIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", entityObj);
        context.startService(msgIntent);
    }


    private void requestCoverCircuitsList() {
        // Asks for the cover circuit list again after each change, removal or add.
        ObjectListMessage<RequestObject> circuitsMessages = CoverMapper.createGetCoverCircuitsMessage();

        Intent service = new Intent(context, BackgroundService.class);
        service.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", circuitsMessages);
        service.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        context.startService(service);
    }

    /**
     * Drops the waiting task only if it is an add for this cover (matched by object name) and this
     * circuit; otherwise the waiting task stays. When the slot is non-null, handlerCircuits is set
     * too, since both are assigned together.
     */
    private void cancelPendingAdd(Entity cover, Entity circuit) {
        if (saveCircuitsRunnable instanceof AddCircuitsRunnable
                && ((AddCircuitsRunnable) saveCircuitsRunnable).cover.getObjectName().equals(cover.getObjectName())
                && ((AddCircuitsRunnable) saveCircuitsRunnable).actualCircuitObjectName.equals(circuit.getObjectName())) {
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
            saveCircuitsRunnable = null;
        }
    }

    private void startAddCircuitsTask(Entity cover, String actualCircuitName) {
        // Same flush rule as startSaveCircuitsTask, because both use the same slot.
        if (handlerCircuits != null && saveCircuitsRunnable != null) {
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
            saveCircuitsRunnable.run();
        }
        handlerCircuits = new Handler();
        saveCircuitsRunnable = new  AddCircuitsRunnable(cover,actualCircuitName);

        handlerCircuits.postDelayed(saveCircuitsRunnable, 3000);
    }

    private class AddCircuitsRunnable implements Runnable {

        Entity cover;
        String actualCircuitObjectName;

        public AddCircuitsRunnable(Entity cover, String actualCircuitName) {
            this.cover = cover;
            this.actualCircuitObjectName = actualCircuitName;
        }

        @Override
        public void run() {
            // Clears the shared slot before sending, so a later flush does not repeat this add.
            saveCircuitsRunnable = null;
            addCircuit(cover,actualCircuitObjectName);
            requestCoverCircuitsList();
        }
    }

    private void addCircuit(Entity cover, String actualCircuitObjectName) {

        // Builds a SETCOMMAND message with method CREATEOBJECTAFFECT whose argument names the
        // cover and holds one map, CIRCUIT to the circuit's object name.
        ArgumentsMessage<ObjectListRequestObject> circuitsMessages = new ArgumentsMessage<>();
        ObjectListRequestObject objectListRequestObject = new ObjectListRequestObject();

        objectListRequestObject.setObjectName(cover.getObjectName());
        HashMap<String, String> map = new HashMap<>();
        map.put("CIRCUIT",actualCircuitObjectName);
        objectListRequestObject.addObject(map);

        circuitsMessages.setCommand("SETCOMMAND");
        circuitsMessages.setMethod("CREATEOBJECTAFFECT");
        circuitsMessages.setArgument(objectListRequestObject);
        Intent msgIntent = new Intent(context, BackgroundService.class);
        msgIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        msgIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", circuitsMessages);
        context.startService(msgIntent);
    }



    @Override
    public int getLayoutResId() {
        return R.layout.item_cover_detail_view;
    }


    /**
     * Runs any waiting saves immediately so edits made within the last 3 seconds are still sent; a
     * save that has run is done (its runnable clears itself).
     */
    public void onDetachAction() {
        if (handlerCover != null && saveCoverRunnable != null) {
            handlerCover.removeCallbacks(saveCoverRunnable);
            saveCoverRunnable.run();
        }
        // The cover slot is run first, then the circuit slot; each runs at most once because its
        // runnable clears the slot.
        if (handlerCircuits != null && saveCircuitsRunnable != null) {
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
            saveCircuitsRunnable.run();
        }
    }

    /**
     * Holds the live circuit list of one cover, shared with the row holders' delete and change
     * handlers.
     */
    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitHolder> implements DraggableItemAdapter<CircuitsAdapter.CircuitHolder> {
        private List<Entity> currentCircuits = new ArrayList<>();
        private Entity cover;

        CircuitsAdapter(Entity cover, List<Entity> currentCircuits) {
            this.currentCircuits = currentCircuits;
            this.cover = cover;
            // Stable ids let RecyclerView keep track of rows across notifyDataSetChanged.
            setHasStableIds(true);
        }

        public List<Entity> getCurrentCircuits() {
            return currentCircuits;
        }

        public Entity getCover() {
            return cover;
        }

        @Override
        public long getItemId(int position) {

            try {
                // The id is the hash of the circuit's object name; any exception, such as a
                // position out of range, gives 0.
                return currentCircuits.get(position).getObjectName().hashCode();
            }
            catch (Exception e) {
                return 0;
            }
        }

        @Override
        public CircuitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the Activity's inflater and attached by the RecyclerView, not
            // by the inflater.
            return new CircuitHolder(context.getLayoutInflater().inflate(R.layout.itm_cover_config, parent,false));
        }

        @Override
        public void onBindViewHolder(CircuitHolder holder, int position) {
            holder.bind(currentCircuits.get(position));
        }

        @Override
        public int getItemCount() {
            return currentCircuits.size();
        }

        @Override
        public boolean onCheckCanStartDrag(CircuitHolder holder, int position, int x, int y) {
            // Any row may start a drag from any point.
            return true;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(CircuitHolder holder, int position) {
            // null puts no range limit on the drag.
            return null;
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
            // A drop is accepted at any position.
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
         * spinner and delete are set by the generated ViewBinding; circuit is the entity the row
         * currently shows.
         */
        class CircuitHolder extends AbstractDraggableItemViewHolder {

            AppCompatSpinner spinner;
            ImageView delete;

            Entity circuit;
            ArrayAdapter<Entity> adapter;

            CircuitHolder(View view) {
                super(view);
                // Must run before the lines below, because it assigns delete and spinner.
                ButterKnife.bind(this,view);

                delete.setColorFilter(Color.BLACK);

                // Removes the row from the local list at once. If the link is stored, the change
                // of its CIRCUIT to "00000" is scheduled after the delay.
                delete.setOnClickListener(v->{
                    if (circuit != null) {
                        currentCircuits.remove(circuit);
                        String virtualCircuitName = getHCircuitEntity(circuit, cover);

                        notifyDataSetChanged();
                        // A circuit whose add is still waiting has no virtual circuit yet: the
                        // add is dropped instead.
                        if (virtualCircuitName.isEmpty()) {
                            cancelPendingAdd(cover, circuit);
                        } else
                        startSaveCircuitsTask(virtualCircuitName,"00000");

                    }
                });


                // This first content is replaced on every bind.
                adapter = new ArrayAdapter<Entity>(context, android.R.layout.simple_spinner_dropdown_item, getAvailableCircuitsForAllCovers());
                spinner.setAdapter(adapter);
                // bind's setSelection(0) also triggers this callback, but index 0 holds the row's
                // own circuit, so the names match and nothing happens.
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Entity newCircuit = adapter.getItem(position);
                        if (newCircuit != null && circuit != null) {
                            if (!newCircuit.getObjectName().equals(circuit.getObjectName())) {
                                // The circuit is replaced in place so it keeps its position in the
                                // list.
                                int oldCircuitIdx = currentCircuits.indexOf(circuit);
                                currentCircuits.set(oldCircuitIdx,newCircuit);
                                String virtualCircuitName = getHCircuitEntity(circuit, cover);

                                // A circuit whose add is still waiting is added as the new one.
                                if (virtualCircuitName.isEmpty()) {
                                    cancelPendingAdd(cover, circuit);
                                    startAddCircuitsTask(cover, newCircuit.getObjectName());
                                } else
                                startSaveCircuitsTask(virtualCircuitName,newCircuit.getObjectName());

                                notifyDataSetChanged();

                                // Later changes are compared against and looked up by the new
                                // circuit.
                                circuit = newCircuit;
                            }
                        }
                    }
                });
            }

            void bind(Entity circuit) {
                this.circuit = circuit;

                adapter.clear();
                // The row's own circuit is always offered, even when the cover has reached its limit.
                adapter.addAll(getAvailableCircuitsForCurrentCoverExceptCurrentCircuit(circuit,currentCircuits));
                adapter.notifyDataSetChanged();

                // Index 0 is the row's own circuit, placed there by
                // getAvailableCircuitsForCurrentCoverExceptCurrentCircuit.
                spinner.setSelection(0);
            }
        }
    }

}
