/*
 * Edits the system entity's property name and its owner's name, phone and email in a fragment that
 * saves on its own. On creation it sends GETPARAMLIST to BackgroundService, and setupData fills
 * the four fields from the stored system entity, recording each value as a baseline. When a field
 * loses focus, hasSettingsChanged compares every field to its baseline. On any change a save is
 * scheduled 3000 ms later, and each new change restarts that delay. The save validates the fields,
 * then either sends a param update for the existing entity followed by a fresh param request, or
 * sends CREATEOBJECT for a new one.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.personalInfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.PersonalInfoMapper;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseGeneralSettingsConfigurationFragment;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.HashMap;

public class PersonalInfoConfigurationFragment extends BaseGeneralSettingsConfigurationFragment {

  private EditText name;
  /**
   * Baselines hold the last text seen in each field. setupData sets them and hasSettingsChanged
   * moves them forward.
   */
  private String nameString;
  private EditText ownerName;
  private EditText ownerPhone;
  private EditText ownerEmail;
  private String ownerNameString;
  private String ownerPhoneString;
  private String ownerEmailString;
  /**
   * Decides the save path. When null, a new SYSTEM entity is created; otherwise its object name is
   * used to update the entity and request its params again.
   */
  private Entity personalInfo;

  public static PersonalInfoConfigurationFragment newInstance() {
    return new PersonalInfoConfigurationFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Asks the service for params before the view exists; the fields are still filled from the
    // database in onCreateView.
    requestParamList();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    View view = inflater.inflate(R.layout.fragment_configure_personal_info, container, false);

    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    name  = view.findViewById(R.id.name);
    ownerName = view.findViewById(R.id.owner_name);
    ownerPhone = view.findViewById(R.id.owner_phone);
    ownerEmail = view.findViewById(R.id.owner_email);

    // The fields are filled and their baselines recorded before the focus listeners are attached.
    setupData();
    initSaves();

    return view;

  }

  private void initSaves() {
    name.setOnFocusChangeListener(new MyFocusChanged());
    ownerName.setOnFocusChangeListener(new MyFocusChanged());
    ownerPhone.setOnFocusChangeListener(new MyFocusChanged());
    ownerEmail.setOnFocusChangeListener(new MyFocusChanged());
  }

  /**
   * Each of the four checks runs even after one has found a change, so every baseline moves to the
   * current text. A second call with no edits in between returns false. For example, changing the
   * name from A to B returns true and sets nameString to B.
   */
  private boolean hasSettingsChanged() {

    boolean hasChanged = false;

    String nameText = name.getText().toString();
    if (!nameText.equals(nameString)) {
      nameString = nameText;
      hasChanged = true;
    }
    String emailText = ownerEmail.getText().toString();
    if (!emailText.equals(ownerEmailString)) {
      ownerEmailString = emailText;
      hasChanged = true;
    }
    String ownerNameText = ownerName.getText().toString();
    if (!ownerNameText.equals(ownerNameString)) {
      ownerNameString = ownerNameText;
      hasChanged = true;
    }
    String ownerPhoneText = ownerPhone.getText().toString();
    if (!ownerPhoneText.equals(ownerPhoneString)) {
      ownerPhoneString = ownerPhoneText;
      hasChanged = true;
    }
    return hasChanged;
  }

  @Override
  public void setupData() {
    personalInfo = getDB().getSystem();

    HashMap<String, String> paramList = PersonalInfoMapper.getParams(personalInfo);
    name.setText(paramList.get("PROPNAME"));
    // The baseline is read back from the field, so it matches exactly the text that later
    // comparisons will see.
    nameString = name.getText().toString();
    ownerName.setText(paramList.get("NAME"));
    ownerNameString = ownerName.getText().toString();
    ownerPhone.setText(paramList.get("PHONE"));
    ownerPhoneString = ownerPhone.getText().toString();
    ownerEmail.setText(paramList.get("EMAIL"));
    ownerEmailString = ownerEmail.getText().toString();
  }

  @Override
  public void refreshData() {
    requestParamList();
  }

  private void requestParamList() {
    ObjectListMessage<RequestObject> requestObjectObjectListMessage = new ObjectListMessage<>();
    requestObjectObjectListMessage.setCommand("GETPARAMLIST");
    requestObjectObjectListMessage.addToObjectList(RequestObject.buildRequestPreferences());

    Intent commandIntent = new Intent(getParentActivity(), BackgroundService.class);
    commandIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", requestObjectObjectListMessage);
    commandIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
    startService(commandIntent);

  }

  /**
   * Keeping the new entity in personalInfo makes later saves take the update path. The message
   * goes to BackgroundService as a CREATEOBJECT command.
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

  private void updatePersonalInfo() {
    // Sends a separate entity that carries only the object name and the four params. It goes under
    // the SEND_PARAM_UPDATE action with the list in the PARAM_LIST extra, not as a command
    // message.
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

  /**
   * Copies the untrimmed field text into the same four param keys that setupData and the list
   * adapter read.
   */
  private void updateEntityParams(Entity entity) {
    entity.setParam("PROPNAME", name.getText().toString());
    entity.setParam("NAME", ownerName.getText().toString());
    entity.setParam("PHONE", ownerPhone.getText().toString());
    entity.setParam("EMAIL", ownerEmail.getText().toString());
  }

  /**
   * Sent after an update so that the service fetches the entity's params again. It needs
   * personalInfo to be non-null.
   */
  private void requestParams() {
    ObjectListMessage<RequestObject> requestMessage = PersonalInfoMapper.createRequestParamMessage(personalInfo.getObjectName());
    Intent intent = new Intent(getParentActivity(), BackgroundService.class);
    intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", requestMessage);
    intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
    getParentActivity().startService(intent);
  }

  /**
   * The handler and the pending save are shared by startSaveTask, SaveRunnable and onDetach.
   * saveRunnable is non-null only while a save is waiting.
   */
  Handler handler;
  Runnable saveRunnable;

  /**
   * Debounces saves by cancelling any pending save and posting a new one 3000 ms later. For
   * example, leaving fields at 0 s and at 2 s gives a single save at 5 s.
   */
  private void startSaveTask() {
    if (handler != null && saveRunnable != null) {
      handler.removeCallbacks(saveRunnable);
    }

    handler = new Handler();
    saveRunnable = new SaveRunnable();
    handler.postDelayed(saveRunnable, 3000);
  }

  private class SaveRunnable implements Runnable {
    @Override
    public void run() {
      // Cleared before saving so that onDetach does not run this save a second time.
      saveRunnable = null;
      saveAction();
    }
  }

  private class MyFocusChanged implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (!hasFocus) {
        // focus has left
        if (hasSettingsChanged()) {
          startSaveTask();
        }
      }
    }
  }

  /**
   * Checks the fields in order and stops at the first whose trimmed text is empty, focusing it and
   * showing the required-field error. Text of only spaces counts as empty, and nothing is sent
   * until all four fields are filled.
   */
  private void saveAction() {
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

    if (personalInfo != null) {
      updatePersonalInfo();
      requestParams();
    }
    else {
      createPersonalInfo();
    }

  }
  @Override
  public void onDetach() {
    // A save still waiting when the fragment detaches is removed from the queue and run at once,
    // so the last edits are sent rather than dropped.
    if (handler != null && saveRunnable != null) {
      handler.removeCallbacks(saveRunnable);
      saveRunnable.run();
    }
    super.onDetach();
  }
}
