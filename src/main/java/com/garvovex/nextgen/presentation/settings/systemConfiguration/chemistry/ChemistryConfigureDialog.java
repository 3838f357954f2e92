/*
 * Dialog that creates a new chemistry object or edits an existing one. newInstance adds the
 * fragment by a transaction, putting the entity into the arguments when editing. onActivityCreated
 * fills the spinners and control defaults, then copies the stored params (read through
 * ChemistryMapper) into the controls. Save either sends CREATEOBJECT as a command message, or
 * sends SETPARAMLIST as a param update followed by a request for fresh params, then dismisses. The
 * fields currentType, currentChannel and superChlorEnabled are kept current by listeners and read
 * by updateEntityParams when saving.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.chemistry;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.ChemistryMapper;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChemistryConfigureDialog extends DialogFragment{
    /**
     * Argument key for the entity being edited. Its presence puts the dialog in edit mode.
     */
    private static final String EXTRA_CHEMISTRY = "extra_chemistry";

    private EditText name;

    private View output1;
    private View output2;
    private View outputLabel;
    private View superChlorContainer;
    private View timeoutContainer;

    private TextView output1Body;
    private TextView output2Body;

    private ParamControllerView outputController1;
    private ParamControllerView outputController2;
    private ParamControllerView timeoutController;

    private CheckBox superChlorCheckbox;

    /**
     * This flag holds the state; the checkbox only mirrors it. Clicking the container flips both.
     */
    private boolean superChlorEnabled;

    private Spinner typeSpinner;
    private Spinner bodySpinner;
    private Spinner channelSpinner;

    /**
     * Null means the dialog is creating. setupBundleData sets it for editing, and createChemistry
     * also assigns it.
     */
    private Entity chemistry;

    /**
     * Kept in the same order as bodyNames, so a body spinner position indexes both lists.
     */
    private List<Entity> bodyEntities;

    private ArrayList<String> chemistryTypes;

    private String currentType;
    private ArrayList<String> bodyNames;
    private ArrayList<String> channels;
    /**
     * Channel number 1 to 16, which is one more than the channel spinner position. It stays 0
     * until a channel is reported or loaded.
     */
    private int currentChannel;


    /**
     * Opens the dialog for creating a new object.
     */
    public static ChemistryConfigureDialog newInstance(FragmentActivity activity){
        return newInstance(activity, null);
    }

    /**
     * Adds the fragment itself rather than calling show(). commitAllowingStateLoss lets the commit
     * go ahead even after the activity state was saved. Returns null when there is no fragment
     * manager.
     */
    public static ChemistryConfigureDialog newInstance(FragmentActivity activity, Entity entity){
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null){
            return null;
        }
        ChemistryConfigureDialog dialog = new ChemistryConfigureDialog();
        if (entity != null){
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_CHEMISTRY, entity);
            dialog.setArguments(args);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(dialog, "chemistryConfigDialog");
        transaction.commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyCustomDialog);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_configure_chemistry, null);

        name = (EditText) view.findViewById(R.id.name);
        output1 = view.findViewById(R.id.output1);
        output2 = view.findViewById(R.id.output2);
        outputLabel = view.findViewById(R.id.output_label);
        superChlorContainer = view.findViewById(R.id.chlor_container);
        timeoutContainer = view.findViewById(R.id.timeout_container);
        output1Body = (TextView) view.findViewById(R.id.output1_body);
        output2Body = (TextView) view.findViewById(R.id.output2_body);
        outputController1 = (ParamControllerView) view.findViewById(R.id.output_controller1);
        outputController2 = (ParamControllerView) view.findViewById(R.id.output_controller2);
        timeoutController = (ParamControllerView) view.findViewById(R.id.timeout);
        superChlorCheckbox = (CheckBox) view.findViewById(R.id.chlor_checkbox);
        typeSpinner = (Spinner) view.findViewById(R.id.type_spinner);
        bodySpinner = (Spinner) view.findViewById(R.id.body_spinner);
        channelSpinner = (Spinner) view.findViewById(R.id.channel_spinner);

        // Save gets a null listener here, and setupDialogButtons installs its own click handler
        // later. That handler can keep the dialog open when validation fails.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setPositiveButton("Save", null)
                .setNegativeButton("Cancel", (dialogInterface, i)
                        -> dismiss()).setView(view)
                .create();
        return dialog;
    }

    /**
     * Sends every parameter read from the controls with object type CHEM. The new object name is
     * not set here.
     */
    private void createChemistry(){
        chemistry = new Entity();
        chemistry.setObjectType("CHEM");
        updateEntityParams(chemistry);

        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("CREATEOBJECT");
        objectListMessage.getObjectList().add(chemistry);
        Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        getContext().startService(intent);
    }

    /**
     * The new entity carries only the existing object name plus the parameters read from the
     * controls. It goes out under a different action and extra key than create.
     */
    private void updateChemistry(){
        Entity updatedEntity = new Entity(chemistry.getObjectName());
        updateEntityParams(updatedEntity);
        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList().add(updatedEntity);
        Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", objectListMessage);
        getContext().startService(intent);
    }

    private void updateEntityParams(Entity entity){
        entity.setParam("SNAME", name.getText().toString());
        entity.setParam("SUBTYP", currentType);
        // Position indexes bodyEntities directly because bodyNames was built in the same order.
        // BODY is left out when no body is selected.
        int bodyIndex = bodySpinner.getSelectedItemPosition();
        if (bodyIndex >= 0 && bodyIndex < bodyEntities.size()){
            entity.setParam("BODY", bodyEntities.get(bodyIndex).getObjectName());
        }
        entity.setParam("COMUART", String.valueOf(currentChannel));

        // An ICHEM sends only name, subtype, body and channel. ICHLOR adds the outputs, the super
        // chlorination flag and the timeout, for example 24 hours sent as 86400.
        switch (currentType) {
            case "ICHEM":
                break;
            case "ICHLOR":
                // Timeout is edited in hours and sent in seconds
                entity.setParam("TIMOUT", timeoutController.getCurrentValue() * 3600L);
                entity.setParam("SUPER", superChlorEnabled ? "ON" : "OFF");
                entity.setParam("PRIM", outputController1.getCurrentValue());
                entity.setParam("SEC", outputController2.getCurrentValue());
                break;
        }
    }

    /**
     * Asks the device for the object's params again, so the stored copy reflects the update.
     */
    private void requestParams(){
        ObjectListMessage requestObject = ChemistryMapper.createRequestParamMessage(chemistry.getObjectName());
        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", requestObject);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        getActivity().startService(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupInitialData must run first. setupBundleData indexes chemistryTypes and bodyNames,
        // and overwrites the control defaults with stored values.
        setupInitialData();
        setupBundleData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The dialog has been shown by onResume, so getButton now returns the real button. The
        // handler is replaced on every resume.
        Utilities.setDialogWidth(getActivity(), getDialog(), 0.85f);

        setupDialogButtons();
    }

    private void setupDialogButtons(){
        AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {
            // A name is required only when creating. An edit may be saved with a blank name.
            if (chemistry == null && TextUtils.isEmpty(name.getText().toString())){
                name.requestFocus();
                name.setError(getString(R.string.login_error_field_required));
                return;
            }
            if (chemistry != null){
                updateChemistry();
                requestParams();
            }else{
                createChemistry();
            }
            dismiss();
        });
    }

    private void setupBundleData(){
        Bundle args = getArguments();
        if (args == null || !args.containsKey(EXTRA_CHEMISTRY)){
            return;
        }
        chemistry = (Entity) args.getSerializable(EXTRA_CHEMISTRY);
        if (chemistry == null){
            return;
        }
        HashMap<String, String> params = ChemistryMapper.getParams(chemistry, getDb());
        // The stored SUBTYP replaces the default ICHEM before the spinner is moved.
        currentType = params.get("SUBTYP");
        typeSpinner.setSelection(chemistryTypes.indexOf(currentType));
        bodySpinner.setSelection(bodyNames.indexOf(params.get("BODY")));
        name.setText(chemistry.getName());
        // The first output shows the name of the selected body.
        output1Body.setText(bodyNames.get(bodyNames.indexOf(params.get("BODY"))));
        if (params.containsKey("SHARE")){
            output2Body.setText(params.get("SHARE"));
        }
        if (params.containsKey("PRIM")){
            outputController1.setCurrentValue(Integer.parseInt(params.get("PRIM")));
        }
        if (params.containsKey("SEC")){
            outputController2.setCurrentValue(Integer.parseInt(params.get("SEC")));
        }
        if (params.containsKey("TIMOUT")){
            // Stored seconds become whole hours by integer division, for example 90000 gives 25.
            timeoutController.setCurrentValue(Integer.parseInt(params.get("TIMOUT"))/3600);
        }
        if (params.containsKey("COMUART")){
            currentChannel = Integer.parseInt(params.get("COMUART"));
            // Channel c sits at spinner position c - 1, so channel 3 selects position 2.
            channelSpinner.setSelection(currentChannel - 1);
        }
        // Only a stored value of ON enables this. Saving writes ON or OFF.
        superChlorEnabled = "ON".equals(params.get("SUPER"));
        superChlorCheckbox.setChecked(superChlorEnabled);
        // Applies the field visibility for the loaded subtype.
        updateView();
    }

    private void setupInitialData() {
        chemistryTypes = new ArrayList<>();
        chemistryTypes.add("ICHEM");
        chemistryTypes.add("ICHLOR");

        typeSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout
                .simple_spinner_dropdown_item, chemistryTypes){
            @Override
            public String getItem(int position) {
                return ChemistryMapper.getSubtypeString(super.getItem(position));
            }
        });

        // ICHEM is at position 0 and is the default for a new object.
        typeSpinner.setSelection(chemistryTypes.indexOf("ICHEM"));
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentType = chemistryTypes.get(position);
                // Changing the type immediately shows or hides the ICHLOR-only fields.
                updateView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bodyEntities = getDb().getAllBodies();
        bodyNames = new ArrayList<>();
        for (Entity body : bodyEntities){
            bodyNames.add(body.getName());
        }
        bodySpinner.setAdapter(new ArrayAdapter(getContext(), android.R.layout
                .simple_spinner_dropdown_item, bodyNames));

        channels = new ArrayList<>();
        // Builds the labels "1" to "16". The loop stops before 17.
        for (int i = 1; i < 17; i++){
            channels.add(String.valueOf(i));
        }
        channelSpinner.setAdapter(new ArrayAdapter(getContext(), android.R.layout
                .simple_spinner_dropdown_item, channels));
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to channel 1.
                currentChannel = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        superChlorContainer.setOnClickListener(view -> {
            superChlorEnabled = !superChlorEnabled;
            superChlorCheckbox.setChecked(superChlorEnabled);
        });

        // Defaults for a new object are output one at 50 of 100, output two at 20 of 20, and a
        // timeout of 24 of 96 hours. Edit mode overwrites these.
        outputController1.setCurrentValue(50);
        outputController1.setMaxValue(100);


        outputController2.setCurrentValue(20);
        outputController2.setMaxValue(20);

        timeoutController.setCurrentValue(24);
        timeoutController.setMaxValue(96);

    }

    /**
     * ICHEM hides body, channel, outputs, super chlorination and timeout. ICHLOR, and any other
     * value through default, shows them.
     */
    private void updateView(){
        switch (currentType) {
            case "ICHEM":

                bodySpinner.setVisibility(View.GONE);
                channelSpinner.setVisibility(View.GONE);
                outputLabel.setVisibility(View.GONE);
                output1.setVisibility(View.GONE);
                output2.setVisibility(View.GONE);
                superChlorContainer.setVisibility(View.GONE);
                timeoutContainer.setVisibility(View.GONE);

                break;
            case "ICHLOR":
            default:

                bodySpinner.setVisibility(View.VISIBLE);
                channelSpinner.setVisibility(View.VISIBLE);
                outputLabel.setVisibility(View.VISIBLE);
                output1.setVisibility(View.VISIBLE);
                output2.setVisibility(View.VISIBLE);
                superChlorContainer.setVisibility(View.VISIBLE);
                timeoutContainer.setVisibility(View.VISIBLE);

                break;
        }

    }

    /**
     * Reads the database from the application object, so it needs the fragment to be attached to
     * an activity.
     */
    private NextGenDB getDb(){
        return ((NextGenApplication)getActivity().getApplication()).getDB();
    }
}
