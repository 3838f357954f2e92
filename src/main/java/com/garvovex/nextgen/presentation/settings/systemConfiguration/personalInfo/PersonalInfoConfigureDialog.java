/*
 * Shows a dialog for entering the system entity's property name and its owner's name, phone and
 * email, and sends them to BackgroundService on Save. newInstance adds the dialog to the
 * activity's fragment manager and, when an entity is given, passes it in the arguments.
 * setupBundleData then fills the fields from that entity. The Save handler is attached in onResume
 * and checks that all four fields are filled. It then either updates the given entity and requests
 * its params again, or creates a new SYSTEM entity, and then dismisses the dialog.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.personalInfo;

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
import android.widget.Button;
import android.widget.EditText;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.PersonalInfoMapper;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.Utilities;

import java.util.HashMap;

public class PersonalInfoConfigureDialog extends DialogFragment {

  /**
   * Argument key for the serialized entity. It is absent when the dialog is opened to create a new
   * entity.
   */
  private static final String EXTRA_PERSONAL_INFO = "extra_personal_info";

  private EditText name;
  private EditText ownerName;
  private EditText ownerPhone;
  private EditText ownerEmail;
  private Entity personalInfo;

  public static PersonalInfoConfigureDialog newInstance(FragmentActivity activity) {
    return newInstance(activity, null);
  }

  /**
   * Commits with commitAllowingStateLoss, so adding the dialog does not throw when the activity's
   * state is already saved. Returns null only when there is no fragment manager, and sets
   * arguments only for a non-null entity.
   */
  public static PersonalInfoConfigureDialog newInstance(FragmentActivity activity, Entity personalInfo) {
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    if (fragmentManager == null) {
      return null;
    }

    PersonalInfoConfigureDialog fragment = new PersonalInfoConfigureDialog();
    if (personalInfo != null) {
      Bundle args = new Bundle();
      args.putSerializable(EXTRA_PERSONAL_INFO, personalInfo);
      fragment.setArguments(args);
    }
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(fragment, "personalInfoConfigDialog");
    transaction.commitAllowingStateLoss();
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyCustomDialog);
    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_configure_personal_info, null);

    name  = view.findViewById(R.id.name);
    ownerName = view.findViewById(R.id.owner_name);
    ownerName = view.findViewById(R.id.owner_name);
    ownerPhone = view.findViewById(R.id.owner_phone);
    ownerEmail = view.findViewById(R.id.owner_email);

    // The positive button gets no listener here. setupDialogButtons replaces its click handling
    // later, so a failed check leaves the dialog open instead of the default dismiss on click.
    return new AlertDialog.Builder(getActivity())
        .setPositiveButton("Save", null)
        .setNegativeButton("Cancel", (dialog, which) -> {
          dismiss();
        })
        .setView(view)
        .create();
  }

  /**
   * Sends the new entity to BackgroundService as a CREATEOBJECT command message.
   */
  private void createPersonalInfo() {
    // create a new SYSTEM entity from the entered values
    personalInfo = new Entity();
    personalInfo.setObjectType("SYSTEM");
    updateEntityParams(personalInfo);
    ObjectListMessage<Entity> goodWeatherEnabledMessage = new ObjectListMessage<>();
    goodWeatherEnabledMessage.setCommand("CREATEOBJECT");
    goodWeatherEnabledMessage.getObjectList().add(personalInfo);

    Intent enablePoolIntent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
    enablePoolIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
    enablePoolIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", goodWeatherEnabledMessage);
    getContext().startService(enablePoolIntent);
  }

  /**
   * Builds a separate entity holding only the object name and the four params, and sends it under
   * SEND_PARAM_UPDATE in the PARAM_LIST extra.
   */
  private void updatePersonalInfo() {
    Entity entity = new Entity(personalInfo.getObjectName());
    updateEntityParams(entity);

    ObjectListMessage<Entity> paramList = new ObjectListMessage<>();
    paramList.setCommand("SETPARAMLIST");
    paramList.getObjectList().add(entity);

    Intent paramListIntent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
    paramListIntent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
    paramListIntent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", paramList);
    getContext().startService(paramListIntent);
  }

  private void updateEntityParams(Entity entity) {
    entity.setParam("PROPNAME", name.getText().toString());
    entity.setParam("NAME", ownerName.getText().toString());
    entity.setParam("PHONE", ownerPhone.getText().toString());
    entity.setParam("EMAIL", ownerEmail.getText().toString());
  }

  /**
   * Requests the entity's params again after an update; it is called only when personalInfo is
   * non-null.
   */
  private void requestParams() {
    ObjectListMessage<RequestObject> requestMessage = PersonalInfoMapper.createRequestParamMessage(personalInfo.getObjectName());
    Intent intent = new Intent(getActivity(), BackgroundService.class);
    intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", requestMessage);
    intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
    getActivity().startService(intent);
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs after onCreateDialog has found the fields, so they exist and can be filled.
    setupBundleData();
  }

  @Override
  public void onResume() {
    super.onResume();

    Utilities.setDialogWidth(getActivity(), getDialog(), .85f);

    // Done on resume because AlertDialog buttons exist only once the dialog has been shown.
    setupDialogButtons();
  }

  private void setupDialogButtons() {
    Button btnAdd = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    btnAdd.setOnClickListener((v) -> {
      // Validation stops at the first field whose trimmed text is empty, focusing it and setting
      // the required-field error, and the dialog stays open.
      if (TextUtils.isEmpty(name.getText().toString().trim())) {
        name.requestFocus();
        name.setError(getString(R.string.login_error_field_required));
        return;
      }
      if (TextUtils.isEmpty(ownerName.getText().toString().trim())) {
        ownerName.requestFocus();
        ownerName.setError(getString(R.string.login_error_field_required));
        return;
      }
      if (TextUtils.isEmpty(ownerPhone.getText().toString().trim())) {
        ownerPhone.requestFocus();
        ownerPhone.setError(getString(R.string.login_error_field_required));
        return;
      }
      if (TextUtils.isEmpty(ownerEmail.getText().toString().trim())) {
        ownerEmail.requestFocus();
        ownerEmail.setError(getString(R.string.login_error_field_required));
        return;
      }

      // An entity from the arguments means update; without one, a new entity is created.
      if (personalInfo != null) {
        updatePersonalInfo();
        requestParams();
      }
      else {
        createPersonalInfo();
      }

      // The dialog is dismissed only after a save has been sent.
      dismiss();

    });
  }

  private void setupBundleData() {
    Bundle bundle = getArguments();
    // Without the argument, the fields stay empty and personalInfo stays null, so Save creates a
    // new entity.
    if (bundle == null || !bundle.containsKey(EXTRA_PERSONAL_INFO)) {
      return;
    }

    this.personalInfo = (Entity) bundle.getSerializable(EXTRA_PERSONAL_INFO);

    if (personalInfo != null) {
      HashMap<String, String> paramList = PersonalInfoMapper.getParams(personalInfo);
      name.setText(paramList.get("PROPNAME"));
      ownerName.setText(paramList.get("NAME"));
      ownerPhone.setText(paramList.get("PHONE"));
      ownerEmail.setText(paramList.get("EMAIL"));
    }


  }
}
