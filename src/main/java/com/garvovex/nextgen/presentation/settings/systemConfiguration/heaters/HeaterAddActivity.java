/*
 * Lets the user add a heater by choosing only its type, and offers only the types that some body
 * can still accept. onCreate computes the open types, fills the spinners and then hides every
 * control except the type spinner. getAvailableHeatersForAllBodies merges the per-body results of
 * getAvailableHeaterList, and each of those removes the types already used by a body's existing
 * heaters. The save menu item calls createHeater. It sends a CREATEOBJECT message carrying the
 * chosen subtype to BackgroundService and closes the screen. The body, address, temperature and
 * cooling values are collected in fields but are not part of the message.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.HeaterMapper;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

public class HeaterAddActivity extends NextGenActivity {

    // Data
    private static final String EXTRA_HEATER = "extra_heater";
    /**
     * Null until createHeater builds the request. Once it is set, the type spinner listener
     * ignores any further selections.
     */
    private Entity heater;

    // Object
    private String currentType;
    /**
     * Bodies read from the database plus, on shared systems, one synthetic "Pool/Spa" body. Its
     * names fill bodyNames in the same order, so body spinner positions index this list.
     */
    private List<Entity> bodyEntities;
    private ArrayList<String> addresses;
    private ArrayList<String> bodyNames;
    /**
     * Flipped by taps on the cooling row and mirrored into coolingCheckbox.
     */
    private boolean coolingEnabled;

    // UI
    private EditText name;
    private View tempContainer1;
    private View tempContainer2;
    private View coolingContainer;
    private View addressContainer;

    private TextView tempLabel1;
    private TextView tempLabel2;
    private TextView coolingLabel;

    private ParamControllerView tempController1;
    private ParamControllerView tempController2;
    private CheckBox coolingCheckbox;
    private Spinner typeSpinner;
    private Spinner bodySpinner;
    private Spinner addressSpinner;
    /**
     * Reset to 6 and 3 whenever a type is selected. After that they follow the two temperature
     * controllers.
     */
    private long currentTemp1;
    private long currentTemp2;
    /**
     * One-based. The default of 1 matches the address spinner's first entry, "1".
     */
    private int currentAddress = 1;

    /**
     * The pool body's object name and its SHARE parameter joined by one space. For example, "B1"
     * with SHARE "B2" gives "B1 B2". The space is what getAvailableHeaterList tests for.
     */
    private String poolSpaBodyObjects = "";
    private String poolSpaBodyName = "Pool/Spa";
    boolean isSharedSystem = false;
    /**
     * Ensures the synthetic Pool/Spa body is appended at most once.
     */
    boolean isPoolSpaEntityAdded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The list is empty when no body can take another heater, or when there are no bodies.
        // finish() only requests closing, so the setup below still runs before the activity goes
        // away.
        List<String> heaterTypes = getAvailableHeatersForAllBodies();
        if (heaterTypes.size() == 0) {
            Toast.makeText(this, "Cannot add any more heaters", Toast.LENGTH_LONG).show();
            finish();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.act_configure_heater);


        name = (EditText) findViewById(R.id.name);
        tempContainer1 = findViewById(R.id.temp_container1);
        tempContainer2 = findViewById(R.id.temp_container2);
        coolingContainer = findViewById(R.id.cooling_container);

        addressContainer = findViewById(R.id.address_container);
        tempLabel1 = (TextView) findViewById(R.id.temp_label1);
        tempLabel2 = (TextView) findViewById(R.id.temp_label2);
        coolingLabel = (TextView) findViewById(R.id.cooling_label);
        tempController1 = (ParamControllerView) findViewById(R.id.temp_controller1);
        tempController2 = (ParamControllerView) findViewById(R.id.temp_controller2);
        coolingCheckbox = (CheckBox) findViewById(R.id.cooling_checkbox);
        typeSpinner = (Spinner) findViewById(R.id.type_spinner);
        bodySpinner = (Spinner) findViewById(R.id.body_spinner);
        addressSpinner = (Spinner) findViewById(R.id.address_spinner);

        name.setEnabled(false);

        currentType ="GENERIC";

        // A first panel of type "SHARE" marks a shared pool/spa system, which enables the
        // synthetic combined body below.
        if(getDB().getFirstPanelType().equals("SHARE")){
            isSharedSystem =true;
        } else{
            isSharedSystem =false;
        }

        setupToolbar();
        setupInitialData();
        // After setup, every control except the type spinner is hidden, so the heater type is the
        // only choice left to the user.
        name.setVisibility(View.GONE);
        tempContainer1.setVisibility(View.GONE);
        tempContainer2.setVisibility(View.GONE);
        coolingContainer.setVisibility(View.GONE);
        addressContainer.setVisibility(View.GONE);
        tempLabel1.setVisibility(View.GONE);
        tempLabel2.setVisibility(View.GONE);
        tempContainer1.setVisibility(View.GONE);
        tempContainer2.setVisibility(View.GONE);
        tempController1.setVisibility(View.GONE);
        tempController2.setVisibility(View.GONE);
        coolingContainer.setVisibility(View.GONE);
        coolingLabel.setVisibility(View.GONE);
        coolingCheckbox.setVisibility(View.GONE);
        bodySpinner.setVisibility(View.GONE);
        addressContainer.setVisibility(View.GONE);
        TextView label=(TextView)findViewById(R.id.body_label);
        label.setVisibility(View.GONE);
    }

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.heater));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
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
        switch (id) {
            case R.id.action_save:
                createHeater();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a HEATER entity whose SUBTYP is the selected code and wraps it in a CREATEOBJECT
     * message. It hands the message to BackgroundService through the SEND_COMMAND_MESSAGE action,
     * then closes without waiting for a reply.
     */
    private void createHeater() {

        NextGenToast.makeText(this, "sending data...", Toast.LENGTH_LONG).show();

        // Assigning heater also makes the type listener return early from here on.
        heater = new Entity();
        heater.setObjectType("HEATER");
        heater.setParam("SUBTYP", currentType);


        ObjectListMessage msg = new ObjectListMessage();
        msg.setCommand("CREATEOBJECT");
        msg.getObjectList().add(heater);

        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", msg);
        startService(intent);

        finish();
    }

    private void setupInitialData() {

        List<String> heaterTypes = getAvailableHeatersForAllBodies();

        // The adapter holds raw subtype codes and getItem converts each one to its display string.
        // Spinner positions therefore equal indexes in heaterTypes, which the selection listener
        // relies on.
        typeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, heaterTypes) {
            @Override
            public String getItem(int position) {
                return HeaterMapper.getHeaterSubtypeString(super.getItem(position));
            }
        });
        // Preselects GENERIC when it is still offered. If it has been filtered out, indexOf
        // returns -1.
        typeSpinner.setSelection(heaterTypes.indexOf("GENERIC"));
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (heater != null) {
                    return;
                }
                // Maps the position back to the raw code. For example, position 0 of [HTPMP,
                // SOLAR, GENERIC] gives "HTPMP".
                String subType = heaterTypes.get(position);
                currentType = subType;

                currentTemp1 = 6;
                currentTemp2 = 3;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Setup body selection
            bodyEntities = getDB().getAllBodies();
            bodyNames=new ArrayList<String>();
            ArrayList<String> bodyObjects= new ArrayList<String>();
            // Only shared systems look for a POOL body. If several exist, the last one's name and
            // SHARE value are kept.
            for(Entity bodyEntity:bodyEntities){
                if(isSharedSystem && bodyEntity.getSubType().equals("POOL")){
                    String shareString = bodyEntity.getParamString("SHARE");

                    poolSpaBodyObjects = bodyEntity.getObjectName() +" "+ shareString;
                }
            }
            // The synthetic body has no database identity. Its object name is the space-joined
            // pair built above.
            if(isSharedSystem & !isPoolSpaEntityAdded){

                Entity poolSpaEntity =new Entity();
                poolSpaEntity.setName(poolSpaBodyName);
                poolSpaEntity.setObjectType("BODY");
                poolSpaEntity.setObjectName(poolSpaBodyObjects);
                bodyEntities.add(poolSpaEntity);
                 isPoolSpaEntityAdded = true;

            }
            for(Entity bodyEntity:bodyEntities){
                bodyNames.add(bodyEntity.getName());
                bodyObjects.add(bodyEntity.getObjectName());
            }


          // The listener below does nothing, so the selected body is not recorded.
          bodySpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, bodyNames));
        bodySpinner.setSelection(0);

        bodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Address
        addresses = new ArrayList<String>();
        // Builds entries "1" through "16". The listener turns position 0 into address 1 and
        // position 15 into address 16.
        for (int i = 1; i < 17; i++) {
            addresses.add(String.valueOf(i));
        }
        addressSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, addresses));
        addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                currentAddress = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Cooling
        coolingContainer.setOnClickListener(view -> {
            // The whole row drives the state; the checkbox only displays it.
            coolingEnabled = !coolingEnabled;
            coolingCheckbox.setChecked(coolingEnabled);
        });

        tempController1.setOnValueChangedListener((id, value) -> currentTemp1 = value);
        tempController2.setOnValueChangedListener((id, value) -> currentTemp2 = value);
    }

    /**
     * Starts from six candidate types and removes those blocked by heaters on this body. Subtypes
     * fall into groups: HTPMP, ULTRA and HYBRID block each other, and GENERIC, MASTER and MAX
     * block each other. SOLAR blocks only itself. For example, an ULTRA heater on the body leaves
     * SOLAR, GENERIC, MASTER and MAX. Removing a type that is absent does nothing.
     */
    private List<String> getAvailableHeaterList(Entity bodyEntity) {

        List<Entity> currentHeaters = getDB().getAllHeatersWithDetail();
        List<String> heaterTypes = new ArrayList<String>();
        heaterTypes.add("HTPMP");
        heaterTypes.add("SOLAR");
        heaterTypes.add("GENERIC");
        heaterTypes.add("ULTRA");
        heaterTypes.add("MASTER");
        heaterTypes.add("MAX");

        for (Entity heater : currentHeaters) {
            String bd = heater.getParamString("BODY", "");
            // A BODY value containing a space matches the combined pool/spa string. A heater
            // assigned that way therefore blocks its types on every body.
            if (bd.equals(bodyEntity.getObjectName()) || bd.contains(" ")) {
                heaterTypes.remove(heater.getSubType());
                if (heater.getSubType().equals("HTPMP") ||
                        heater.getSubType().equals("ULTRA") ||
                        heater.getSubType().equals("HYBRID")) {
                    heaterTypes.remove("HTPMP");
                    heaterTypes.remove("ULTRA");
                    heaterTypes.remove("HYBRID");
                }
                if(heater.getSubType().equals("GENERIC") ||
                        heater.getSubType().equals("MASTER") ||
                        heater.getSubType().equals("MAX")){
                    heaterTypes.remove("GENERIC");
                    heaterTypes.remove("MASTER");
                    heaterTypes.remove("MAX");
                }
            }
        }

        return heaterTypes;
    }

    /**
     * Returns the union of per-body results in first-seen order, so a type is offered if any body
     * can still take it.
     */
    private List<String> getAvailableHeatersForAllBodies() {

        List<String> heaterTypes = new ArrayList<String>();
        heaterTypes.add("HTPMP");
        heaterTypes.add("SOLAR");
        heaterTypes.add("GENERIC");
        heaterTypes.add("ULTRA");
        heaterTypes.add("MASTER");
        heaterTypes.add("MAX");

        List<String> eligibleHeaters = new ArrayList<String>();
        // Bodies are read fresh from the database, so the synthetic Pool/Spa body is not part of
        // this check.
        List<Entity> bodyEntities = getDB().getAllBodies();


        for (Entity body:bodyEntities){
            List<String> notContainingHeaters = getAvailableHeaterList(body);
            for(String heater:notContainingHeaters){
                if(!eligibleHeaters.contains(heater)){
                    eligibleHeaters.add(heater);
                }
            }

        }

        return eligibleHeaters;
    }

}
