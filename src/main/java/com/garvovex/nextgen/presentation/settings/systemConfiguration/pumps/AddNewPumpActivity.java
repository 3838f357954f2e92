/*
 * Screen for adding a pump: the user picks a subtype from a spinner, and the save action builds a
 * PUMP entity and hands a CREATEOBJECT command to BackgroundService through an Intent. init fills
 * the ordered subtype map and wires the spinner, whose selection listener keeps pumpSubType in
 * step with the chosen position, and createPump reads that field. For the FLOW, SPEED and VSF
 * subtypes a COMUART address is picked by scanning the pumps already stored in the local database.
 * The activity is on the bus from onCreate until onDestroy and finishes when a PUMP creation event
 * arrives.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.pumps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.EntityCreatedEvent;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AddNewPumpActivity extends NextGenActivity {

    /**
     * Insertion order matters: keys are subtype codes and values are labels, and the spinner
     * adapter is built from the values in this order, so spinner position n maps back to the n-th
     * key.
     */
    private LinkedHashMap<String, String> pumpSubTypes = new LinkedHashMap<>();
    /**
     * Starts as SINGLE to match the first map entry, which init selects in the spinner.
     */
    private String pumpSubType = "SINGLE";

    // Bound in AddNewPumpActivity_ViewBinding
    AppCompatSpinner typeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_pump_add_new);
        // Binding must happen before init, because init uses typeSpinner, which stays null until
        // bound.
        ButterKnife.bind(this);
        setupToolbar();

        init();

        // The bus delivers onEntityCreatedEvent only while this activity is registered, and
        // onDestroy undoes the registration.
        BusProvider.getUInstance().register(this);
    }

    private void setupToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setTitle(getString(R.string.pump_configuration));
        toolBar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolBar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            createPump();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getUInstance().unregister(this);
    }

    @Subscribe
    public void onEntityCreatedEvent(EntityCreatedEvent event) {
        // Any created entity of type PUMP closes the screen, not only the one sent from here.
        if (event.entity.getObjectType().equals("PUMP")) {
            finish();
        }
    }

    private void createPump() {
        Entity entity = new Entity();
        entity.setObjectType("PUMP");
        entity.setParam("SUBTYP", pumpSubType);

        // Automatically get the pump communication port here.
        if (pumpSubType.equals("FLOW")
                || pumpSubType.equals("SPEED")
                || pumpSubType.equals("VSF")) {
            // Only these three subtypes get a COMUART param, so SINGLE and DUAL pumps are sent
            // without one.
            entity.setParam("COMUART", getAutoGenerateComuartAddress());
        }
        // The command carries a list of objects, and here it holds just the new entity.
        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("CREATEOBJECT");
        objectListMessage.getObjectList().add(entity);
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        startService(intent);
        Toast.makeText(this, "Please wait.. creating pump", Toast.LENGTH_LONG).show();
        // Close right away without waiting for the entity created event.
        finish();
    }

    /**
     * Returns, as a string, the lowest address from 2 to 16 that no stored pump uses. A pump with
     * no COMUART reads as "1", and like one set to "1" it never blocks an address. Example: stored
     * pumps with COMUART 2, 1 and 4 give 2 found, then 3 not found, so "3" is returned. If every
     * address from 2 to 16 is taken, the result falls back to "1".
     */
    private String getAutoGenerateComuartAddress() {
        List<Entity> allPumps = getDB().getAllPumps();
        for (int i=2; i<17; i++) {
            boolean found = false;
            for (Entity entity : allPumps) {
                String comuart = entity.getParamString("COMUART", "1");
                if (comuart.equals("1"))
                    continue;
                if (comuart.equals(Integer.toString(i)))
                    found = true;
            }
            if (!found)
                return Integer.toString(i);
        }
        return "1";
    }

    private void init() {
        // Type
        pumpSubTypes.put("SINGLE", "Single Speed");
        pumpSubTypes.put("DUAL", "Two-Speed");
        pumpSubTypes.put("SPEED", "Variable Speed");
        pumpSubTypes.put("FLOW", "Variable Flow");
        pumpSubTypes.put("VSF", "Variable Speed Flow");
        // The spinner shows only the labels, and the list copy of the values keeps the map order.
        ArrayAdapter typeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList(pumpSubTypes.values()));
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(0);
        typeSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the position back into a subtype code by indexing the key set in the same
                // order as the labels; for example, position 2 gives SPEED.
                onSubTypeChange((String) pumpSubTypes.keySet().toArray()[position]);
            }
        });
    }

    private void onSubTypeChange(String type) {
        if (pumpSubType.equals(type))
            return;

        pumpSubType = type;
    }
}
