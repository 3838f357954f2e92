/*
 * Binds each chemistry entity row of a settings list to its editing views and sends the edits to a
 * background service. createHolder builds a ChemistryHolder that looks up the row's views. bind
 * fills spinners, text and value controllers from the params ChemistryMapper reads, then wires
 * listeners that all end in startSaveTask. That method debounces saves per holder on one shared
 * Handler. When the delay ends, SaveRunnable builds a SETPARAMLIST message from the holder's
 * current view state, starts BackgroundService with it, and then asks the service to request the
 * entity's params again. The body list, the shared-system flag and the pending-save map live on
 * the binder and serve every row.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.chemistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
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
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.ChemistryMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChemistryAdapterBinder implements EntityAdapterBinder {
    private ArrayList<String> chemistryTypes;
    private ArrayList<String> channels;
    private ChemistryConfigurationFragment chemistryConfigurationFragment;
    private List<Entity> bodyEntities;
    private ArrayList<String> bodyNames;
    private Handler handler;
    private Runnable saveRunnable;
    /**
     * Keyed by row holder, so each row view has at most one scheduled save. SaveRunnable removes
     * its own entry when it runs.
     */
    private HashMap<ChemistryHolder, SaveRunnable> pendingSaves = new HashMap<>();
    //the below params are used for the share system.
    private String poolSpaBodyObjects = "";
    /**
     * Display name of the combined body entry that bind appends to bodyEntities in a shared
     * system.
     */
    private String poolSpaBodyName = "Pool/Spa"; //assign this name to BODY param for shared system
    boolean isSharedSystem = false;
    /**
     * Set once the combined entry is appended, so it is added only once per binder even though
     * bind runs for every row.
     */
    boolean isPoolSpaEntityAdded = false;

    private Context context;
    private NextGenDB.DatabaseProvider provider;

    /**
     * Loads all bodies once and decides whether this is a shared system from the first panel type.
     * getDB casts context to Activity, so construction needs an Activity context.
     */
    public ChemistryAdapterBinder(Context context, NextGenDB.DatabaseProvider provider, ChemistryConfigurationFragment chemistryConfigurationFragment) {
        this.context = context;
        this.provider = provider;
        this.chemistryConfigurationFragment = chemistryConfigurationFragment;
        // Spinner positions index straight into this list, both in the body listener and in
        // updateChemistry. The combined shared entry, when added, goes at its end.
        bodyEntities = getDB().getAllBodies();
        if(getDB().getFirstPanelType().equals("SHARE")){
            isSharedSystem = true;
        }else{
            isSharedSystem = false;
        }
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener listener) {
        return new ChemistryHolder(view, listener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, final Entity chemistry) {
        // If this holder still has a save waiting from its previous entity, cancel the timer and
        // run the save now. It reads the views before chemHolder.bind and the code below overwrite
        // them, so the old entity's edits are sent with its own values.
        final ChemistryHolder chemHolder = (ChemistryHolder) holder;
        SaveRunnable pendingSave = pendingSaves.get(chemHolder);
        if (pendingSave != null) {
            handler.removeCallbacks(pendingSave);
            pendingSave.run();
        }
        chemHolder.bind(chemistry);

        ((Activity) context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Raw subtype codes in spinner order. The listener maps a position back to a code through
        // this list.
        chemistryTypes = new ArrayList<>();
        chemistryTypes.add("ICHEM");
        chemistryTypes.add("ICHLOR");

        // The adapter holds the codes, but getItem returns ChemistryMapper's display string, so
        // the spinner shows labels while the selection logic still works with codes.
        chemHolder.typeSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, chemistryTypes) {
            @Override
            public String getItem(int position) {
                String item = super.getItem(position);
                String displayItem = ChemistryMapper.getSubtypeString(item);
                return displayItem;
            }
        });
        chemHolder.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // A selection equal to the holder's current type is ignored. Otherwise the code is
                // stored, the visible panels switch to match it, and a save is scheduled.
                if (!chemHolder.currentType.equalsIgnoreCase((chemistryTypes.get(position)))) {
                    chemHolder.currentType = chemistryTypes.get(position);
                    updateView(chemHolder);
                    startSaveTask(chemistry, chemHolder);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        bodyNames=new ArrayList<>();
        ArrayList<String> bodyObjects = new ArrayList<String>();
        Iterator<Entity> iterator = bodyEntities.iterator();
        // In a shared system the POOL body's object name and its SHARE param, joined by one space,
        // become the combined BODY value. For example, pool "B1" sharing "B2" gives "B1 B2". If
        // several POOL bodies exist, the last one wins.
        while(iterator.hasNext()){
            Entity entity = iterator.next();
            if(isSharedSystem && entity.getSubType().equals("POOL")){ //if shared system, combine pool and spa params for BODY param in chemistry
                poolSpaBodyObjects = entity.getObjectName() + " " + entity.getParamString("SHARE");
            }
        }
        if(isSharedSystem & !isPoolSpaEntityAdded){
            Entity poolspaEntity = new Entity();
            poolspaEntity.setName(poolSpaBodyName);
            poolspaEntity.setObjectType("BODY");
            poolspaEntity.setObjectName(poolSpaBodyObjects);
            bodyEntities.add(poolspaEntity);
            isPoolSpaEntityAdded = true;
        }
        // Names and object names are added in the same order as bodyEntities, so one spinner
        // position refers to the same body in all three lists.
        for (Entity body : bodyEntities) {
            bodyNames.add(body.getName());
            bodyObjects.add(body.getObjectName());
        }
        chemHolder.bodySpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, bodyNames));
        String bodyObject = chemistry.getParamString("BODY");
        // The spinner starts on the body whose object name equals this entity's BODY param.
        int bodyIndex = bodyObjects.indexOf(bodyObject);
        chemHolder.bodySpinner.setSelection(bodyIndex);
        // One-element array so the anonymous listener can change it. It holds the last handled
        // position plus one, with 0 meaning none yet. The first callback for any position is
        // therefore handled, and repeats of that same position are skipped. For example, position
        // 0 is stored as 1.
        final int[] currentAddress = {0};
        chemHolder.bodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                if (currentAddress[0] == (position + 1)) {
                    return;
                }
                currentAddress[0] = position + 1;
                // Writes the chosen body's object name into the entity, taken from the same list
                // position the spinner shows.
                chemistry.setParam("BODY", bodyEntities.get(position).getObjectName());
                startSaveTask(chemistry, chemHolder);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A shared-system ICHEM whose BODY holds a space, which is the combined pool-and-share
        // form, gets its body spinner locked and dimmed. The else branch re-enables it, because
        // holders are reused for other rows.
        if(isSharedSystem && chemistry.getSubType().equals("ICHEM") && bodyObject.contains(" ")){ //disable modify pool/spa for shared chemistry
            chemHolder.bodySpinner.setEnabled(false);
            chemHolder.bodySpinner.setAlpha(0.5f);
        }else{
            chemHolder.bodySpinner.setEnabled(true);
            chemHolder.bodySpinner.setAlpha(1f);
        }


        // Channel labels "1" to "16". Spinner position p stands for channel p + 1.
        channels = new ArrayList<>();
        for (int i = 1; i < 17; i++) {
            channels.add(String.valueOf(i));
        }

        chemHolder.channelSpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, channels));
        chemHolder.channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                chemHolder.currentChannel = position + 1;
                // The stored COMUART defaults to -1 when absent, so a missing param always differs
                // and schedules a save. For example, position 2 gives channel 3, and no save is
                // made if COMUART is already 3.
                int channelToSet = chemistry.getParamInt("COMUART", -1);
                if (channelToSet != chemHolder.currentChannel) {
                    chemistry.setParam("COMUART", String.valueOf(chemHolder.currentChannel));
                    startSaveTask(chemistry, chemHolder);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Removes the watcher left by the previous bind of this holder, so edits here no longer
        // write into the entity that row used to show.
        if (chemHolder.nameWatcher != null) {
            chemHolder.name.removeTextChangedListener(chemHolder.nameWatcher);
        }
        chemHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text equal to the stored name is ignored, so setText on binding does not save.
                if (charSequence.toString().equals(chemistry.getName()))
                    return;

                // The entity's name is updated at once, but the save itself reads the text field
                // when it runs.
                chemistry.setName(charSequence.toString());
                startSaveTask(chemistry, chemHolder);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        chemHolder.name.addTextChangedListener(chemHolder.nameWatcher);

        // The checkbox is hidden, so the container's click holds the toggle. It flips the holder's
        // flag and mirrors it on the checkbox before scheduling a save.
        chemHolder.superChlorContainer.setOnClickListener(v -> {
            chemHolder.superChlorEnabled = !chemHolder.superChlorEnabled;
            chemHolder.superChlorCheckbox.setChecked(chemHolder.superChlorEnabled);
            startSaveTask(chemistry, chemHolder);
        });

        // Defaults are reset first, so a reused holder does not keep the previous row's values
        // when this entity lacks PRIM, SEC or TIMOUT.
        chemHolder.outputController1.setCurrentValue(60);
        chemHolder.outputController2.setCurrentValue(10);
        chemHolder.timeoutController.setCurrentValue(1);


        chemHolder.outputController1.setOnValueChangedListener(new ParamControllerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(long newValue, long oldValue) {
                startSaveTask(chemistry, chemHolder);
            }
        });

        chemHolder.outputController2.setOnValueChangedListener(new ParamControllerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(long newValue, long oldValue) {
                startSaveTask(chemistry, chemHolder);
            }
        });

        chemHolder.timeoutController.setOnValueChangedListener(new ParamControllerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(long newValue, long oldValue) {
                startSaveTask(chemistry, chemHolder);
            }
        });

        final int[] currentBody = {0};
        // Parameter map for this entity, built by ChemistryMapper with the database. Every field
        // filled below is read from it.
        HashMap<String, String> chemistryMap = ChemistryMapper.getParams(chemistry, getDB());
        chemHolder.currentType = chemistryMap.get("SUBTYP");
        chemHolder.typeSpinner.setSelection(chemistryTypes.indexOf(chemHolder.currentType));
        // The type is shown but locked and dimmed, so it cannot be changed here.
        chemHolder.typeSpinner.setEnabled(false);
        chemHolder.typeSpinner.setAlpha(0.5f);


        chemHolder.name.setText(chemistry.getName());
        chemHolder.output1Body.setText(R.string.pool);
        chemHolder.output2Body.setText(R.string.spa);
        if(chemistryMap.containsKey("SHARE")){
        }
        if (chemistryMap.containsKey("PRIM")) {
            chemHolder.outputController1.setCurrentValue(Integer.parseInt(chemistryMap.get("PRIM")));
        }
        if (chemistryMap.containsKey("SEC")) {
            chemHolder.outputController2.setCurrentValue(Integer.parseInt(chemistryMap.get("SEC")));
        }
        if (chemistryMap.containsKey("TIMOUT")) {
            // TIMOUT is stored in seconds but shown in whole hours. Integer division drops the
            // remainder, so 7200 shows 2 and 5400 shows 1.
            int timeout = Integer.parseInt(chemistryMap.get("TIMOUT"));
            //convert the seconds to hour
            timeout = timeout/3600;
            chemHolder.timeoutController.setCurrentValue(timeout);

        }
        if(chemistryMap.containsKey("COMUART")){
            String value = chemistryMap.get("COMUART");
            // An empty channel becomes 1, and any channel above 16 is reset to 1. The spinner
            // index is channel minus one, so "12" selects position 11.
            if(value.equals("")){
                value = "1";
            }
            chemHolder.currentChannel = Integer.parseInt(value);
            if (chemHolder.currentChannel > 16) {
                chemHolder.currentChannel = 1;
            }
            chemHolder.channelSpinner.setSelection(chemHolder.currentChannel-1);
        }

        // Super-chlorinate counts as on whenever the map has a SUPER key, whatever its value.
        chemHolder.superChlorEnabled = chemistryMap.containsKey("SUPER");
        chemHolder.superChlorCheckbox.setChecked(chemHolder.superChlorEnabled);

        chemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the Yes button hands the entity to the fragment for deletion. No just
                // closes the dialog.
                new AlertDialog.Builder((Activity) context)
                        .setTitle(R.string.chemistry_remove_chemistry)
                        .setMessage(R.string.chemistry_remove_chemistry_confirmation)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            chemistryConfigurationFragment.deleteEntity(chemistry);
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // Runs last, so the visible panels match the type just loaded from the map.
        updateView(chemHolder);
    }

    /**
     * One pending save is kept per row holder. Each change cancels it and schedules a new
     * one 3000 ms later, so a burst of edits sends one update built from the last state of the
     * views. A change on another row leaves the earlier row's pending save in place, and
     * rebinding a holder sends its pending save at once.
     */
    private void startSaveTask(Entity chemistry, ChemistryHolder holder) {
        // Created on the first save. A no-argument Handler binds to the calling thread's Looper,
        // which is the UI thread for these view listeners.
        if (handler == null) {
            handler = new Handler();
        }
        SaveRunnable pending = pendingSaves.get(holder);
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        SaveRunnable save = new SaveRunnable(chemistry, holder);
        pendingSaves.put(holder, save);
        // Mirrors the most recently scheduled save. Cancelling still goes through the per-holder
        // map.
        saveRunnable = save;
        handler.postDelayed(saveRunnable, 3000);
    }

    private class SaveRunnable implements Runnable {
        Entity chem;
        ChemistryHolder holder;

        SaveRunnable(Entity chem, ChemistryHolder holder) {
            this.chem = chem;
            this.holder = holder;
        }

        @Override
        public void run() {
            // Removes its map entry before sending, so a change made after this point schedules a
            // fresh save instead of finding this finished one.
            pendingSaves.remove(holder);
            updateChemistry(chem, holder);
            requestParams(chem);
        }
    }

    /**
     * Builds a new Entity with only the object name taken from the chemistry entity. Every param
     * comes from the holder's views and fields as they are when the save runs. BODY is looked up
     * by the body spinner's position in bodyEntities. ICHLOR also sends timeout, super-chlorinate,
     * PRIM and SEC, while ICHEM sends only the common params. The message is handed to
     * BackgroundService with the SEND_PARAM_UPDATE action.
     */
    private void updateChemistry(Entity chemistry, ChemistryHolder holder) {
        Entity updated = new Entity(chemistry.getObjectName());
        updated.setParam("SNAME", holder.name.getText().toString());

        updated.setParam("SUBTYP", holder.currentType);
        updated.setParam("BODY", bodyEntities.get(holder.bodySpinner.getSelectedItemPosition()).getObjectName());
        updated.setParam("COMUART", String.valueOf(holder.currentChannel));
        switch (holder.currentType) {
            case "ICHLOR":
                // Converts the timeout back from hours to seconds, so a controller value of 2 is
                // sent as 7200.
                updated.setParam("TIMOUT", holder.timeoutController.getCurrentValue() * 3600);  //STORE THE TIMEOUT IN SECOND HERE
                // Sent as ON or OFF from the holder's flag, even though bind only checks whether
                // the key exists.
                updated.setParam("SUPER", holder.superChlorEnabled ? "ON" : "OFF");
                updated.setParam("PRIM", holder.outputController1.getCurrentValue());
                updated.setParam("SEC", holder.outputController2.getCurrentValue());
                break;
            case "ICHEM":
                break;
        }

        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(updated);

        Intent updateParams = new Intent(context, BackgroundService.class);
        updateParams.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        updateParams.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);
        context.startService(updateParams);
    }

    /**
     * ICHEM shows the channel panel and hides outputs, super-chlorinate and timeout. Any other
     * non-null type does the reverse and restores the pool and spa labels. A null type leaves
     * every view as it is.
     */
    private void updateView(ChemistryHolder holder) {
        if (holder.currentType != null) {
            switch (holder.currentType) {
                case "ICHEM":
                    holder.channelPanel.setVisibility(View.VISIBLE);
                    holder.outputLabel.setVisibility(View.GONE);
                    holder.output1.setVisibility(View.GONE);
                    holder.output2.setVisibility(View.GONE);
                    holder.superChlorContainer.setVisibility(View.GONE);
                    holder.timeoutContainer.setVisibility(View.GONE);
                    break;
                default:
                    holder.channelPanel.setVisibility(View.GONE);
                    holder.outputLabel.setVisibility(View.VISIBLE);
                    holder.output1.setVisibility(View.VISIBLE);
                    holder.output2.setVisibility(View.VISIBLE);
                    holder.superChlorContainer.setVisibility(View.VISIBLE);
                    holder.timeoutContainer.setVisibility(View.VISIBLE);
                    holder.output1Body.setText(R.string.pool);
                    holder.output2Body.setText(R.string.spa);
                    break;
            }
        }
    }

    /**
     * Formats one param of the entity as a summary line in the text view, or hides the view. An
     * empty value hides it. For PRIM, SEC, TIMOUT and COMUART, a value equal to the param's own
     * name counts as unset and also hides it, and for SUPER it reads as OFF. PRIM is labelled with
     * the BODY entity's name and SEC with the SHARE entity's name, so PRIM "60" on a body named
     * "Pool" shows "Pool: 60%". The view also hides when the named entity is missing from the
     * database.
     */
    private void setParam(TextView textView, Entity entity, String param) {
        String value = entity.getParamString(param);
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
            return;
        }

        switch (param) {
            case "PRIM":
                if ("PRIM".equals(value)) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }

                Entity primaryEntity = provider.getDB().getEntity(entity.getParamString("BODY"));
                if (primaryEntity == null) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }

                value = primaryEntity.getName() + ": " + value + "%";
                break;
            case "SEC":
                if ("SEC".equals(value)) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }

                Entity secondaryEntity = provider.getDB().getEntity(entity.getParamString("SHARE"));
                if (secondaryEntity == null) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }

                value = secondaryEntity.getName() + ": " + value + "%";
                break;
            case "TIMOUT":
                if ("TIMOUT".equals(value)) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }
                // Seconds shown as whole hours, so 7200 gives "HRS: 2".
                value = "HRS: " + Integer.valueOf(value) / 3600;  //convert seconds to hour
                break;
            case "BODY":
                Entity bodyEntity = provider.getDB().getEntity(value);
                if (bodyEntity == null) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }
                value = "Body: " + bodyEntity.getName();
                break;
            case "SUPER":
                if ("SUPER".equals(value) || "OFF".equals(value)) {
                    value = "Super-Chlorinate: OFF";
                } else {
                    value = "Super-Chlorinate: ON";
                }
                break;
            case "COMUART":
                if ("COMUART".equals(value)) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }
                value = "Channel: " + value;
                break;
            // Unlisted params fall through the switch and are shown as their raw value.
            case "SUBTYP":
                value = "Type: " + ChemistryMapper.getSubtypeString(value);
        }

        textView.setText(value);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Reaches the database through the Activity's application, so context must be an Activity
     * whose application is NextGenApplication.
     */
    private NextGenDB getDB() {
        return ((NextGenApplication) ((Activity) context).getApplication()).getDB();
    }

    /**
     * Runs after each save. It asks the service to request the entity's params again, using the
     * request message ChemistryMapper builds for the object name.
     */
    private void requestParams(Entity entity) {
        ObjectListMessage<RequestObject> objectListMessage = ChemistryMapper.createRequestParamMessage(entity.getObjectName());

        Intent intent = new Intent(context, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        context.startService(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_chemistry_view;
    }

    /**
     * Row views and the per-row edit state. The holder is also the key under which its pending
     * save is kept.
     */
    static class ChemistryHolder extends EntityConfigurationHolder {
        private EditText name;
        private View output1;
        private View output2;
        private View outputLabel;
        private TextView output1Body;
        private TextView output2Body;
        private ParamControllerView outputController1;
        private ParamControllerView outputController2;
        private ParamControllerView timeoutController;
        private View superChlorContainer;
        private CheckBox superChlorCheckbox;
        private Spinner typeSpinner;
        private Spinner bodySpinner;
        private View channelPanel;
        private Spinner channelSpinner;
        private View timeoutContainer;
        private Button deleteButton;
        // This row's type, channel and super-chlorinate state, which its save sends.
        private String currentType;
        private int currentChannel;
        private boolean superChlorEnabled;
        private TextWatcher nameWatcher;

        ChemistryHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(itemView, listener);
            name = itemView.findViewById(R.id.name);
            // Hidden at creation. Nothing in this class makes the name field visible again, though
            // bind still sets its text and watcher.
            name.setVisibility(View.GONE);
            output1 = itemView.findViewById(R.id.output1);
            output2 = itemView.findViewById(R.id.output2);
            outputLabel = itemView.findViewById(R.id.output_label);
            superChlorContainer = itemView.findViewById(R.id.chlor_container);
            // Hidden until updateView shows it for a non-ICHEM type.
            superChlorContainer.setVisibility(View.GONE);
            timeoutContainer = itemView.findViewById(R.id.timeout_container);
            output1Body = itemView.findViewById(R.id.output1_body);
            output2Body = itemView.findViewById(R.id.output2_body);
            outputController1 = itemView.findViewById(R.id.output_controller1);
            outputController2 = itemView.findViewById(R.id.output_controller2);
            // Caps the secondary output at 20, which bind starts at 10 before reading SEC.
            outputController2.setMaxValue(20);
            timeoutController = itemView.findViewById(R.id.timeout);
            superChlorCheckbox = itemView.findViewById(R.id.chlor_checkbox);
            // Stays hidden. The container's click holds the toggle, and bind keeps the checkbox's
            // checked state in step with the flag.
            superChlorCheckbox.setVisibility(View.GONE);

            typeSpinner = itemView.findViewById(R.id.type_spinner);
            // Disabled from creation, and bind disables and dims it again on every bind.
            typeSpinner.setEnabled(false);//picker is disabled now

            bodySpinner = itemView.findViewById(R.id.body_spinner);
            channelPanel = itemView.findViewById(R.id.channel_panel);
            channelSpinner = itemView.findViewById(R.id.channel_spinner);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }
    }

}
