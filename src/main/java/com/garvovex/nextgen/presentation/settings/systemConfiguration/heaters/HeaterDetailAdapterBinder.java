/*
 * Shows and edits heater configuration in a settings list, one row per heater Entity, and sends
 * each row's changes to a background service. bind() fills a recycled HeaterHolder from the
 * entity's parameters and chooses which controls are visible for the heater subtype. The body
 * spinner offers only the bodies that canSelectThisHeater allows, plus the heater's current body.
 * Every user edit writes the new parameter into the entity and calls startSaveTask. That method
 * debounces through a single Handler and SaveRunnable pair shared by all rows, then calls
 * updateHeater, which builds a SETPARAMLIST message and starts BackgroundService with it.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.HeaterMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

public class HeaterDetailAdapterBinder implements EntityAdapterBinder {
    /**
     * The order of this list is the position order of typeSpinner, so bind() picks the selection
     * with heaterTypes.indexOf(subtype).
     */
    private ArrayList<String> heaterTypes = new ArrayList<>();
    private Context context;
    private NextGenDB.DatabaseProvider provider;
    private Handler handler;
    /**
     * Together with handler, holds at most one pending save for the whole binder; SaveRunnable.run
     * clears this field when it is still the current one.
     */
    private Runnable saveRunnable;
    private HeaterConfigurationFragment heaterConfigurationFragment;
    /**
     * For shared systems this becomes the pool body's object name, a space, then the pool body's
     * SHARE parameter, and serves as the object name of the synthetic Pool/Spa body.
     */
    private String poolSpaBodyObjects = "";
    private String poolSpaBodyName = "Pool/Spa";
    boolean isSharedSystem=false;
    /**
     * Ensures the synthetic Pool/Spa body is appended to bodyEntities once per binder, because
     * bind() runs for every row and every rebind.
     */
    boolean isPoolSpaEntityAdded=false;
    /**
     * Set by a real touch on any body spinner and cleared by the next body selection. Only a
     * touched selection is saved, so the spinner's own callback for the selection set in bind()
     * changes the entity without sending it. The flag is shared by all rows.
     */
    private boolean bodySpinnerTouched = false;

    public HeaterDetailAdapterBinder(Context context, NextGenDB.DatabaseProvider provider, HeaterConfigurationFragment heaterConfigurationFragment) {
        this.context = context;
        this.provider = provider;
        this.heaterConfigurationFragment = heaterConfigurationFragment;
        heaterTypes.add("HTPMP");
        heaterTypes.add("SOLAR");
        heaterTypes.add("GENERIC");
        heaterTypes.add("ULTRA");
        heaterTypes.add("HCOMBO");
        heaterTypes.add("MAX");
        heaterTypes.add("MASTER");
        // Bodies are read once here, so bodies added to the database later do not appear until a
        // new binder is built.
        bodyEntities = provider.getDB().getAllBodies();
        // The system counts as shared only when the first panel's type is exactly "SHARE"; that
        // decides whether a Pool/Spa body is built in bind().
        if(provider.getDB().getFirstPanelType().equals("SHARE")){
            isSharedSystem=true;
        }else{
            isSharedSystem=false;
        }
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int index, View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        // The index is not used; every row gets the same holder type.
        return new HeaterHolder(view, onItemClickListener);
    }

    //include all available options
    List<Entity> bodyEntities;

    @Override
    public void bind(RecyclerView.ViewHolder baseHolder, Entity entity) {
        // Rows whose entity has an empty name are left unbound, so their views keep whatever a
        // previous bind put in them.
        if (entity.getName().isEmpty()) {
            return;
        }
        final HeaterHolder holder = (HeaterHolder)baseHolder;
        holder.bind(entity);

        // One-element arrays let the anonymous listeners and lambdas below read and change per-row
        // state, which captured locals cannot do. Each bind() call makes its own set.
        final long[] startTemp = new long[1];
        final long[] stopTemp = new long[1];
        final int[] spinnerpositionAddress = new int[1];
        final int[] spinnerpositionBody = new int[1];

        final boolean[] coolingChecked = new boolean[1];

        //make spinner
        holder.typeSpinner.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, heaterTypes) {
            // The adapter keeps the raw subtype codes so indexOf works on heaterTypes, but
            // displays the text HeaterMapper returns for each code.
            @Override
            public String getItem(int position) {
                return HeaterMapper.getHeaterSubtypeString(super.getItem(position));
            }
        });
        // These two lists run in parallel: index i holds a body's display name in bodyTemp and its
        // object name in bodyTempTempObject, so spinner position i maps back to the object name
        // stored in BODY.
        ArrayList<String> bodyTemp=new ArrayList<>();
        ArrayList<String> bodyTempTempObject=new ArrayList<>();
        //create a combined pool/spa body entity from the pool body
        for(Entity bodyentity:bodyEntities){
            // If several POOL bodies exist, the last one in the list sets the combined name. For
            // example, pool "B1" with SHARE "B2" gives "B1 B2".
            if(isSharedSystem&&(bodyentity.getSubType().equals("POOL"))){
               String shared =bodyentity.getParamString("SHARE");
               poolSpaBodyObjects=bodyentity.getObjectName()+" "+shared;
            }
        }
        // the pool/spa entity is only shown for shared bodies
        if(isSharedSystem&!isPoolSpaEntityAdded) {
            // The synthetic body has no database row; its object name is the combined string, so a
            // heater whose BODY is "B1 B2" matches it.
            Entity  poolSpaBodyEntity=new Entity();
            poolSpaBodyEntity.setName(poolSpaBodyName);
            poolSpaBodyEntity.setObjectType("BODY");
            poolSpaBodyEntity.setObjectName(poolSpaBodyObjects);
            // It is added to the binder's bodyEntities list, so every later bind() and every later
            // row sees it too.
            bodyEntities.add(poolSpaBodyEntity);
            isPoolSpaEntityAdded=true;
        }
        //bodies currently assigned to this heater
        String heaterBodyObjects=entity.getParamString("BODY");
        String heaterSubType= entity.getParamString("SUBTYP");
        //keep the bodies this heater type can be assigned to, plus its current body
        for (Entity bodyentity : bodyEntities) {
            // A heater's own assignment can remove its subtype inside canSelectThisHeater. The
            // second test keeps the current body listed anyway, so the spinner can still show it.
            if(canSelectThisHeater(bodyentity,heaterSubType)||heaterBodyObjects.equals(bodyentity.getObjectName())) {
                bodyTemp.add(bodyentity.getName());
                bodyTempTempObject.add(bodyentity.getObjectName());
            }
        }

        ArrayAdapter<String> bodyListAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, bodyTemp);

        holder.bodySpinner.setAdapter(bodyListAdapter);
        // The selection is found by object name, not display name, because several bodies may
        // share a name.
        int bodyPositon=bodyTempTempObject.indexOf(heaterBodyObjects);
        holder.bodySpinner.setSelection(bodyPositon);


        ArrayList<String> addressList = new ArrayList<>();
        // Addresses run from 1 to 16, so spinner position p stands for address p + 1.
        for (int i = 1; i < 17; i++) {
            addressList.add(String.valueOf(i));
        }

        ArrayAdapter<String> addressListAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, addressList);
        holder.addressSpinner.setAdapter(addressListAdapter);

        // Reads COOL with a default of false and writes it straight back, so the parameter is
        // present on the entity after every bind.
        coolingChecked[0] = entity.getParamBool("COOL",false);
        entity.setParam("COOL", coolingChecked[0]);


        String subtype = entity.getParamString("SUBTYP");
        // typeSpinner is disabled below, so this selection only shows the type; the subtype is
        // never changed here.
        holder.typeSpinner.setSelection(heaterTypes.indexOf(subtype));
        // The holder is recycled, so the watcher from the previous entity is removed before
        // setText. Otherwise the programmatic text change would rename and save that other heater.
        if (holder.nameWatcher != null) {
            holder.name.removeTextChangedListener(holder.nameWatcher);
        }
        holder.name.setText(entity.getName());
        holder.name.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The type is read-only in this screen: the spinner is disabled and dimmed to half
        // opacity.
        holder.typeSpinner.setEnabled(false);
        holder.typeSpinner.setAlpha(0.5f);

        holder.bodySpinner.setEnabled(true);

        holder.bodySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the spinner handle the touch as usual; the listener only
                // records that the user started the selection.
                bodySpinnerTouched = true;
                return false;
            }
        });
        holder.bodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions are stored as i + 1, so the initial 0 never matches. The first
                // callback therefore always stores the BODY value, and a repeat of the same
                // position is ignored.
                if (spinnerpositionBody[0] == (i + 1)) {
                    return;
                }

                spinnerpositionBody[0] = i+1;

                // Reverse lookup through the parallel list: position 2 stores the object name at
                // index 2 of bodyTempTempObject.
                entity.setParam("BODY", bodyTempTempObject.get(i));
                // The flag is consumed here, so only the first selection after a touch schedules a
                // save.
                if(bodySpinnerTouched) {
                    bodySpinnerTouched = false;
                    startSaveTask(entity);
                }

            }

            @Override

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final String startTemperatureString = entity.getParamString("START");
        if (startTemperatureString != null) { //need this check to potentially to prevent null pointer
            try {
                // Any non-numeric text leaves the value at 0, which the first temperature
                // controller then shows.
                startTemp[0] = Integer.parseInt(startTemperatureString);
            } catch (Exception e) {
                startTemp[0] = 0;
            }
        }

        final String stopTemperatureString = entity.getParamString("STOP");
        if (stopTemperatureString != null) { //need this check to potentially to prevent null pointer
            try {
                stopTemp[0] = Integer.parseInt(stopTemperatureString);
            } catch (Exception e) {
                stopTemp[0] = 0;
            }
        }

        if (entity.getParamString("COMUART") != null) {//need this check to potentially to prevent null pointer
            // COMUART is the address stored as text; an empty string becomes 0. For example, "5"
            // gives 5, and the address spinner is later set to position 4.
            spinnerpositionAddress[0] = Integer.parseInt(entity.getParamString("COMUART").equals("") ? "0" : entity.getParamString("COMUART"));
        } else {
            entity.setParam("COMUART", "1");
        }

        final ArrayList<String> heatModeList = new ArrayList<>();
        heatModeList.add("Heat Pump Only");
        heatModeList.add("Gas Heat Only");
        heatModeList.add("Hybrid Mode");
        heatModeList.add("Dual Mode");

        ArrayAdapter<String> hybridHeatModeListAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, heatModeList);
        holder.hybridHeatModeSpinner.setAdapter(hybridHeatModeListAdapter);

        String heatModeInt = entity.getParamString("HTMODE", "3"); //default is 3 (hybrid mode)
        // HTMODE values 1 to 4 map onto heatModeList in order, so the spinner position is mode
        // minus 1. For example, "2" becomes "Gas Heat Only" at position 1.
        String currentHeatMode = getHeatMode(heatModeInt);
        int currentHeatModePosition = heatModeList.indexOf(currentHeatMode);
        holder.hybridHeatModeSpinner.setSelection(currentHeatModePosition);

        int ecoTime = entity.getParamInt("TIME", 1); //default is 1
        holder.hybridEcoTimeController.setCurrentValue(ecoTime);

        int boostTemp = entity.getParamInt("BOOST", 5); //default is 5
        holder.hybridBoostTempController.setCurrentValue(boostTemp);

        int delayTime = entity.getParamInt("DLY", 5); //default is 5
        holder.cooldownDelayController.setCurrentValue(delayTime);

        // Each case sets the visibility of every container it lists, because a recycled holder may
        // still show another subtype's controls. The default case changes nothing, so an unknown
        // subtype keeps the previous row's layout.
        switch (subtype) {
            case "ULTRA":
                // ULTRA shows one temperature control labelled as a differential, plus address and
                // cooling.
                holder.hybridBoostTempContainer.setVisibility(View.GONE);
                holder.tempContainer2.setVisibility(View.GONE);
                holder.tempContainer1.setVisibility(View.VISIBLE);
                holder.addressContainer.setVisibility(View.VISIBLE);
                holder.coolingContainer.setVisibility(View.VISIBLE);
                holder.hybridHeatModeContainer.setVisibility(View.GONE);
                holder.hybridEcoTimeContainer.setVisibility(View.GONE);
                holder.cooldownDelayContainer.setVisibility(View.GONE);
                holder.tempLabel1.setText("Differential Temp");
                holder.coolingLabel.setText(R.string.heater_cooling);
                holder.tempController1.setValues(1,12);
                break;
            case "HTPMP":
                holder.hybridBoostTempContainer.setVisibility(View.GONE);
                holder.tempContainer1.setVisibility(View.GONE);
                holder.tempContainer2.setVisibility(View.GONE);
                holder.addressContainer.setVisibility(View.GONE);
                holder.coolingContainer.setVisibility(View.GONE);
                holder.hybridHeatModeContainer.setVisibility(View.GONE);
                holder.hybridEcoTimeContainer.setVisibility(View.GONE);
                holder.cooldownDelayContainer.setVisibility(View.GONE);
                // HTPMP hides every optional container; only name, type and body remain visible.
                holder.tempLabel1.setText(R.string.heater_temp);
                holder.tempController1.setValues(1,12);
                break;
            case "SOLAR":
                holder.hybridBoostTempContainer.setVisibility(View.GONE);
                holder.tempContainer2.setVisibility(View.VISIBLE);
                holder.tempContainer1.setVisibility(View.VISIBLE);
                holder.addressContainer.setVisibility(View.GONE);
                holder.coolingContainer.setVisibility(View.VISIBLE);
                holder.hybridHeatModeContainer.setVisibility(View.GONE);
                holder.hybridEcoTimeContainer.setVisibility(View.GONE);
                holder.cooldownDelayContainer.setVisibility(View.GONE);
                holder.tempLabel1.setText(R.string.heater_start_temp);
                holder.tempLabel2.setText(R.string.heater_stop_temp);
                holder.coolingLabel.setText(R.string.heater_nocturnal_cooling);
                // SOLAR is the only subtype showing both temperature controls, with start and stop
                // labels and a nocturnal cooling option.
                holder.tempController1.setValues(4,9);
                holder.tempController2.setValues(2,5);
                break;
            case "GENERIC":
                // GENERIC shows only the cooldown delay; MASTER and MAX below show the delay and
                // the address.
                holder.cooldownDelayContainer.setVisibility(View.VISIBLE);
                holder.tempContainer1.setVisibility(View.GONE);
                holder.tempContainer2.setVisibility(View.GONE);
                holder.addressContainer.setVisibility(View.GONE);
                holder.coolingContainer.setVisibility(View.GONE);
                holder.hybridHeatModeContainer.setVisibility(View.GONE);
                holder.hybridEcoTimeContainer.setVisibility(View.GONE);
                holder.hybridBoostTempContainer.setVisibility(View.GONE);
                break;
            case "HCOMBO":
                // HCOMBO shows the boost temperature, heat mode, eco time and address controls.
                holder.hybridBoostTempContainer.setVisibility(View.VISIBLE);
                holder.tempContainer2.setVisibility(View.GONE);
                holder.tempContainer1.setVisibility(View.GONE);
                holder.addressContainer.setVisibility(View.VISIBLE);
                holder.coolingContainer.setVisibility(View.GONE);
                holder.hybridHeatModeContainer.setVisibility(View.VISIBLE);
                holder.hybridEcoTimeContainer.setVisibility(View.VISIBLE);
                holder.cooldownDelayContainer.setVisibility(View.GONE);
                holder.tempLabel1.setText("Boost Temp");
                holder.tempLabel2.setText("");
                holder.coolingLabel.setText(R.string.heater_cooling);
                holder.hybridBoostTempController.setValues(5,10);
                holder.hybridEcoTimeController.setValues(1,6);
                break;
            case "MASTER":
                holder.cooldownDelayContainer.setVisibility(View.VISIBLE);
                holder.tempContainer1.setVisibility(View.GONE);
                holder.tempContainer2.setVisibility(View.GONE);
                holder.addressContainer.setVisibility(View.VISIBLE);
                holder.coolingContainer.setVisibility(View.GONE);
                holder.hybridHeatModeContainer.setVisibility(View.GONE);
                holder.hybridEcoTimeContainer.setVisibility(View.GONE);
                holder.hybridBoostTempContainer.setVisibility(View.GONE);
                break;
            case "MAX":
                holder.cooldownDelayContainer.setVisibility(View.VISIBLE);
                holder.tempContainer1.setVisibility(View.GONE);
                holder.tempContainer2.setVisibility(View.GONE);
                holder.addressContainer.setVisibility(View.VISIBLE);
                holder.coolingContainer.setVisibility(View.GONE);
                holder.hybridHeatModeContainer.setVisibility(View.GONE);
                holder.hybridEcoTimeContainer.setVisibility(View.GONE);
                holder.hybridBoostTempContainer.setVisibility(View.GONE);
                break;
            default: //error
                break;
        }

        // Values are pushed into the controls after the layout is chosen, including controls that
        // the subtype hides.
        holder.tempController1.setCurrentValue(startTemp[0]);
        holder.tempController2.setCurrentValue(stopTemp[0]);
        // The address spinner's stored position is address minus 1. With COMUART "5", position 4
        // is selected, and its callback gives 4 + 1 = 5, which matches and saves nothing.
        holder.addressSpinner.setSelection(spinnerpositionAddress[0] - 1);
        holder.coolingCheckbox.setChecked(coolingChecked[0]);

        //save listener
        holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //if the text is the stored name, as when it is set programmatically, ignore listener action
                if (charSequence.toString().equals(entity.getName())) {
                    // This check stops setText and other matching text from scheduling a save,
                    // since the stored name already equals the text.
                    return;
                }

                //todo compare to prevoius string, make sure its not a new entry
                entity.setName(charSequence.toString());
                // Every keystroke calls this; the 3000 ms debounce in startSaveTask turns typing
                // into one send.
                startSaveTask(entity);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // The watcher is kept on the holder so the next bind of this recycled view can remove it
        // before setting new text.
        holder.name.addTextChangedListener(holder.nameWatcher);

        holder.addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //ignore a selection that matches the current address
                if (spinnerpositionAddress[0] == (i + 1)) {
                    return;
                }

                // The new address is stored as an int here, while bind() reads COMUART back as a
                // string.
                spinnerpositionAddress[0] = i + 1;
                entity.setParam("COMUART", spinnerpositionAddress[0]);
                startSaveTask(entity);
            }

            @Override

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        holder.coolingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the checkbox are flipped separately. Taps on the container toggle
                // cooling, and the checkbox is made to follow the new state.
                coolingChecked[0] = !coolingChecked[0];
                entity.setParam("COOL", coolingChecked[0] ? "ON" : "OFF");
                if (holder.coolingCheckbox.isChecked()) {
                    holder.coolingCheckbox.setChecked(false);
                } else {
                    holder.coolingCheckbox.setChecked(true);
                }
                startSaveTask(entity);
            }
        });


        holder.tempController1.setOnValueChangedListener((oldValue, newValue) -> {
            // A callback that repeats the known value is dropped, so it schedules no save.
            if (startTemp[0] == newValue) {
                return;
            }

            startTemp[0] = newValue;
            // START is written as an int; bind() parses it back from the parameter's string form.
            entity.setParam("START", (int)startTemp[0]);
            startSaveTask(entity);
        });

        holder.tempController2.setOnValueChangedListener((oldValue, newValue) -> {
            if (stopTemp[0] == newValue) {
                return;
            }
            stopTemp[0] = newValue;
            entity.setParam("STOP", (int)stopTemp[0]);
            startSaveTask(entity);
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity here, or the cast fails. Deletion happens only
                // after the user confirms, and is handed to the fragment.
                new AlertDialog.Builder((Activity) context)
                        .setTitle(R.string.heater_remove_heater)
                        .setMessage(R.string.heater_remove_heater_confirmation)
                        .setPositiveButton("Yes", (dialog, which) -> heaterConfigurationFragment.deleteEntity(entity))
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        holder.hybridHeatModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The callback fired by the programmatic selection during bind matches the stored
                // mode and schedules no save.
                int heatModeInt = getHeatModeInt(position); //+1 because ui counts from index 0
                // The stored value is compared as text, with the same "3" default that bind()
                // uses, so an unset HTMODE and a selection at position 2 count as equal.
                if (String.valueOf(heatModeInt).equals(entity.getParamString("HTMODE", "3"))) return;
                entity.setParam("HTMODE", heatModeInt);
                startSaveTask(entity);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        holder.hybridBoostTempController.setOnValueChangedListener((oldValue, newValue) -> {
            // Unlike the temperature controls, the boost, eco time and delay listeners save on
            // every callback without comparing against the previous value.
            entity.setParam("BOOST", (int)newValue);
            startSaveTask(entity);
        });

        holder.hybridEcoTimeController.setOnValueChangedListener((oldValue, newValue) -> {
            entity.setParam("TIME", (int)newValue);
            startSaveTask(entity);
        });

        holder.cooldownDelayController.setOnValueChangedListener((oldValue, newValue) -> {
            entity.setParam("DLY", (int)newValue);
            startSaveTask(entity);
        });

    }

    /**
     * Answers whether a heater of the given subtype may be assigned to this body. It starts from
     * all seven subtypes and removes each subtype that is already used on this body or by two or
     * more heaters in total.
     */
    private boolean canSelectThisHeater(Entity bodyEntity,String subtype) {
        // This local list shadows the field, so the removals here never touch the type spinner's
        // list.
        ArrayList<String> heaterTypes = new ArrayList<>();
        heaterTypes.add("HTPMP");
        heaterTypes.add("SOLAR");
        heaterTypes.add("GENERIC");
        heaterTypes.add("ULTRA");
        heaterTypes.add("HCOMBO");
        heaterTypes.add("MAX");
        heaterTypes.add("MASTER");
        // The heater list is read from the database on every call, and numOfHeatersOfThisTypeUsed
        // reads it again for each heater whose body does not match. bind() calls this method once
        // per body.
        List<Entity> heaters = provider.getDB().getAllHeatersWithDetail();
        for (Entity heaterEntity : heaters) {
            // Short-circuit evaluation skips the count when the heater already sits on this body.
            // The count is global, so if two SOLAR heaters exist, SOLAR is removed for every body.
            if (heaterEntity.getParamString("BODY", "").equals(bodyEntity.getObjectName()) || numOfHeatersOfThisTypeUsed(heaterEntity.getSubType()) >= 2) {
                heaterTypes.remove(heaterEntity.getSubType());
                // HTPMP, ULTRA and HCOMBO exclude one another: one of them on a body, or used
                // twice overall, removes all three. For example, a ULTRA heater on body B1 stops
                // any HCOMBO heater from choosing B1.
                if (heaterEntity.getSubType().equals("HTPMP") || heaterEntity.getSubType().equals("ULTRA") || heaterEntity.getSubType().equals("HCOMBO")) {
                    heaterTypes.remove("HTPMP");
                    heaterTypes.remove("ULTRA");
                    heaterTypes.remove("HCOMBO");
                }
                // GENERIC, MASTER and MAX form a second group that is removed together in the same
                // way; SOLAR only removes itself.
                if (heaterEntity.getSubType().equals("GENERIC") || heaterEntity.getSubType().equals("MASTER") || heaterEntity.getSubType().equals("MAX")) {
                    heaterTypes.remove("GENERIC");
                    heaterTypes.remove("MASTER");
                    heaterTypes.remove("MAX");
                }
            }
        }
        // The answer is false when no match remains, so an empty type list leaves that body off
        // the spinner.
        return heaterTypes.contains(subtype);
    }

    private int numOfHeatersOfThisTypeUsed(String subtype) {
        List<Entity> heaters = provider.getDB().getAllHeatersWithDetail();
        int count = 0;
        // Counts heaters of one subtype across the whole system, regardless of body; the bound
        // heater itself is included.
        for (Entity heaterEntity : heaters) {
            if (heaterEntity.getSubType().equals(subtype)) {
                count++;
            }
        }
        return count;
    }



    /**
     * Turns a stored HTMODE string into a label of heatModeList. Unknown values fall back to
     * Hybrid Mode, the same as the "3" default.
     */
    private String getHeatMode(String heatModeInt) {
        String currentHeatMode;
        switch (heatModeInt) {
            case "1":
                currentHeatMode = "Heat Pump Only";
                break;
            case "2":
                currentHeatMode = "Gas Heat Only";
                break;
            case "3":
                currentHeatMode = "Hybrid Mode";
                break;
            case "4":
                currentHeatMode = "Dual Mode";
                break;
            case "0":
                // "ERROR" is not in heatModeList, so indexOf gives -1 for a stored "0".
                currentHeatMode = "ERROR";
                break;
            default:
                currentHeatMode = "Hybrid Mode";
        }
        return currentHeatMode;
    }

    /**
     * Inverse of the position rule in bind(): position 0 gives mode 1 (Heat Pump Only) and
     * position 3 gives mode 4 (Dual Mode).
     */
    private int getHeatModeInt(int position) {
        return position+1;
    }


    /**
     * Debounces saves by 3000 ms: each call cancels the pending save and schedules a new one, so a
     * burst of edits sends one update. There is one pending save per binder, not per heater, so
     * editing a second heater within 3 s sends the first heater's pending save at once.
     */
    private void startSaveTask(Entity entity) {

        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            if (((SaveRunnable) saveRunnable).heater != entity) {
                saveRunnable.run();
            }
        }

        // Handler() without arguments binds to the calling thread's Looper; these calls come from
        // view listeners, so the save runs on that thread after the delay.
        handler = new Handler();
        saveRunnable = new SaveRunnable(entity);

        handler.postDelayed(saveRunnable, 3000);
    }

    /**
     * Sends any pending save at once instead of dropping it. Because run() clears saveRunnable, a
     * second call does nothing until a new edit is scheduled.
     */
    public void onDetachAction() {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
    }

    //send data
    private void updateHeater(Entity entity) {
        // The toast appears when the message is handed off, not when the server confirms it.
        NextGenToast.makeText(context, "sending data...", Toast.LENGTH_LONG).show();

        // A new Entity carrying only the object name is filled with the fields for this subtype,
        // so each message holds just those parameters.
        Entity sendHeater = new Entity(entity.getObjectName());
        //send updates to server
        sendHeater.setParam("SNAME", entity.getName());
        sendHeater.setParam("BODY", entity.getParam("BODY"));
        // The fields sent follow the subtype. Every heater sends SNAME and BODY; HCOMBO sends the
        // most fields; an unknown subtype sends only name and body.
        switch (entity.getParamString("SUBTYP")) {
            case "HTPMP":
                sendHeater.setParam("START", entity.getParamInt("START", 0));
                break;
            case "SOLAR":
                sendHeater.setParam("COOL", entity.getParamString("COOL"));
                sendHeater.setParam("START", entity.getParamInt("START", 0));
                sendHeater.setParam("STOP", entity.getParamInt("STOP", 0));
                break;
            case "GENERIC":
                sendHeater.setParam("DLY", entity.getParamInt("DLY", 0));
                break;
            case "HCOMBO":
                // The defaults match the ones bind() shows, so TIME is 1 and BOOST is 5 when they
                // are unset.
                sendHeater.setParam("COMUART", entity.getParamString("COMUART"));
                sendHeater.setParam("COOL", entity.getParamString("COOL"));
                sendHeater.setParam("START", entity.getParamInt("START", 0));
                sendHeater.setParam("TIME", entity.getParamInt("TIME", 1));
                sendHeater.setParam("BOOST", entity.getParamInt("BOOST", 5));
                sendHeater.setParam("HTMODE", entity.getParamString("HTMODE"));
                break;
            case "ULTRA":
                sendHeater.setParam("COMUART", entity.getParamString("COMUART"));
                sendHeater.setParam("COOL", entity.getParamString("COOL"));
                sendHeater.setParam("START", entity.getParamInt("START", 0));
                break;
            case "MASTER":
                sendHeater.setParam("COMUART", entity.getParamString("COMUART"));
                sendHeater.setParam("DLY", entity.getParamInt("DLY", 0));
                break;
            case "MAX":
                sendHeater.setParam("COMUART", entity.getParamString("COMUART"));
                sendHeater.setParam("DLY", entity.getParamInt("DLY", 0));
                break;
            default:
                break;
        }

        // The message holds one heater, and SETPARAMLIST is the command it carries.
        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList().add(sendHeater);

        //hand the parameter list to the background service
        Intent intent = new Intent(context.getApplicationContext(), BackgroundService.class);
        // The action and extra key strings must match what BackgroundService reads; a message sent
        // without them does nothing.
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", objectListMessage);
        context.startService(intent);


    }

    @Override
    public int getLayoutResId() {
        // Each id looked up in HeaterHolder must exist in this layout.
        return R.layout.item_heater_view;
    }

    //view holder
    private static class HeaterHolder extends EntityConfigurationHolder {
        /**
         * View lookups are done once per recycled row; bind() then only changes content,
         * visibility and listeners.
         */
        private EditText name;
        private View tempContainer1;
        private View tempContainer2;
        private View hybridHeatModeContainer;
        private View hybridEcoTimeContainer;
        private View hybridBoostTempContainer;
        private View cooldownDelayContainer;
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
        private Spinner hybridHeatModeSpinner;
        private ParamControllerView hybridEcoTimeController;
        private ParamControllerView hybridBoostTempController;
        private ParamControllerView cooldownDelayController;
        private Button deleteButton;
        /**
         * Kept so the next bind can remove the previous entity's watcher from this reused
         * EditText.
         */
        private TextWatcher nameWatcher;

        HeaterHolder(View v, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(v, listener);

            name = v.findViewById(R.id.name);
            // bind() sets the same IME option again, so the Done action holds either way.
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            tempContainer1 = v.findViewById(R.id.temp_container1);
            tempContainer2 = v.findViewById(R.id.temp_container2);
            hybridHeatModeContainer = v.findViewById(R.id.hybrid_heat_mode_container);
            hybridEcoTimeContainer = v.findViewById(R.id.hybrid_eco_time_container);
            hybridBoostTempContainer = v.findViewById(R.id.hybrid_boost_temp_container);
            cooldownDelayContainer = v.findViewById(R.id.cooldown_delay_container);
            coolingContainer = v.findViewById(R.id.cooling_container);
            addressContainer = v.findViewById(R.id.address_container);
            tempLabel1 = v.findViewById(R.id.temp_label1);
            tempLabel2 = v.findViewById(R.id.temp_label2);
            coolingLabel = v.findViewById(R.id.cooling_label);
            tempController1 = v.findViewById(R.id.temp_controller1);
            tempController2 = v.findViewById(R.id.temp_controller2);
            coolingCheckbox = v.findViewById(R.id.cooling_checkbox);
            typeSpinner = v.findViewById(R.id.type_spinner);
            bodySpinner = v.findViewById(R.id.body_spinner);
            addressSpinner = v.findViewById(R.id.address_spinner);
            hybridHeatModeSpinner = v.findViewById(R.id.hybrid_heat_mode_spinner);
            hybridEcoTimeController = v.findViewById(R.id.hybrid_eco_time_controller);
            hybridBoostTempController = v.findViewById(R.id.hybrid_boost_temp_controller);
            cooldownDelayController = v.findViewById(R.id.cooldown_delay_controller);
            deleteButton = v.findViewById(R.id.delete_button);
        }
    }

    /**
     * The inner class, not a static one, lets run() clear the binder's saveRunnable field.
     */
    private class SaveRunnable implements Runnable {

        /**
         * startSaveTask compares this reference by identity to tell whether the pending save
         * belongs to another heater.
         */
        Entity heater;

        SaveRunnable(Entity heater) {
            this.heater = heater;
        }

        @Override
        public void run() {
            // It is cleared only if it is still the current save, so a flush that runs during
            // startSaveTask is not repeated later by onDetachAction.
            if (saveRunnable == this)
                saveRunnable = null;
            // Sends whatever values the entity holds when this runs, not the values at the time of
            // scheduling.
            updateHeater(heater);
        }
    }
}
