/*
 * Screen for adding one new chemistry object by choosing its subtype. onCreate offers only the
 * subtypes that may still be added, and closes with a toast when none may. Saving from the menu
 * sends a CREATEOBJECT message with object type CHEM and the chosen SUBTYP to BackgroundService,
 * then finishes without waiting for a reply. An ICHEM may be added while there are fewer ICHEMs
 * than bodies, not counting POOL bodies whose SHARE starts with B. An ICHLOR may be added only
 * while none exists.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.chemistry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.modelPresentation.ChemistryMapper;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

public class ChemistryConfigureActivity extends NextGenActivity {
    private Entity chemistry;
    private Spinner typeSpinner;

    private ArrayList<String> chemistryTypes;

    /**
     * Holds the raw subtype code last reported by the spinner listener. createChemistry sends it
     * as SUBTYP.
     */
    private String currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_configure_chem);

        typeSpinner = (Spinner) findViewById(R.id.type_spinner);

        setupToolbar();
        setupInitialData();

        // setupInitialData has already run, so the spinner is empty in this case. finish() only
        // schedules closing, and onCreate still returns normally.
        if (!canAddNewChemstry()) {
            Toast.makeText(this, "Cannot Add Any more chemistry objects", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.dashboard_chemistry));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }

    private void createChemistry() {
        checkCreationRules();
        chemistry = new Entity();
        chemistry.setObjectType("CHEM");

        updateEntityParams(chemistry);

        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("CREATEOBJECT");
        objectListMessage.getObjectList().add(chemistry);
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        startService(intent);
        // The activity closes as soon as the message is handed off. Any error from the device is
        // not seen here.
        finish();
    }

    private void checkCreationRules() {
    }

    private void updateEntityParams(Entity entity) {
        // This screen sends only the subtype. Name, body and the other parameters are not set
        // here.
        entity.setParam("SUBTYP", currentType);
    }

    private void setupInitialData() {
        chemistryTypes = new ArrayList<>();
        if(canAddIChem()){
            chemistryTypes.add("ICHEM");
        }
        if(canAddIChlor()){
            chemistryTypes.add("ICHLOR");
        }
        typeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout
                .simple_spinner_dropdown_item, chemistryTypes){
            @Override
            public String getItem(int position) {
                // The spinner shows the mapped display text while chemistryTypes keeps the raw
                // codes in the same order. That lets the listener map a position straight back to
                // a code.
                return ChemistryMapper.getSubtypeString(super.getItem(position));
            }
        });

        typeSpinner.setSelection(chemistryTypes.indexOf("ICHEM"));
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentType = chemistryTypes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_save: {
                createChemistry();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean canAddNewChemstry() {
        return canAddIChem() || canAddIChlor();
    }

    /**
     * Example: three bodies, one of them a POOL with SHARE "B1", gives requiredIChems = 2. With
     * one ICHEM stored, 1 < 2 is true. With two stored, it is false. A missing SHARE defaults to
     * "" and does not reduce the count.
     */
    private boolean canAddIChem(){
        List<Entity> ichems = getDB().getAllChemistryIChem();
        List<Entity> bodies = getDB().getAllBodies();

        int requiredIChems = bodies.size();

        for (Entity entity : bodies){
            if (entity.getSubType().equals("POOL") && entity.getParamString("SHARE", "").startsWith("B")){
                requiredIChems--;
            }
        }
        return ichems.size() < requiredIChems;
    }

    private boolean canAddIChlor(){
        List<Entity> ichlors = getDB().getAllChemistryIChlor();
        // Returns true only when no ICHLOR is stored, which limits the system to one.
        return ichlors.size() > 0 ? false : true;
    }

}
