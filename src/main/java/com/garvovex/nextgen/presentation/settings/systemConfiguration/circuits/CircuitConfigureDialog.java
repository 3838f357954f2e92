/*
 * Runs a dialog that creates a new circuit or edits an existing one, with a name, a type spinner,
 * three toggles and an hours-and-minutes duration. newInstance adds the fragment to the activity
 * and stores the circuit in its arguments only when editing. When the activity is created, the
 * type list and controller ranges are set up first, and then any argument data is applied. The
 * toggle fields stay equal to their checkboxes. Save checks the name and then either sends a
 * CREATEOBJECT command, or saves a SETPARAMLIST update locally, sends it and requests the
 * circuit's params, each through a BackgroundService intent.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuits;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;

public class CircuitConfigureDialog extends DialogFragment {

    /**
     * Argument key for the circuit being edited; whether it is present decides between edit mode
     * and create mode.
     */
    private static final String EXTRA_ENTITY = "extra_entity";
    // Views and click handlers are wired up by CircuitConfigureDialog_ViewBinding
    EditText name;
    View featureContainer;
    View freezeContainer;
    View stopContainer;
    ParamControllerView hoursController;
    ParamControllerView minutesController;
    CheckBox featureCheckbox;
    CheckBox freezeCheckbox;
    CheckBox stopCheckbox;
    Spinner typeSpinner;

    /**
     * One flag per checkbox; every click handler flips its flag and then checks the box to match,
     * so the two never diverge.
     */
    private boolean showAsFeature;
    private boolean freezeProtection;
    private boolean dontStop;
    /**
     * Raw type code from circuitTypes of the selected spinner item; it is written both by the
     * spinner listener and from an edited circuit's subtype.
     */
    private String currentType;
    private ArrayList<String> circuitTypes;
    /**
     * The circuit being edited, or null in create mode until createCircuit assigns it; a non-null
     * value sends Save down the update path.
     */
    private Entity circuit;

    public static CircuitConfigureDialog newInstance(FragmentActivity activity) {
        return newInstance(activity, null);
    }

    /**
     * Returns null when the activity has no fragment manager. commitAllowingStateLoss lets the
     * dialog be added even after the activity saved its state, but such a transaction is not
     * restored.
     */
    public static CircuitConfigureDialog newInstance(FragmentActivity activity, Entity circuit) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return null;
        }

        CircuitConfigureDialog fragment = new CircuitConfigureDialog();
        if (circuit != null) {
            Bundle data = new Bundle();
            data.putSerializable(EXTRA_ENTITY, circuit);
            fragment.setArguments(data);
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, "circiutConfigDialog");
        ft.commitAllowingStateLoss();

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyCustomDialog);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_configure_circuit, null);
        // Fills the view fields and click handlers through CircuitConfigureDialog_ViewBinding;
        // every later method reads these fields.
        ButterKnife.bind(this, rootView);

        // The positive button's listener is set in onResume so that it can keep the dialog open
        return new AlertDialog.Builder(getActivity())
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", (dialog, which) -> dismiss())
                .setView(rootView)
                .create();
    }

    void dontStopClick() {
        dontStop = !dontStop;
        stopCheckbox.setChecked(dontStop);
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
     * Builds a new Entity that holds only the edited params under the circuit's object name,
     * rather than changing circuit. It stores that entity in the local database and sends it to
     * BackgroundService as a SETPARAMLIST message.
     */
    private void updateCircuit() {
        Entity item = new Entity(circuit.getObjectName());
        updateEntityParams(item);

        getDb().saveEntities(Collections.singletonList(item));

        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(item);

        Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);
        getContext().startService(intent);
    }

    /**
     * Shared by the create and update paths, so both send the same param keys.
     */
    private void updateEntityParams(Entity item) {
        item.setParam("SNAME", name.getText().toString());
        item.setParam("SUBTYP", currentType);
        item.setParam("FREEZE", freezeProtection);
        item.setParam("DNTSTP", dontStop);
        item.setParam("FEATR", showAsFeature);

        // total duration in minutes
        long time = hoursController.getCurrentValue() * 60L + minutesController.getCurrentValue();
        // For example, 2 hours and 30 minutes is stored as 150.
        item.setParam("TIME", time);
    }

    /**
     * Runs after updateCircuit, so the circuit's params are requested again once the update has
     * been sent.
     */
    private void requestParams() {
        ObjectListMessage<RequestObject> requestParamsMessage = CircuitsMapper.createRequestParamMessage(circuit.getObjectName());
        Intent intent = new Intent(getActivity(), com.garvovex.nextgen.service.BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", requestParamsMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        getActivity().startService(intent);
    }

    /**
     * The order matters: setupInitialData fills circuitTypes and sets the controller ranges before
     * setupBundleData looks up the spinner index and sets the time values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupInitialData();
        setupBundleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utilities.setDialogWidth(getActivity(), getDialog(), 0.85f);
        // The positive button only exists once the AlertDialog is shown, so the listener is
        // attached here. It replaces the builder's default listener, so the dialog closes only
        // when this code calls dismiss.
        setupDialogButtons();
    }

    private void setupDialogButtons() {

        Button button = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener((v) -> {

            // An empty name marks the field with an error and returns without dismissing, so the
            // dialog stays open.
            if (TextUtils.isEmpty(name.getText().toString())) {
                name.requestFocus();
                name.setError(getString(R.string.login_error_field_required));
                return;
            }

            if (circuit != null) {
                updateCircuit();
                requestParams();
            } else {
                createCircuit();
            }


            dismiss();
        });
    }

    /**
     * Unlike updateCircuit, this does not write the new entity to the local database; it only
     * sends a CREATEOBJECT command.
     */
    private void createCircuit() {
        circuit = new Entity();
        circuit.setObjectType("CIRCUIT");
        updateEntityParams(circuit);

        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("CREATEOBJECT");
        message.getObjectList().add(circuit);

        Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        getContext().startService(intent);
    }


    /**
     * Picks the mode from whether the arguments hold the entity key.
     */
    private void setupBundleData() {
        Bundle args = getArguments();
        // In create mode the flags follow the checkboxes, which may hold restored state, and the
        // time stays 0.
        if (args == null || !args.containsKey(EXTRA_ENTITY)) {
            freezeProtection = freezeCheckbox.isChecked();
            showAsFeature = featureCheckbox.isChecked();
            dontStop = stopCheckbox.isChecked();
            return;
        }

        // If the key is present but holds no entity, the dialog shows a toast and closes.
        circuit = (Entity) args.getSerializable(EXTRA_ENTITY);
        if (circuit == null) {
            Toast.makeText(getContext(), "Error opening circuit", Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        name.setText(circuit.getName());
        currentType = circuit.getSubType();
        // The spinner is positioned by the subtype's index in circuitTypes, so the order of that
        // list decides which item is selected.
        typeSpinner.setSelection(circuitTypes.indexOf(currentType));

        // Each line sets the flag and its checkbox together, which the click handlers depend on
        // when they flip the flag.
        freezeCheckbox.setChecked(freezeProtection = circuit.getParamBool("FREEZE"));
        featureCheckbox.setChecked(showAsFeature = circuit.getParamBool("FEATR"));
        stopCheckbox.setChecked(dontStop = circuit.getParamBool("DNTSTP"));

        // Splits TIME back into hours and minutes: 150 gives 2 and 30. A missing TIME counts as 0.
        hoursController.setCurrentValue(circuit.getParamInt("TIME", 0) / 60);
        minutesController.setCurrentValue(circuit.getParamInt("TIME", 0) % 60);
    }

    /**
     * The spinner's positions index directly into circuitTypes in onItemSelected, so the adapter
     * and this list must keep the same order.
     */
    private void setupInitialData() {
        circuitTypes = new ArrayList<>();
        circuitTypes.add("GENERIC");
        circuitTypes.add("SPILL");
        circuitTypes.add("MASTER");
        circuitTypes.add("CHEM");
        circuitTypes.add("LIGHT");
        circuitTypes.add("INTELLI");
        circuitTypes.add("GLOW");
        circuitTypes.add("MAGIC2");
        circuitTypes.add("SAML");
        circuitTypes.add("DIMMER");
        circuitTypes.add("CLRCASC");
        circuitTypes.add("PHOTON");

        // The adapter holds the raw codes, but getItem returns CircuitsMapper.getSubtype of each
        // one. The spinner shows the mapped value while currentType keeps the raw code.
        typeSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, circuitTypes) {
            @Override
            public String getItem(int position) {
                return CircuitsMapper.getSubtype(super.getItem(position));
            }
        });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentType = circuitTypes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Hours run from 0 to 24 and minutes from 0 to 59; these ranges are set before
        // setupBundleData assigns current values.
        hoursController.setValues(0L, 24L);
        minutesController.setValues(0L, 59L);
    }

    /**
     * Needs the fragment to be attached, because it reaches the database through the activity's
     * application object.
     */
    private NextGenDB getDb() {
        return ((NextGenApplication) getActivity().getApplication()).getDB();
    }
}
