/*
 * Edits or creates a permission role: a name, a four-digit PIN and a set of access flags, each
 * shown as a checkbox. onCreate binds the views, then setupBundleData loads the entity passed in
 * the intent (or an empty one), fills the flag fields from a saved bundle or by parsing the
 * entity's SHOMNU letters, pushes them into the checkboxes and only then attaches listeners that
 * keep the flags and the running permCount in step. Choosing save runs validateData, which checks
 * the PIN and name against stored records. It then runs update (local save, SETPARAMLIST, then a
 * fresh PERMIT request) or create (CREATEOBJECT), and the screen closes.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The label click handlers at the bottom only flip checkboxes, so all flag and count bookkeeping
 * happens in the listeners registered in setupBundleData.
 */
public class SecurityConfigurationActivity extends NextGenActivity {

  /**
   * Intent key for an Entity; when it is present the screen edits that role, when absent it
   * creates a new one.
   */
  public static final  String EXTRA_ENTITY        = "extra_entity";

  @BindView(R.id.poolAccessCheckbox)
  CheckBox poolAccessCheckbox;
  @BindView(R.id.poolTempCheckbox)
  CheckBox poolTempCheckbox;
  @BindView(R.id.poolHeatCheckbox)
  CheckBox poolHeatCheckbox;
  @BindView(R.id.spaAccessCheckbox)
  CheckBox spaAccessCheckbox;
  @BindView(R.id.spaTempCheckbox)
  CheckBox spaTempCheckbox;
  @BindView(R.id.spaHeatCheckbox)
  CheckBox spaHeatCheckbox;
  @BindView(R.id.historyAccessCheckbox)
  CheckBox historyAccessCheckbox;
  @BindView(R.id.schedulesAccessCheckbox)
  CheckBox schedulesAccessCheckbox;
  @BindView(R.id.vacationModeCheckbox)
  CheckBox vacationModeCheckbox;
  @BindView(R.id.featuresAccessCheckbox)
  CheckBox featuresAccessCheckbox;
  @BindView(R.id.lightsAccessCheckbox)
  CheckBox lightsAccessCheckbox;
  @BindView(R.id.chemistryAccessCheckbox)
  CheckBox chemistryAccessCheckbox;
  @BindView(R.id.pumpsAccessCheckbox)
  CheckBox pumpsAccessCheckbox;

  @BindView(R.id.hwSupportMCheckbox)
  CheckBox hwSupportMCheckbox;
  @BindView(R.id.hwAlertsMCheckbox)
  CheckBox hwAlertsMCheckbox;
  @BindView(R.id.hwUserPortalMCheckbox)
  CheckBox hwUserPortalMCheckbox;
  @BindView(R.id.hwStatusMCheckbox)
  CheckBox hwStatusMCheckbox;
  @BindView(R.id.hwGroupsCheckbox)
  CheckBox hwGroupsCheckbox;
  @BindView(R.id.hwAdvSettingsCheckbox)
  CheckBox hwAdvSettingsCheckbox;
  @BindView(R.id.hwServiceModeCheckbox)
  CheckBox hwServiceModeCheckbox;
  @BindView(R.id.hwBodyDrawCheckbox)
  CheckBox hwBodyDrawCheckbox;
  @BindView(R.id.hwGsMCheckbox)
  CheckBox hwGsMCheckbox;


  @BindView(R.id.role)
  EditText role;
  @BindView(R.id.pin)
  EditText pin;
  @BindView(R.id.confirmPin)
  EditText confirmPin;
  @BindView(R.id.pin_container)
  TextInputLayout pin_container;
  @BindView(R.id.confirmPin_container)
  TextInputLayout confirmPin_container;
  @BindView(R.id.permissions)
  TextView permissions;
  @BindView(R.id.pumpsContainer)
  LinearLayout pumpsContainer;

  /**
   * Mirror of each checkbox's state, kept current by the listeners and written to the
   * saved-instance bundle so a rotation can restore the boxes. formatShoMnu does not read these
   * fields; it reads the checkboxes directly.
   */
  private boolean asPoolAccess = false;
  private boolean asPoolTemp = false;
  private boolean asPoolHeat = false;
  private boolean asSpaAccess = false;
  private boolean asSpaTemp = false;
  private boolean asSpaHeat = false;
  private boolean asSchedulesAccess = false;
  private boolean asVacationAccess = false;
  private boolean asFeaturesAccess = false;
  private boolean asLightsAccess = false;
  private boolean asChemistryAccess = false;
  private boolean asPumpsAccess = false;
  private boolean asHistoryAccess = false;

  private boolean asHwSupportM = false;
  private boolean asHwAlertsM = false;
  private boolean asHwUserPortalM = false;
  private boolean asHwStatusM = false;
  private boolean asHwGroups = false;
  private boolean asHwAdvSettings = false;
  private boolean asHwServiceMode = false;
  private boolean asHwBodyDraw = false;
  private boolean asHwGsM = false;

  /**
   * Number of granted permissions shown in the summary text; it starts from the bundle or the
   * SHOMNU length and then moves up or down by one on every checkbox change.
   */
  private int permCount = 0;

  /**
   * The role being edited; in create mode create replaces it with a fresh PERMIT entity before
   * sending.
   */
  private Entity entity;
  /**
   * True when an entity came in the intent; it decides between update and create on save and is
   * restored from the bundle after rotation.
   */
  private boolean editMode = true;
  /**
   * Name and PIN the role had when editing began, used by validateData so keeping them does not
   * trip the duplicate checks. Both stay empty in create mode.
   */
  private String editModeSName = "";
  private String editModePin = "";


  /**
   * Only the flags, the count and the mode are saved; the entity itself is read again from the
   * intent in setupBundleData.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean("asPoolAccess", asPoolAccess);
    outState.putBoolean("asPoolTemp", asPoolTemp);
    outState.putBoolean("asPoolHeat", asPoolHeat);
    outState.putBoolean("asSpaAccess", asSpaAccess);
    outState.putBoolean("asSpaTemp", asSpaTemp);
    outState.putBoolean("asSpaHeat", asSpaHeat);
    outState.putBoolean("asSchedulesAccess", asSchedulesAccess);
    outState.putBoolean("asVacationAccess", asVacationAccess);
    outState.putBoolean("asFeaturesAccess", asFeaturesAccess);
    outState.putBoolean("asLightsAccess", asLightsAccess);
    outState.putBoolean("asChemistryAccess", asChemistryAccess);
    outState.putBoolean("asPumpsAccess", asPumpsAccess);
    outState.putBoolean("asHistoryAccess", asHistoryAccess);
    outState.putBoolean("asHwSupportM", asHwSupportM);
    outState.putBoolean("asHwAlertsM", asHwAlertsM);
    outState.putBoolean("asHwUserPortalM", asHwUserPortalM);
    outState.putBoolean("asHwStatusM", asHwStatusM);
    outState.putBoolean("asHwGroups", asHwGroups);
    outState.putBoolean("asHwAdvSettings", asHwAdvSettings);
    outState.putBoolean("asHwServiceMode", asHwServiceMode);
    outState.putBoolean("asHwBodyDraw", asHwBodyDraw);
    outState.putBoolean("asHwGsM", asHwGsM);
    // The count is stored as its own value rather than recomputed from the flags on restore.
    outState.putInt("permCount", permCount);
    outState.putBoolean("editMode", editMode);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the soft keyboard closed when the screen opens, even when the role field is editable.
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    setContentView(R.layout.activity_security_configuration);
    // Views must be bound before setupBundleData, which writes into them and attaches listeners.
    ButterKnife.bind(this);
    setupToolbar();
    setupBundleData(savedInstanceState);
    //initialize view based on mode
    if(entity.getObjectName().equals("U0000")){
      role.setEnabled(false);
      pin_container.setVisibility(View.GONE);
      confirmPin_container.setVisibility(View.GONE);
    }else if(entity.getObjectName().equals("UFFFE")){
      role.setEnabled(false);
      pin_container.setVisibility(View.VISIBLE);
      confirmPin_container.setVisibility(View.VISIBLE);
    }else{
      role.setEnabled(true);
      pin_container.setVisibility(View.VISIBLE);
      confirmPin_container.setVisibility(View.VISIBLE);
    }

    //pumps section is not shown
    pumpsContainer.setVisibility(View.GONE);
  }


  /**
   * Installs the toolbar as the action bar so onCreateOptionsMenu can add the save item to it.
   */
  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
    toolbar.setTitle(getString(R.string.role_configuration));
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

    // Save is the only action handled here; validateData decides whether anything is sent.
    if (id == R.id.action_save) {
      validateData();
      return true;
    }


    return super.onOptionsItemSelected(item);
  }

  /**
   * Checks run in a fixed order, and the first failure sets an error on its field, focuses it and
   * returns without saving. Example: PIN 1234 with confirmation 1243 passes the empty and length
   * checks and stops at the match check on confirmPin.
   */
  private void validateData(){
    String newPin = pin.getText().toString().trim();
    String newConfirmedPin = confirmPin.getText().toString().trim();
    String newRole = role.getText().toString().trim();
    //Pin validation
    if (TextUtils.isEmpty(newPin)) {
      pin.requestFocus();
      pin.setError(getString(R.string.login_error_field_required));
      return;
    }
    if (TextUtils.isEmpty(newConfirmedPin)) {
      confirmPin.requestFocus();
      confirmPin.setError(getString(R.string.login_error_field_required));
      return;
    }
    // Length is counted after trimming, so exactly four characters are required; the characters
    // themselves are not checked here.
    if (newPin.length() != 4) {
      pin.requestFocus();
      pin.setError(getString(R.string.err_pin_length));
      return;
    }
    if (newConfirmedPin.length() != 4) {
      confirmPin.requestFocus();
      confirmPin.setError(getString(R.string.err_pin_length));
      return;
    }
    if (!newPin.equals(newConfirmedPin)) {
      confirmPin.requestFocus();
      confirmPin.setError(getString(R.string.err_confirm_pin));
      return;
    }
    // This one value is refused for every role.
    if (newPin.equals("6275")) {
      pin.requestFocus();
      pin.setError("Cannot use this PIN");
      return;
    }

    //check against other users
      for (Entity thisUser : getDB().getAllTokens()) {
          // Each stored token is compared in turn. The PIN match ignores case and is skipped when
          // the new PIN equals the one loaded for editing, so saving an unchanged role does not
          // flag its own record. A PIN clash returns before that record's name is checked.
          if (thisUser.getParam("PASSWRD").toString().equalsIgnoreCase(newPin) && !newPin.equals(editModePin)) {
              pin.requestFocus();
              pin.setError("This pin is already used. Try another pin");
              return;
          }

          // Same rule for the role name against each record's SNAME: compared ignoring case, but
          // exempt only when it exactly equals the name being edited.
          if (thisUser.getParam("SNAME").toString().equalsIgnoreCase(newRole) && !newRole.equals(editModeSName)) {
              role.requestFocus();
              role.setError("This name is already used. Try another name");
              return;
          }
      }
      // Edit mode saves and then asks for a fresh list of all roles; create mode only sends the
      // new object. The activity finishes right after the requests are handed to the service,
      // without waiting for a reply.
      if(editMode){
        update();
        requestParams();
      }else{
        create();
      }
      finish();
  }

  /**
   * Builds a new Entity carrying only the edited object name and the form values, so both the
   * local save and the SETPARAMLIST message hold just SNAME, PASSWRD and, unless the name is
   * UFFFE, SHOMNU.
   */
  private void update(){
    NextGenToast.makeText(getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();
    Entity newEntity = new Entity(entity.getObjectName());
    updateEntityParams(newEntity);
    // The local database is written before the network send is queued.
    getDB().saveEntities(Collections.singletonList(newEntity));
    //send network command
    ObjectListMessage<Entity> updateUserMsg = new ObjectListMessage<>();
    updateUserMsg.setCommand("SETPARAMLIST");
    updateUserMsg.getObjectList().add(newEntity);

    // The message is handed to BackgroundService through an intent action and extra; this activity
    // never sees the outcome.
    Intent svcIntent = new Intent(getApplicationContext(), BackgroundService.class);
    svcIntent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
    svcIntent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", updateUserMsg);
    startService(svcIntent);
  }

  /**
   * Copies the trimmed form values onto the given entity. For object name UFFFE no SHOMNU is
   * written, so this screen does not change that role's permissions.
   */
  private void updateEntityParams(Entity entity){
      entity.setParam("SNAME", role.getText().toString().trim());
      entity.setParam("PASSWRD", pin.getText().toString().trim() );
      if(!entity.getObjectName().equals("UFFFE")){
        entity.setParam("SHOMNU", formatShoMnu());
      }
  }

  /**
   * Encodes the checked boxes as one letter each in a fixed order, and case matters: p and P are
   * different flags. Example: only vacation, pool access and pool temperature checked gives vpP;
   * with nothing checked the result is empty. setupBundleData reads it back with contains, so the
   * order does not matter when parsing.
   */
  private String formatShoMnu(){
    String shomnuString = "";

    shomnuString+= vacationModeCheckbox.isChecked()?"v":"";
    shomnuString+= hwSupportMCheckbox.isChecked()?"o":"";
    shomnuString+= hwGsMCheckbox.isChecked()?"g":"";
    shomnuString+= hwAlertsMCheckbox.isChecked()?"q":"";
    shomnuString+= hwGroupsCheckbox.isChecked()?"k":"";
    shomnuString+= pumpsAccessCheckbox.isChecked()?"z":"";
    shomnuString+= hwAdvSettingsCheckbox.isChecked()?"a":"";
    shomnuString+= chemistryAccessCheckbox.isChecked()?"c":"";
    shomnuString+= hwStatusMCheckbox.isChecked()?"t":"";
    shomnuString+= schedulesAccessCheckbox.isChecked()?"e":"";
    shomnuString+= featuresAccessCheckbox.isChecked()?"f":"";
    shomnuString+= lightsAccessCheckbox.isChecked()?"l":"";
    shomnuString+= historyAccessCheckbox.isChecked()?"u":"";
    shomnuString+= poolAccessCheckbox.isChecked()?"p":"";
    shomnuString+= poolHeatCheckbox.isChecked()?"h":"";
    shomnuString+= spaAccessCheckbox.isChecked()?"m":"";
    shomnuString+= spaHeatCheckbox.isChecked()?"n":"";
    shomnuString+= hwBodyDrawCheckbox.isChecked()?"b":"";
    shomnuString+= hwServiceModeCheckbox.isChecked()?"x":"";
    shomnuString+= hwUserPortalMCheckbox.isChecked()?"i":"";
    shomnuString+= poolTempCheckbox.isChecked()?"P":"";
    shomnuString+= spaTempCheckbox.isChecked()?"S":"";

    return shomnuString;
  }

  /**
   * Asks for every object of type PERMIT (name ALL plus the OBJTYP condition) with six keys, so
   * the local copy of the roles is refreshed after an update. It uses the generic command action
   * rather than the param-update action used by update.
   */
  private void requestParams() {
    ObjectListMessage<RequestObject> objectListMessage = new ObjectListMessage<>();
    objectListMessage.setCommand("GETPARAMLIST");
    objectListMessage.setCondition("OBJTYP=PERMIT");

    List<String> parameters = new ArrayList<>();

    parameters.add("OBJNAM");
    parameters.add("OBJTYP");
    parameters.add("SNAME");
    parameters.add("ENABLE");
    parameters.add("PASSWRD");
    parameters.add("SHOMNU");

    RequestObject requestObject = new RequestObject();
    requestObject.setObjectName("ALL");
    requestObject.getKeys().addAll(parameters);

    objectListMessage.addToObjectList(requestObject);

    Intent intent = new Intent(SecurityConfigurationActivity.this, BackgroundService.class);
    intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
    intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
    SecurityConfigurationActivity.this.startService(intent);

  }

  /**
   * The new entity has no object name and type PERMIT; unlike update, nothing is saved to the
   * local database here, it is only sent as CREATEOBJECT.
   */
  private void create(){
    NextGenToast.makeText(getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();
    entity = new Entity();
    entity.setObjectType("PERMIT");
    updateEntityParams(entity);

    //send network command
    ObjectListMessage<Entity> createObj = new ObjectListMessage<>();
    createObj .setCommand("CREATEOBJECT");
    createObj.getObjectList().add(entity);

    Intent svcIntent = new Intent(getApplicationContext(), BackgroundService.class);
    svcIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
    svcIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", createObj);
    startService(svcIntent);
  }

  /**
   * Decides edit or create mode from the intent, fills the flag fields from the saved bundle or
   * from the entity's SHOMNU, copies them into the views and registers the listeners last.
   * Attaching listeners last means setting the initial checked states does not change permCount.
   */
  private void setupBundleData(Bundle bundle) {
    //support orientation change
    //Obtain entity if available
    entity = (Entity) getIntent().getSerializableExtra(EXTRA_ENTITY);
    // No entity means create mode; the empty Entity gives the later getParamString calls an object
    // to read from.
    if(entity == null){
      editMode = false;
      //entity holder without a set objectName
      entity = new Entity();
    }else{
      editMode = true;
      // Kept for validateData's duplicate checks, with empty strings as defaults when the
      // parameters are absent.
      editModePin = entity.getParamString("PASSWRD", "");
      editModeSName = entity.getParamString("SNAME", "");
    }

    //Initialize views
    if (bundle != null) {  //if saved state is not null get data
      // After a rotation the flags come from the bundle rather than the entity, so checkbox
      // changes made before the rotation survive.
      asPoolAccess = bundle.getBoolean("asPoolAccess");
      asPoolTemp = bundle.getBoolean("asPoolTemp");
      asPoolHeat = bundle.getBoolean("asPoolHeat");
      asSpaAccess = bundle.getBoolean("asSpaAccess");
      asSpaTemp = bundle.getBoolean("asSpaTemp");
      asSpaHeat = bundle.getBoolean("asSpaHeat");
      asSchedulesAccess = bundle.getBoolean("asSchedulesAccess");
      asVacationAccess = bundle.getBoolean("asVacationAccess");
      asFeaturesAccess = bundle.getBoolean("asFeaturesAccess");
      asLightsAccess = bundle.getBoolean("asLightsAccess");
      asChemistryAccess = bundle.getBoolean("asChemistryAccess");
      asPumpsAccess = bundle.getBoolean("asPumpsAccess");
      asHistoryAccess = bundle.getBoolean("asHistoryAccess");

      asHwSupportM = bundle.getBoolean("asHwSupportM");
      asHwAlertsM = bundle.getBoolean("asHwAlertsM");
      asHwUserPortalM = bundle.getBoolean("asHwUserPortalM");
      asHwStatusM = bundle.getBoolean("asHwStatusM");
      asHwGroups = bundle.getBoolean("asHwGroups");
      asHwAdvSettings = bundle.getBoolean("asHwAdvSettings");
      asHwServiceMode = bundle.getBoolean("asHwServiceMode");
      asHwBodyDraw = bundle.getBoolean("asHwBodyDraw");
      asHwGsM = bundle.getBoolean("asHwGsM");

      permCount = bundle.getInt("permCount");
      // This overrides the editMode value set from the intent above.
      editMode = bundle.getBoolean("editMode");
    }else{  //try to get prior data from provided entity
      // permCount starts as the SHOMNU length, which equals the number of flags when each letter
      // appears once; for example vpP gives 3.
      String shoMnuString = entity.getParamString("SHOMNU");
      permCount = shoMnuString.length();

      asVacationAccess = shoMnuString.contains("v");
      asHwSupportM = shoMnuString.contains("o");
      asHwGsM = shoMnuString.contains("g");
      asHwAlertsM = shoMnuString.contains("q");
      asHwGroups = shoMnuString.contains("k");
      asPumpsAccess = shoMnuString.contains("z");
      asHwAdvSettings = shoMnuString.contains("a");
      asChemistryAccess = shoMnuString.contains("c");
      asHwStatusM = shoMnuString.contains("t");
      asSchedulesAccess= shoMnuString.contains("e");
      asFeaturesAccess = shoMnuString.contains("f");
      asLightsAccess = shoMnuString.contains("l");
      asHistoryAccess = shoMnuString.contains("u");
      asPoolAccess = shoMnuString.contains("p");
      asPoolHeat = shoMnuString.contains("h");
      asSpaAccess = shoMnuString.contains("m");
      asSpaHeat = shoMnuString.contains("n");
      asHwBodyDraw = shoMnuString.contains("b");
      asHwServiceMode = shoMnuString.contains("x");
      asHwUserPortalM = shoMnuString.contains("i");
      asPoolTemp = shoMnuString.contains("P");
      asSpaTemp = shoMnuString.contains("S");
    }

    // Name and PIN fields are filled from the entity in both branches, including after rotation.
    role.setText(entity.getParamString("SNAME"));

    //Checkboxes
    updatePermCount();
      // Both PIN fields start with the stored PASSWRD, even when onCreate hides them.
      pin.setText(entity.getParamString("PASSWRD"));
      confirmPin.setText(entity.getParamString("PASSWRD"));

      // No listeners are attached yet, so these calls only set the boxes and leave permCount
      // alone.
      poolAccessCheckbox.setChecked(asPoolAccess);
      poolTempCheckbox.setChecked(asPoolTemp);
      poolHeatCheckbox.setChecked(asPoolHeat);
      spaAccessCheckbox.setChecked(asSpaAccess);
      spaTempCheckbox.setChecked(asSpaTemp);
      spaHeatCheckbox.setChecked(asSpaHeat);
      schedulesAccessCheckbox.setChecked(asSchedulesAccess);
      vacationModeCheckbox.setChecked(asVacationAccess);
      featuresAccessCheckbox.setChecked(asFeaturesAccess);
      lightsAccessCheckbox.setChecked(asLightsAccess);
      chemistryAccessCheckbox.setChecked(asChemistryAccess);
      pumpsAccessCheckbox.setChecked(asPumpsAccess);
      historyAccessCheckbox.setChecked(asHistoryAccess);

      hwSupportMCheckbox.setChecked(asHwSupportM);
      hwAlertsMCheckbox.setChecked(asHwAlertsM);
      hwUserPortalMCheckbox.setChecked(asHwUserPortalM);
      hwStatusMCheckbox.setChecked(asHwStatusM);
      hwGroupsCheckbox.setChecked(asHwGroups);
      hwAdvSettingsCheckbox.setChecked(asHwAdvSettings);
      hwServiceModeCheckbox.setChecked(asHwServiceMode);
      hwBodyDrawCheckbox.setChecked(asHwBodyDraw);
      hwGsMCheckbox.setChecked(asHwGsM);


    // Pool access forces pool temperature and heat to its own state. A listener fires only when a
    // box actually changes, so each box that flips adds its own count. Example: all three off with
    // count 0; checking pool access gives 1, then temperature 2, then heat 3.
    poolAccessCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asPoolAccess = b;
      poolTempCheckbox.setChecked(b);
      poolHeatCheckbox.setChecked(b);
      actionCheck(b);
    });

    // Each remaining listener copies the new state into its flag and moves permCount by one.
    poolTempCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asPoolTemp = b;
      actionCheck(b);
    });
    poolHeatCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asPoolHeat = b;
      actionCheck(b);
    });
    // Spa access cascades to spa temperature and heat exactly like the pool group.
    spaAccessCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asSpaAccess = b;
      spaTempCheckbox.setChecked(b);
      spaHeatCheckbox.setChecked(b);
      actionCheck(b);
    });
    spaTempCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asSpaTemp = b;
      actionCheck(b);
    });
    spaHeatCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asSpaHeat = b;
      actionCheck(b);
    });
    schedulesAccessCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asSchedulesAccess = b;
      actionCheck(b);
    });
    vacationModeCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asVacationAccess = b;
      actionCheck(b);
    });
    featuresAccessCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asFeaturesAccess = b;
      actionCheck(b);
    });
    lightsAccessCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asLightsAccess = b;
      actionCheck(b);
    });
    chemistryAccessCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asChemistryAccess = b;
      actionCheck(b);
    });
    pumpsAccessCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asPumpsAccess = b;
      actionCheck(b);
    });
    historyAccessCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asHistoryAccess = b;
      actionCheck(b);
    });
    hwSupportMCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asHwSupportM = b;
      actionCheck(b);
    });
    hwAlertsMCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asHwAlertsM = b;
      actionCheck(b);
    });
    hwUserPortalMCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asHwUserPortalM = b;
      actionCheck(b);
    });
    hwStatusMCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asHwStatusM = b;
      actionCheck(b);
    });
    hwGroupsCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asHwGroups = b;
      actionCheck(b);
    });
    hwAdvSettingsCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asHwAdvSettings = b;
      actionCheck(b);
    });
    hwServiceModeCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asHwServiceMode = b;
      actionCheck(b);
    });
    hwBodyDrawCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asHwBodyDraw = b;
      actionCheck(b);
    });
    hwGsMCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
      asHwGsM = b;
      actionCheck(b);
    });
  }

  /**
   * Adds one for a check and removes one for an uncheck, then refreshes the summary; it relies on
   * being called only for real state changes.
   */
  private void actionCheck(boolean b){
    if(b){
      permCount++;
    }else{
      permCount--;
    }
    updatePermCount();
  }

  /**
   * Shows no access at zero, all access when the count equals the total from Security, and
   * otherwise the count, the word of and that total. A new Security object is built on every
   * refresh.
   */
  private void updatePermCount(){
   Security security = new Security(this);
    int totalAccess = security.getTotalPossiblePermissions();
    if(permCount == 0){
      permissions.setText(R.string.no_access);
    }else if(permCount == totalAccess){
      permissions.setText(R.string.all_access);
    }else{
      permissions.setText(permCount + " of " + totalAccess);
    }
  }

  /**
   * Clicking the label flips the box and its listener already aligns temperature and heat, so the
   * next two calls find those boxes in the right state and change nothing.
   */
  @OnClick(R.id.poolAccessTyped)
  void poolAccessClick(){
    poolAccessCheckbox.setChecked(!poolAccessCheckbox.isChecked());
    poolTempCheckbox.setChecked(poolAccessCheckbox.isChecked());
    poolHeatCheckbox.setChecked(poolAccessCheckbox.isChecked());
  }

  /**
   * The single-box handlers from here on each flip one checkbox and leave the flag and count to
   * its listener.
   */
  @OnClick(R.id.poolTempTyped)
  void poolTempClick(){
    poolTempCheckbox.setChecked(!poolTempCheckbox.isChecked());
  }

  @OnClick(R.id.poolHeatTyped)
  void poolHeatClick(){
    poolHeatCheckbox.setChecked(!poolHeatCheckbox.isChecked());
  }

  /**
   * Spa access works like pool access: the listener has already set temperature and heat by the
   * time these calls run.
   */
  @OnClick(R.id.spaAccessTyped)
  void spaAccessClick(){
    spaAccessCheckbox.setChecked(!spaAccessCheckbox.isChecked());
    spaTempCheckbox.setChecked(spaAccessCheckbox.isChecked());
    spaHeatCheckbox.setChecked(spaAccessCheckbox.isChecked());
  }
  @OnClick(R.id.spaTempTyped)
  void spaTempClick(){
    spaTempCheckbox.setChecked(!spaTempCheckbox.isChecked());
  }

  @OnClick(R.id.spaHeatTyped)
  void spaHeatClick(){
    spaHeatCheckbox.setChecked(!spaHeatCheckbox.isChecked());
  }

  @OnClick(R.id.schedulesAccessTyped)
  void schedulesAccessClick(){
    schedulesAccessCheckbox.setChecked(!schedulesAccessCheckbox.isChecked());
  }

  @OnClick(R.id.vacationAccessTyped)
  void vacationAccessClick(){
    vacationModeCheckbox.setChecked(!vacationModeCheckbox.isChecked());
  }

  @OnClick(R.id.featuresAccessTyped)
  void featuresAccessClick(){
    featuresAccessCheckbox.setChecked(!featuresAccessCheckbox.isChecked());
  }

  @OnClick(R.id.lightsAccessTyped)
  void lightsAccessClick(){
    lightsAccessCheckbox.setChecked(!lightsAccessCheckbox.isChecked());
  }

  @OnClick(R.id.chemistryAccessTyped)
  void chemistryAccessClick(){
    chemistryAccessCheckbox.setChecked(!chemistryAccessCheckbox.isChecked());
  }

  @OnClick(R.id.pumpsAccessTyped)
  void pumpsAccessClick(){
    pumpsAccessCheckbox.setChecked(!pumpsAccessCheckbox.isChecked());
  }

  @OnClick(R.id.historyAccessTyped)
  void historyAccessClick(){
    historyAccessCheckbox.setChecked(!historyAccessCheckbox.isChecked());
  }

  @OnClick(R.id.hwSupportMTyped)
  void hwSupportMClick(){
    hwSupportMCheckbox.setChecked(!hwSupportMCheckbox.isChecked());
  }

  @OnClick(R.id.hwAlertsMTyped)
  void hwAlertsMClick(){
    hwAlertsMCheckbox.setChecked(!hwAlertsMCheckbox.isChecked());
  }

  @OnClick(R.id.hwUserPortalMTyped)
  void hwUserPortalMClick(){
    hwUserPortalMCheckbox.setChecked(!hwUserPortalMCheckbox.isChecked());
  }

  @OnClick(R.id.hwStatusMTyped)
  void hwStatusMClick(){
    hwStatusMCheckbox.setChecked(!hwStatusMCheckbox.isChecked());
  }

  @OnClick(R.id.hwGroupsTyped)
  void hwGroupsClick(){
    hwGroupsCheckbox.setChecked(!hwGroupsCheckbox.isChecked());
  }

  @OnClick(R.id.hwAdvSettingsTyped)
  void hwAdvSettingsClick(){
    hwAdvSettingsCheckbox.setChecked(!hwAdvSettingsCheckbox.isChecked());
  }

  @OnClick(R.id.hwServiceModeTyped)
  void hwServiceModeClick(){
    hwServiceModeCheckbox.setChecked(!hwServiceModeCheckbox.isChecked());
  }

  @OnClick(R.id.hwBodyDrawTyped)
  void hwBodyDrawClick(){
    hwBodyDrawCheckbox.setChecked(!hwBodyDrawCheckbox.isChecked());
  }

  /**
   * Last of the single toggles; its listener updates asHwGsM and the count.
   */
  @OnClick(R.id.hwGsMTyped)
  void hwGsMClick(){
    hwGsMCheckbox.setChecked(!hwGsMCheckbox.isChecked());
  }
}
