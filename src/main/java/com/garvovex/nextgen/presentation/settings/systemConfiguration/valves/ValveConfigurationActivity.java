/*
 * Lets the user edit one valve, named by the launching intent: its name, a delay flag and the
 * circuit that each of its child entries points to. init loads the valve, its children and every
 * circuit candidate from the local database, and keeps the chosen circuit for each child in
 * valveCircuits. A RecyclerView shows one spinner row per child, and picking a circuit in a row
 * updates that map and redraws all rows, so a circuit is not offered twice. Saving writes the
 * valve to the database, sends parameter updates for the valve and for each child to the
 * background service, then requests a parameter list of all valves before closing.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.valves;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ValveConfigurationActivity extends NextGenActivity {
    ViewGroup root;
    CheckBox delayCheckbox;
    EditText name;
    AppCompatSpinner typeSpinner;
    RecyclerView recyclerView;

    /**
     * The valve being edited. It stays null, and the screen closes, if the intent names no valve
     * or the database has no entity with that name.
     */
    private Entity valve;

    private List<Entity> allCircuits = new ArrayList<>();
    /**
     * currentCircuits holds the valve's child entries, one row each. valveCircuits maps each child
     * to the circuit entity chosen for it, or to an empty Entity when no circuit could be
     * resolved.
     */
    private List<Entity> currentCircuits = new ArrayList<>();
    private HashMap<Entity, Entity> valveCircuits = new HashMap<>();
    private CircuitsAdapter circuitsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valve_configuration);
        // Binding must come before init, because init writes to the bound views.
        ButterKnife.bind(this);
        setupToolbar();

        init();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.valve_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The save item returns true even when validation fails, so the field error stays visible
        // and the screen remains open.
        if (id == R.id.action_save) {
            // The order matters: updateValve and updateCircuits send their SETPARAMLIST messages
            // first, the GETPARAMLIST request is sent after them, and finish runs last.
            if (validateData()) {
                updateValve();
                updateCircuits();
                requestParamList();

                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean validateData() {
        // The text is trimmed first, so a name made only of whitespace also counts as empty.
        String value = name.getText().toString().trim();

        if (TextUtils.isEmpty(value)) {
            // The name is required; focus the field and show the error.
            name.requestFocus();
            name.setError(getString(R.string.login_error_field_required));
            return false;
        }

        return true;
    }

    private void init() {
        String name = getIntent().getStringExtra("com.garvovex.nextgen.extra.EXTRA_OBJECT_NAME");
        if (!TextUtils.isEmpty(name)) {
            valve = getDB().getEntity(name);
        }

        // valve is null here both when the extra is missing or empty and when the lookup finds
        // nothing; the return stops init before the views are filled.
        if (valve == null) {
            Toast.makeText(this, "Error configuring Valve", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        this.name.setText(valve.getName());
        delayCheckbox.setChecked(valve.getParamBool("DLY", false));

        allCircuits = getDB().getAllCircuitsForPumpsValves();
        currentCircuits = valve.getChildren();
        Entity circuit;
        // Each child's CIRCUIT param names a circuit entity. A missing entity, or any exception
        // during the lookup, maps the child to an empty Entity, so every child still gets an entry
        // in the map.
        for (Entity c : currentCircuits) {
            try {
                circuit = getDB().getEntity(c.getParamString("CIRCUIT"));
                if (circuit != null) {
                    valveCircuits.put(c, circuit);
                } else {
                    valveCircuits.put(c, new Entity());
                }
            } catch (Exception e) {
                valveCircuits.put(c, new Entity());
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is kept in circuitsAdapter so that updateAdapters can redraw the rows after
        // a selection.
        recyclerView.setAdapter(circuitsAdapter = new CircuitsAdapter());

        // The type spinner offers one fixed choice, "Legacy", which matches the LEGACY subtype
        // sent on save.
        typeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Collections.singletonList("Legacy")));
    }

    public void onDelayContainerClick() {
        delayCheckbox.setChecked(!delayCheckbox.isChecked());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus is registered only between onResume and onPause, so this activity receives bus
        // events only while it is in the foreground.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

    private void updateValve() {
        valve.setName(name.getText().toString().trim());
        valve.setParam("SNAME", name.getText().toString().trim());

        // Writes each child's chosen circuit name into its CIRCUIT param and puts the child back
        // on the valve before the valve is saved.
        for (Entity c : currentCircuits) {
            c.setParam("CIRCUIT", valveCircuits.get(c).getObjectName());
            valve.setChild(c.getObjectName(), c);
        }

        getDB().saveEntities(Collections.singletonList(valve));

        // The outgoing message carries a new entity with only the object name, type, subtype and
        // name plus the DLY, SNAME and SUBTYP params, not the whole stored valve.
        Entity entity = new Entity(valve.getObjectName(), "VALVE", "LEGACY", valve.getName());
        entity.setParam("DLY", delayCheckbox.isChecked());
        entity.setParam("SNAME", name.getText().toString().trim());
        entity.setParam("SUBTYP", "LEGACY");

        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(entity);

        // BackgroundService receives the message through the SEND_COMMAND_MESSAGE action and the
        // COMMAND_MESSAGE extra.
        Intent service = new Intent(ValveConfigurationActivity.this, BackgroundService.class);
        service.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        service.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        startService(service);
    }

    private void updateCircuits() {
        // This sends one SETPARAMLIST message and one service start per child, so a valve with
        // three children sends three more messages after the valve's own.
        for (Entity c : currentCircuits) {
            c.setParam("CIRCUIT", valveCircuits.get(c).getObjectName());

            ObjectListMessage message = new ObjectListMessage();
            message.setCommand("SETPARAMLIST");
            message.getObjectList().add(c);

            Intent service = new Intent(ValveConfigurationActivity.this, BackgroundService.class);
            service.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
            service.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
            startService(service);
        }
    }

    private void requestParamList() {
        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("GETPARAMLIST");
        // Asks for the listed keys of every object whose OBJTYP is VALVE.
        objectListMessage.setCondition("OBJTYP=VALVE");
        List<String> filter = new ArrayList<>();
        filter.add("SUBTYP");
        filter.add("COMUART");
        filter.add("DLY");
        filter.add("ASSIGN");
        filter.add("SNAME");
        filter.add("OBJTYP");
        filter.add("CIRCUIT");
        filter.add("CIRCUITS");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName("INCR");
        requestObject.getKeys().addAll(filter);
        objectListMessage.addToObjectList(requestObject);

        Intent intent = new Intent(ValveConfigurationActivity.this, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    private List<Entity> getAvailableCircuits(){
        return getAvailableCircuits(null);
    }

    /**
     * Returns all circuits minus those any child already uses, with currentCircuit placed first.
     * For example, with all circuits [A, B, C, D], children using A and C, and currentCircuit C,
     * removeAll leaves [B, D] and the result is [C, B, D]; a null currentCircuit gives just [B,
     * D].
     */
    private List<Entity> getAvailableCircuits(Entity currentCircuit) {
        ArrayList<Entity> available = new ArrayList<>();
        ArrayList<Entity> used = new ArrayList<>();
        for (Entity c : currentCircuits) {
            used.add(valveCircuits.get(c));
        }

        available.addAll(allCircuits);
        available.removeAll(used);
        if (currentCircuit != null) {
            available.remove(currentCircuit);
            available.add(0, currentCircuit);
        }
        return available;
    }

    private void onCircuitSelected(Entity valveCircuit, Entity circuit) {
        // Every row is redrawn, not only the changed one, because each row's list leaves out the
        // circuits used by the other rows.
        valveCircuits.put(valveCircuit, circuit);
        updateAdapters();
    }

    private void updateAdapters() {
        if (circuitsAdapter != null) {
            circuitsAdapter.notifyDataSetChanged();;
        }
    }


    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitHolder> {

        CircuitsAdapter() {
            // Stable ids come from the hash of each child's object name, so RecyclerView can match
            // rows to children across notifyDataSetChanged calls.
            setHasStableIds(true);
        }

        @Override public long getItemId(int position) {
            return currentCircuits.get(position).getObjectName().hashCode();
        }

        @Override
        public CircuitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CircuitHolder(getLayoutInflater().inflate(R.layout.itm_valve_config, parent, false));
        }

        @Override public void onBindViewHolder(CircuitHolder holder, int position) {
            holder.bind(currentCircuits.get(position));
        }

        @Override public int getItemCount() {
            return currentCircuits.size();
        }

        class CircuitHolder extends AbstractDraggableItemViewHolder {
            AppCompatSpinner spinner;

            Entity valveCircuit;
            Entity circuit;
            ArrayAdapter<Entity> adapter;

            CircuitHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                spinner.setAdapter(adapter = new ArrayAdapter<>(ValveConfigurationActivity.this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<Entity>()));
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The checks skip nulls and a reselection of the circuit already held.
                        // Because of this, the setSelection(0) in bind, which lands on the held
                        // circuit, does not call onCircuitSelected and start another redraw.
                        Entity current = adapter.getItem(position);
                        if (current != null && circuit != null && !current.equals(circuit)) {
                            circuit = current;
                            ValveConfigurationActivity.this.onCircuitSelected(valveCircuit, circuit);
                        }
                    }
                });
            }

            void bind(Entity valveCircuit) {
                this.valveCircuit = valveCircuit;
                // circuit is the child's mapped entity, and getAvailableCircuits puts it at
                // position 0, which is why the spinner selects position 0.
                this.circuit = valveCircuits.get(valveCircuit);

                adapter.clear();
                adapter.addAll(getAvailableCircuits(circuit));
                adapter.notifyDataSetChanged();

                spinner.setSelection(0);
                // Children whose STATIC param is set keep their circuit, because their spinner is
                // disabled.
                spinner.setEnabled(!valveCircuit.getParamBool("STATIC"));
            }
        }
    }
}
