/*
 * Edits an existing circuit or creates a new one: its name, subtype, freeze protection, feature
 * flag, don't-stop flag and run time. onCreate binds the views, fills the type spinner and time
 * controllers with defaults, and then loads values from saved state and from the entity passed in
 * EXTRA_ENTITY. That order matters, because the loading step uses the type list and the
 * controllers. The toggle fields, not the checkboxes, hold the values that are saved and sent;
 * each click handler flips a field and then copies it to its checkbox. Saving validates the input,
 * sends either an update plus a fresh param request or a CREATEOBJECT message through
 * BackgroundService, and then closes the screen.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitFeatures;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;
import java.util.Collections;

public class CircuitFeaturesConfigureActivity extends NextGenActivity {
    public static final String EXTRA_ENTITY = "extra_entity";
    EditText name;
    TextView hours;
    TextView minutes;
    ParamControllerView hoursController;
    ParamControllerView minutesController;
    CheckBox featureCheckbox;
    CheckBox freezeCheckbox;
    CheckBox stopCheckbox;
    Spinner typeSpinner;
    /**
     * The circuit being edited, read from the intent. Null means a new circuit; createCircuit also
     * assigns it.
     */
    private Entity circuit;
    /**
     * Holds the raw subtype code from circuitTypes (GENERIC or SPILL), not the text the spinner
     * shows.
     */
    private String currentType;
    private ArrayList<String> circuitTypes;
    private boolean showAsFeature;
    private boolean freezeProtection;
    private boolean dontStop;

    /**
     * Saves only the state that the views do not hold. The entity is read again from the intent
     * when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentType", currentType);
        outState.putBoolean("showAsFeature", showAsFeature);
        outState.putBoolean("freezeProtection", freezeProtection);
        outState.putBoolean("dontStop", dontStop);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_configure_circuit);
        // Binds the view fields. It must run before setupInitialData and setupBundleData, because
        // both use those views.
        ButterKnife.bind(this);
        setupToolbar();
        setupInitialData();
        setupBundleData(savedInstanceState);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.circuit_features_configuration));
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
            validateData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops at the first failure. An empty name gets a field error, and a run time of 0 h 0 min is
     * refused unless the don't-stop box is ticked, because the time controls are disabled in that
     * case. On success the screen finishes at once, without waiting for the controller.
     */
    private void validateData() {
        if (TextUtils.isEmpty(name.getText().toString())) {
            name.requestFocus();
            name.setError(getString(R.string.login_error_field_required));
            return;
        }
        if (hoursController.getCurrentValue() == 0 && minutesController.getCurrentValue() == 0 && !stopCheckbox.isChecked()) {
            hoursController.requestFocus();
            Toast.makeText(this, "Time must be more than 0 value", Toast.LENGTH_SHORT).show();
            return;
        }
        if (circuit != null) {
            updateCircuit();
            // Asks again for this circuit's params after the update has been queued.
            requestParams();
        } else {
            createCircuit();
        }
        finish();
    }


    /**
     * Flips the flag, copies it to the checkbox and greys out the time controls, because
     * validation no longer needs a run time when the circuit does not stop.
     */
    void dontStopClick() {
        dontStop = !dontStop;
        stopCheckbox.setChecked(dontStop);
        updateControllers();
    }

    private void updateControllers() {
        updateControllerChild(hoursController);
        updateControllerChild(minutesController);
    }

    /**
     * While dontStop is set, disables every child of the controller and dims it to half opacity;
     * otherwise it enables the children and restores full opacity.
     */
    private void updateControllerChild(LinearLayout linearLayout) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            view.setEnabled(!dontStop);
            if (dontStop) {
                view.setAlpha(0.5f);
            } else {
                view.setAlpha(1);
            }
        }
    }

    void featureClick() {
        showAsFeature = !showAsFeature;
        featureCheckbox.setChecked(showAsFeature);
    }

    void freezeClick() {
        freezeProtection = !freezeProtection;
        freezeCheckbox.setChecked(freezeProtection);
    }

    /**
     * Builds a new Entity that carries only the object name and the edited params, so other params
     * are not resent. It is saved to the local database before the SETPARAMLIST message is sent
     * through the SEND_PARAM_UPDATE action.
     */
    private void updateCircuit() {
        Entity entity = new Entity(circuit.getObjectName());
        updateEntityParams(entity);
        getDB().saveEntities(Collections.singletonList(entity));

        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList().add(entity);
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", objectListMessage);
        startService(intent);
    }

    private void updateEntityParams(Entity entity) {
        entity.setParam("SNAME", name.getText().toString());
        entity.setParam("SUBTYP", currentType);
        entity.setParam("FREEZE", freezeProtection);
        entity.setParam("DNTSTP", dontStop);
        entity.setParam("FEATR", showAsFeature);
        // Time is stored in minutes: 1 h 30 min gives 1 * 60 + 30 = 90.
        entity.setParam("TIME", hoursController.getCurrentValue() * 60 + minutesController.getCurrentValue());
    }

    private void requestParams() {
        ObjectListMessage<RequestObject> message = CircuitsMapper.createRequestParamMessage(circuit.getObjectName());

        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    /**
     * A new circuit has no object name and is not written to the local database here; it goes to
     * the controller only as a CREATEOBJECT message.
     */
    private void createCircuit() {
        NextGenToast.makeText(this, "sending data...", Toast.LENGTH_LONG).show();
        NextGenToast.makeText(this, "Please update data", Toast.LENGTH_SHORT).show();
        circuit = new Entity();
        circuit.setObjectType("CIRCUIT");
        updateEntityParams(circuit);
        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("CREATEOBJECT");
        objectListMessage.getObjectList().add(circuit);
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        startService(intent);
    }

    /**
     * Saved-state values are restored first. When a circuit is being edited, the entity's own
     * values then replace them, so only the new-circuit path keeps the restored flags.
     */
    private void setupBundleData(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentType = savedInstanceState.getString("currentType");
            showAsFeature = savedInstanceState.getBoolean("showAsFeature");
            freezeProtection = savedInstanceState.getBoolean("freezeProtection");
            dontStop = savedInstanceState.getBoolean("dontStop");
        }

        circuit = (Entity) getIntent().getSerializableExtra(EXTRA_ENTITY);
        if (circuit == null) {
            // A new circuit gets an unused default name and keeps the defaults set in
            // setupInitialData.
            name.setText(getAutoGeneratedName("Feature 1"));
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            updateControllers();
        } else {
            name.setText(circuit.getName());
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            currentType = circuit.getSubType();
            // indexOf returns -1 when the stored subtype is neither of the two codes in
            // circuitTypes.
            typeSpinner.setSelection(circuitTypes.indexOf(currentType));
            this.freezeProtection = circuit.getParamBool("FREEZE");
            freezeCheckbox.setChecked(freezeProtection);
            this.showAsFeature = circuit.getParamBool("FEATR");
            featureCheckbox.setChecked(showAsFeature);
            this.dontStop = circuit.getParamBool("DNTSTP");
            stopCheckbox.setChecked(dontStop);
            // Splits the stored minutes back into the two controllers: a TIME of 90 gives 90 / 60
            // = 1 hour and 90 % 60 = 30 minutes.
            hoursController.setCurrentValue(circuit.getParamInt("TIME", 1) / 60);
            minutesController.setCurrentValue(circuit.getParamInt("TIME", 0) % 60);
            updateControllers();
        }
    }

    // Replaces the last character of the name with a number until the name is unused
    private String getAutoGeneratedName(String initialName) {
        // If Feature 1 is taken, the loop first retries Feature 1 (index 1), then Feature 2, and
        // so on; index 10 gives Feature 10, because only the last character is dropped. Later
        // matches in the outer loop leave result unchanged, because it is already unused. If the
        // initial name is unused, it is returned as it is.
        String result = initialName;

        for (Entity circuit : getDB().getAllCircuits()) {
            if (circuit.getParam("SNAME").equals(initialName)) {
                int index = 0;
                while (doesNameExist(result)) {
                    index++;
                    result = initialName.substring(0, initialName.length() - 1) + Integer.toString(index);
                }
            }
        }

        return result;

    }

    /**
     * Scans every circuit in the database by SNAME. getAutoGeneratedName calls it once per
     * candidate name, and each call rereads every circuit.
     */
    private boolean doesNameExist(String name) {
        for (Entity circuit : getDB().getAllCircuits()) {
            if (circuit.getParam("SNAME").equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void setupInitialData() {
        // Positions in this list match the spinner's positions. The adapter shows a display name
        // for each code, while the listener stores the raw code.
        circuitTypes = new ArrayList<>();
        circuitTypes.add("GENERIC");
        circuitTypes.add("SPILL");

        typeSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, circuitTypes) {
            @Override
            public String getItem(final int position) {
                return CircuitsMapper.getSubtype(super.getItem(position));
            }
        });
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                currentType = circuitTypes.get(position);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
        // Defaults for a new circuit are 12 h 0 min, which is a TIME of 720. Hours run from 0 to
        // 24 and minutes from 0 to 59.
        hoursController.setValues(0, 24);
        hoursController.setCurrentValue(12);

        minutesController.setValues(0, 59);
        minutesController.setCurrentValue(0);
    }
}
