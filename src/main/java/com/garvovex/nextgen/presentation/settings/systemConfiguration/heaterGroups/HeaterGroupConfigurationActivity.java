/*
 * Lets the user create or edit a heater group: its name, whether its heaters run by priority or
 * concurrently, and an ordered list of heaters. Heaters can be added, swapped, deleted and
 * reordered by drag. init loads the group named in the intent, or starts a new empty one, and
 * fills the order spinner and heater list from the database. Every row edit changes the shared
 * currentHeaters list and then redraws all rows, because each row's spinner offers only heaters
 * that no other row has taken. Saving validates the input, sends a CREATEGROUP or EDITGROUP
 * command through BackgroundService and closes the screen.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaterGroups;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.model.sockets.ArgumentsMessage;
import com.garvovex.nextgen.application.model.sockets.request.HeaterGroupRequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.HeaterMapper;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DialogFactory;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HeaterGroupConfigurationActivity extends NextGenActivity {

    /**
     * HeaterGroupConfigurationActivity_ViewBinding fills these fields during ButterKnife.bind in
     * onCreate, so they are null before then.
     */
    ViewGroup root;
    EditText name;
    AppCompatSpinner orderSpinner;
    RecyclerView heatersRecyclerView;
    /**
     * Maps protocol order values to spinner labels; insertion order fixes the spinner positions,
     * with PRIOR at 0 and CONCUR at 1.
     */
    private LinkedHashMap<String, String> orders = new LinkedHashMap<>();
    private List<Entity> allHeaters = new ArrayList<>(); // all heaters from db
    private List<Entity> currentHeaters = new ArrayList<>(); // selected heaters by user

    private Entity heaterGroup;
    /**
     * Holds the chosen order value, PRIOR or CONCUR, and is updated whenever the order spinner
     * selection changes.
     */
    private String order;
    private ArrayAdapter<String> orderAdapter;
    private HeatersAdapter heatersAdapter;
    /**
     * Starts true and is cleared in init when no existing group is found; on save it chooses
     * between EDITGROUP and CREATEGROUP.
     */
    private boolean editMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heater_group_configuration);
        // Binding has to happen before init, which uses the bound views.
        ButterKnife.bind(this);
        setupToolbar();
        init();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.heater_group_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // When validation fails the item is still consumed, so the screen stays open with the
            // error shown.
            if (validateData()) {
                createOrUpdateHeaterGroup();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean validateData() {
        // The checks run in order: a missing name is reported on the field itself, and only a
        // named group with no heaters reaches the snackbar.
        if (TextUtils.isEmpty(name.getText())) {
            name.requestFocus();
            name.setError(getString(R.string.login_error_field_required));
            return false;
        }
        if (currentHeaters == null || currentHeaters.isEmpty()) {
            DialogFactory.showErrorSnackBar(this, root, "Cannot create heater group without heaters").show();
            return false;
        }
        return true;
    }

    private void init() {
        String heaterGroupName = getIntent().getStringExtra("com.garvovex.nextgen.extra.EXTRA_OBJECT_NAME");
        if (!TextUtils.isEmpty(heaterGroupName)) {
            // If the intent has no name, or the name is not in the database, heaterGroup stays
            // null and a new group is created below.
            heaterGroup = getDB().getEntity(heaterGroupName);
        }
        if (heaterGroup == null) {
            editMode = false;
            // The new group has an empty name, so createOrUpdateHeaterGroup later sends a null
            // object name.
            heaterGroup = new Entity("", "HEATER", "HCOMBO");
        }
        name.setText(heaterGroup.getName());
        // A group without an ACT parameter defaults to PRIOR.
        this.order = heaterGroup.getParamString("ACT", "PRIOR");
        allHeaters = getDB().getAllHeatersWithDetail();

        orders.put("PRIOR", "Priority");
        orders.put("CONCUR", "Concurrent");
        orderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(orders.values()));
        orderSpinner.setAdapter(orderAdapter);
        orderSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is mapped back to a key by insertion order, so position 1
                // gives CONCUR.
                HeaterGroupConfigurationActivity.this.order = (String) orders.keySet().toArray()[position];
            }
        });
        // Selects the spinner entry whose key matches the stored order; for CONCUR the loop skips
        // PRIOR at i = 0 and selects position 1. A value that matches neither key leaves the
        // selection untouched.
        int i = 0;
        for (Map.Entry<String, String> entry : orders.entrySet()) {
            if (entry.getKey().equals(this.order)) {
                orderSpinner.setSelection(i);
                break;
            }
            i++;
        }

        // Row binding, drag moves and saving all share this one list.
        currentHeaters = HeaterMapper.prepareHeatersForHeaterGroup(heaterGroup, getDB());

        RecyclerViewDragDropManager rvDragDropManager = new RecyclerViewDragDropManager();
        // A drag starts on a long press, not on touch movement.
        rvDragDropManager.setInitiateOnMove(false);
        rvDragDropManager.setInitiateOnLongPress(true);
        heatersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        heatersAdapter = new HeatersAdapter();
        // The RecyclerView gets the drag manager's wrapping adapter rather than heatersAdapter
        // itself, and the manager is attached to the view afterwards.
        heatersRecyclerView.setAdapter(rvDragDropManager.createWrappedAdapter(heatersAdapter));
        rvDragDropManager.attachRecyclerView(heatersRecyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so the activity is on the bus
        // only while it is resumed.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

    private void createOrUpdateHeaterGroup() {
        NextGenToast.makeText(this, "sending data...", Toast.LENGTH_LONG).show();

        HeaterGroupRequestObject requestObject = new HeaterGroupRequestObject();
        // An empty object name, as for a new group, is sent as null.
        requestObject.setObjectName(TextUtils.isEmpty(heaterGroup.getObjectName()) ? null : heaterGroup.getObjectName());
        requestObject.setObjectType("HCOMBO");
        requestObject.setObjectAct(order);
        requestObject.setName(name.getText().toString());

        heaterGroup.setName(name.getText().toString());
        heaterGroup.setParam("PRIOR", order);

        getDB().removeEntity(heaterGroup);

        ArgumentsMessage<HeaterGroupRequestObject> message = new ArgumentsMessage<>();
        message.setCommand("SETCOMMAND");
        message.setMethod(editMode ? "EDITGROUP" : "CREATEGROUP");
        message.setArgument(requestObject);
        // heaters are sent in list order, numbered from 1
        for (int i = 0; i < currentHeaters.size(); i++) {
            // Each heater is sent as a new Entity that carries only its object name and a LISTORD
            // parameter; after a drag to [B, C, A], B gets 1, C gets 2 and A gets 3.
            Entity entity = new Entity(currentHeaters.get(i).getObjectName());
            entity.addParams(Collections.singletonMap("LISTORD", String.valueOf(i + 1)));
            requestObject.addObject(entity);
        }
        // The command is handed to BackgroundService, and the activity finishes at once without
        // waiting for any reply.
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        startService(intent);
        finish();
    }

    // returns all heaters that were not selected
    private List<Entity> getAvailableHeaters() {
        return getAvailableHeaters(null);
    }

    /**
     * Builds a row's spinner choices: every heater not already in currentHeaters, with the row's
     * own heater put first. For all heaters [A, B, C] and a selection of [A, B], the row for B
     * gets [B, C]. Removing it before inserting keeps it from appearing twice, and removeAll and
     * remove rely on Entity.equals.
     */
    private List<Entity> getAvailableHeaters(Entity currentHeater) {
        ArrayList<Entity> list = new ArrayList<>();
        list.addAll(allHeaters);
        list.removeAll(currentHeaters);
        if (currentHeater != null) {
            list.remove(currentHeater);
            list.add(0, currentHeater);
        }
        return list;
    }

    private void onHeaterSelected(Entity oldHeater, Entity newHeater) {
        // The old heater is replaced in place, so the row keeps its position and its LISTORD;
        // oldHeater must be present in currentHeaters.
        int index = currentHeaters.indexOf(oldHeater);
        currentHeaters.set(index, newHeater);
        // All rows are redrawn, not just the changed one, because a heater taken by one row must
        // disappear from every other row's spinner.
        updateAdapters();
    }

    private void onHeaterDeleted(Entity heater) {
        currentHeaters.remove(heater);
        updateAdapters();
    }

    private void updateAdapters() {
        if (heatersAdapter != null) {
            // The null check covers calls made before init has created the adapter.
            heatersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from the add_heater click binding. Adds the first free heater in allHeaters order;
     * when every heater is already used, it shows a snackbar and changes nothing.
     */
    protected void addHeater() {
        List<Entity> availableHeaters = getAvailableHeaters();
        if (availableHeaters.isEmpty()) {
            DialogFactory.showErrorSnackBar(this, root, "Cannot add more heaters").show();
            return;
        }
        Entity newHeater = availableHeaters.get(0);
        currentHeaters.add(newHeater);
        updateAdapters();
    }

    class HeatersAdapter extends RecyclerView.Adapter<HeatersAdapter.HeaterHolder> implements DraggableItemAdapter<HeatersAdapter.HeaterHolder> {

        HeatersAdapter() {
            // Stable ids let the drag library follow rows as they move; getItemId takes each id
            // from the hash of the heater's object name.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return currentHeaters.get(position).getObjectName().hashCode();
        }

        @Override
        public HeaterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HeaterHolder(getLayoutInflater().inflate(R.layout.itm_heater_group_config, parent, false));
        }

        @Override
        public void onBindViewHolder(HeaterHolder holder, int position) {
            Entity entity = currentHeaters.get(position);
            holder.bind(entity);
        }

        @Override
        public int getItemCount() {
            return currentHeaters.size();
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            // Moves the entity within currentHeaters so the saved LISTORD follows the dragged
            // order; moving 0 to 2 turns [A, B, C] into [B, C, A].
            Entity activity = currentHeaters.remove(fromPosition);
            currentHeaters.add(toPosition, activity);
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
            // Any drop position is accepted.
            return true;
        }

        // advrecyclerview 0.11 also reports the start and end of a drag; the list order is kept by onMoveItem.
        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        }

        @Override
        public boolean onCheckCanStartDrag(HeaterGroupConfigurationActivity.HeatersAdapter.HeaterHolder holder, int position, int x, int y) {
            // A drag may start from any point of any row.
            return true;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(HeaterGroupConfigurationActivity.HeatersAdapter.HeaterHolder holder, int position) {
            // A null range puts no limit on where rows can be dragged.
            return null;
        }

        class HeaterHolder extends AbstractDraggableItemViewHolder {

            AppCompatSpinner spinner;
            ImageView delete;

            Entity heater;
            ArrayAdapter<Entity> adapter;

            HeaterHolder(View itemView) {
                super(itemView);
                // Binding fills spinner and delete before the listeners below use them.
                ButterKnife.bind(this, itemView);
                delete.setColorFilter(Color.BLACK);
                // Deletion uses the heater this holder holds at the moment of the click, which
                // changes when the user picks another heater in the spinner.
                delete.setOnClickListener(v -> {
                    if (heater != null) {
                        onHeaterDeleted(heater);
                    }
                });
                // Each row has its own spinner adapter, which is refilled on every bind.
                spinner.setAdapter(adapter = new ArrayAdapter<>(HeaterGroupConfigurationActivity.this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>()));
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
                        Entity entity = adapter.getItem(position);
                        // The equals check ignores the row's own heater, which bind puts at
                        // position 0, so rebinding a row does not count as a change.
                        if (entity != null && heater != null && !entity.equals(heater)) {
                            onHeaterSelected(heater, entity);
                            // The holder then tracks the new heater, so later picks and deletes
                            // act on it.
                            heater = entity;
                        }
                    }
                });
            }

            /**
             * Rebuilds the choices from getAvailableHeaters(entity) and selects position 0, where
             * that method places the row's own heater.
             */
            void bind(Entity entity) {
                this.heater = entity;
                adapter.clear();
                adapter.addAll(getAvailableHeaters(entity));
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
            }
        }
    }

}
