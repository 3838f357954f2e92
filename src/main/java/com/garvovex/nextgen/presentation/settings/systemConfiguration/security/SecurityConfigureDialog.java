/*
 * Runs a dialog that takes a four-digit PIN and two enable flags, and either edits an existing
 * security entity or creates a new "PERMIT" entity. newInstance adds the fragment itself.
 * onCreateDialog inflates the layout and binds the views. onActivityCreated fills the fields from
 * the passed entity and from the local "U0000" entity. onResume installs the Save handler, which
 * validates the PIN and then hands messages to BackgroundService through startService intents. The
 * security field decides the path: null means create, non-null means update and then re-request
 * the params.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.SecurityMapper;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.Utilities;

import java.util.Collections;

public class SecurityConfigureDialog extends DialogFragment {
    /**
     * Key under which newInstance stores the entity and setupBundleData reads it back.
     */
    private static final String EXTRA_ENTITY = "extra_entity";

    EditText pin;
    EditText confirm_pin;
    CheckBox securityCheckbox;
    CheckBox gSecurityCheckbox;
    /**
     * Toggle states kept in step with the two checkboxes; the container click handlers flip them.
     */
    private boolean showAsSecurity;
    private boolean showAsGSecurity;
    /**
     * Null means create mode; it is set from the arguments, or by createSecurity when saving a new
     * object.
     */
    private Entity security;

    public static SecurityConfigureDialog newInstance(FragmentActivity context) {
        return newInstance(context, null);
    }


    /**
     * Commits its own fragment transaction, so callers never call show(). commitAllowingStateLoss
     * lets this run even after the activity saved its state. With a null entity no arguments are
     * set, so setupBundleData leaves security null and Save takes the create path.
     */
    public static SecurityConfigureDialog newInstance(FragmentActivity context, Entity securityEntity) {
        FragmentManager fm = context.getSupportFragmentManager();
        if (fm == null) return null;

        SecurityConfigureDialog diag = new SecurityConfigureDialog();
        if (securityEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_ENTITY, securityEntity);
            diag.setArguments(bundle);
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(diag, "locationConfigDialog");
        ft.commitAllowingStateLoss();
        return diag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is applied while the dialog is being built, before the AlertDialog is created
        // below.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyCustomDialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogContent = inflater.inflate(R.layout.dialog_configure_security, null);
        ButterKnife.bind(this, dialogContent);

        // The positive button gets a null listener because AlertDialog would otherwise dismiss on
        // every click; setupDialogButtons replaces it so that failed validation keeps the dialog
        // open.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", (dialog, which) -> dismiss())
                .setView(dialogContent);
        return builder.create();
    }

    /**
     * Flips the field first and then sets the checkbox from it, so the two never drift apart; it
     * is called from the binding's click listener on the surrounding container.
     */
    void dtsClickSecurity() {
        showAsSecurity = !showAsSecurity;
        securityCheckbox.setChecked(showAsSecurity);
    }

    void dtsClickGSecurity() {
        showAsGSecurity = !showAsGSecurity;
        gSecurityCheckbox.setChecked(showAsGSecurity);
    }

    /**
     * Writes two entities in turn, each saved to the local database and then sent as a
     * SETPARAMLIST message. The first, "U0000", carries only ENABLE from updateEntityParamsS. The
     * second uses the object name of security and carries ENABLE and PASSWRD. Needs security to be
     * non-null.
     */
    private void updateSecurity() {

        Entity entity = new Entity("U0000");
        updateEntityParamsS(entity);
        NextGenDB db = getDb();
        db.saveEntities(Collections.singletonList(entity));
        //Update remote service
        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList()
                .add(entity);

        // Call Background service
        Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", objectListMessage);
        getContext().startService(intent);


        // A fresh Entity that has only the object name, rather than security itself, so the
        // message carries just the two params set below.
        entity = new Entity(security.getObjectName());
        updateEntityParamsGS(entity);
        db = getDb();
        db.saveEntities(Collections.singletonList(entity));
        //Update remote service
        objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList()
                .add(entity);

        // Call Background service
        intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", objectListMessage);
        getContext().startService(intent);
    }

    private void updateEntityParamsGS(Entity entity) {
        entity.setParam("ENABLE", securityCheckbox.isChecked());
        entity.setParam("PASSWRD",  pin.getText().toString().trim());
    }
    private void updateEntityParamsS(Entity entity) {
        entity.setParam("ENABLE", gSecurityCheckbox.isChecked());
    }

    /**
     * Asks the remote side for the object's current params right after the update, using the
     * message built by SecurityMapper.
     */
    private void requestParams() {

        ObjectListMessage<RequestObject> message = SecurityMapper.createRequestParamMessage(security.getObjectName());
        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        getActivity().startService(intent);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupBundleData();
    }


    @Override
    public void onResume() {
        super.onResume();

        Utilities.setDialogWidth(getActivity(), getDialog(), 0.85f);
        setupDialogButtons();
    }

    /**
     * An AlertDialog's buttons exist only once the dialog is shown, so this runs from onResume;
     * each resume installs the same listener again.
     */
    private void setupDialogButtons() {
        AlertDialog dialog = (AlertDialog) getDialog();
        Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

        okButton.setOnClickListener(v -> {

            // Checks run in order: empty PIN, empty confirmation, length of each, then a match.
            // Input is trimmed first, so " 1234 " counts as four digits. For example "123" fails
            // the length check on pin, while "1234" against "1243" puts the error on confirm_pin.
            String pinString = pin.getText().toString().trim();
            String confirmPinString = confirm_pin.getText().toString().trim();

            if (TextUtils.isEmpty(pinString)) {
                pin.requestFocus();
                pin.setError(getString(R.string.login_error_field_required));
                return;
            }
            if (TextUtils.isEmpty(confirmPinString)) {
                confirm_pin.requestFocus();
                confirm_pin.setError(getString(R.string.login_error_field_required));
                return;
            }
            if (pinString.length() != 4) {
                pin.requestFocus();
                pin.setError(getString(R.string.err_pin_length));
                return;
            }
            if (confirmPinString.length() != 4) {
                confirm_pin.requestFocus();
                confirm_pin.setError(getString(R.string.err_pin_length));
                return;
            }
            if (!pinString.equals(confirmPinString)) {
                confirm_pin.requestFocus();
                confirm_pin.setError(getString(R.string.err_confirm_pin));
                return;
            }
            // Only a fully valid PIN gets here; the dialog is dismissed after either path has sent
            // its intents.
            if (security != null) {
                updateSecurity();
                requestParams();
            } else {
                createSecurity();
            }

            dismiss();
        });
    }

    /**
     * Builds the new object with no name, with only the type, ENABLE and PASSWRD set, and sends it
     * as CREATEOBJECT through the command-message action. Nothing is saved locally here, unlike
     * updateSecurity.
     */
    private void createSecurity() {
        security = new Entity();
        security.setObjectType("PERMIT");
        updateEntityParamsGS(security);
        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("CREATEOBJECT");
        message.getObjectList().add(security);

        Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        getContext().startService(intent);

    }

    /**
     * Runs in onActivityCreated, after onCreateDialog has bound the views, so pin and the
     * checkboxes are already set. If the key is present but holds null, it shows a toast and
     * dismisses.
     */
    private void setupBundleData() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_ENTITY)) {
                security = (Entity) bundle.getSerializable(EXTRA_ENTITY);

                if (security == null) {
                    Toast.makeText(getContext(), "Error opening security", Toast.LENGTH_SHORT).show();
                    dismiss();
                    return;
                }
                NextGenDB db = ((NextGenApplication) getActivity().getApplicationContext()).getDB();
                // The second checkbox takes its state from the local "U0000" entity, not from the
                // passed entity.
                Entity sec = db.getEntity("U0000");
                pin.setText(security.getParamString("PASSWRD"));
                confirm_pin.setText(security.getParamString("PASSWRD"));
                showAsSecurity = security.getParamBool("ENABLE");
                securityCheckbox.setChecked(showAsSecurity);
                showAsGSecurity = sec.getParamBool("ENABLE");
                gSecurityCheckbox.setChecked(showAsGSecurity);
            }
        }
    }

    /**
     * Reads the database from the Application object of the hosting activity.
     */
    private NextGenDB getDb() {
        return ((NextGenApplication) getActivity().getApplication()).getDB();
    }
}
