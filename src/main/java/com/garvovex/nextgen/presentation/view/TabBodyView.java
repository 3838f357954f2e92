/*
 * Shows and controls up to two bodies of water on one tab: the bucket's first entity as the pool
 * and, when the bucket has one, its spa entity. Each body has a power switch, a heater spinner,
 * heat and cool steppers, and temperature and freeze-protection readouts. updateView reloads each
 * body from the database and paints its views, and user changes on a switch or spinner become a
 * SETBODYSTATE command or a SETPARAMLIST message. Both bodies share the single current-entity slot
 * inherited from TabView, so every handler points it at its own body first and stores it back
 * afterwards. While views are being filled from state, processingUpdates is true and the handlers
 * send nothing.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.SetCommand;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.adapter.EntityBucket;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TabBodyView extends TabView {
    private ViewGroup container;

    private boolean processingUpdates; //Added a controller to prevent loop triggered by local event processing

    /**
     * Source of both bodies: the pool is its first entity and the spa is its spa entity.
     */
    private EntityBucket entity;

    /**
     * Replaced with the entity just painted or just handled, so later calls to updateView reuse
     * it.
     */
    private Entity pool = null;
    /**
     * Stays null when the bucket has no spa, which makes updateSpa return at once and leaves every
     * spa field unused.
     */
    private Entity spa = null;

    private ImageView imageView;
    private Switch controlSwitch; // reported as object 'status'
    private TextView textView;
    private ControlNumberStepper highTempStepper;
    private ControlNumberStepper lowTempStepper;
    private TextView temp; // Show the current temperature for the body of water
    private TextView lastTemp;
    private TextView freezeProtection;
    private TextView lblCurrentDegreeSymbol;
    private TextView unit_of_measurment;
    private Spinner heaterSelectorSpinner;
    private View heatTempSelectorContainer;
    private View coolTempSelectorContainer;
    private ArrayAdapter<Entity> heaterListAdapter;
    /**
     * Filled once from all heaters with detail; spinner positions are indexes into this list.
     */
    private List<Entity> heaterList;

    private ImageView spaImageView;
    private Switch spaControlSwitch; // reported as object 'status'
    private TextView spaTextView;
    private ControlNumberStepper spaHighTempStepper;
    private ControlNumberStepper spaLowTempStepper;
    private TextView spaTemp;
    private TextView spaLastTemp;
    private TextView spaFreezeProtection;
    private TextView spaLblCurrentDegreeSymbol;
    private TextView spaUnit_of_measurment;
    private Spinner spaHeaterSelectorSpinner;
    private View spaHeatTempSelectorContainer;
    private View spaCoolTempSelectorContainer;
    private ArrayAdapter<Entity> spaHeaterListAdapter;
    private List<Entity> spaHeaterList;
    /**
     * Looked up with the pool views so that it exists even without a spa; only initSpaViews makes
     * it visible.
     */
    private LinearLayout spaLL;


    public boolean isProcessingUpdates() {
        return processingUpdates;
    }

    /**
     * The flag starts true so that nothing fired while the views are wired sends a command. The
     * pool must be set before initLayout, because initPoolBody reads its HEATER param.
     */
    public TabBodyView(final Context context, final ViewGroup container, EntityBucket entity)
    {
        super(context);
        this.pool = entity.getFirstEntity();
        this.container = container;
        this.heaterList = new ArrayList<>();
        this.spaHeaterList = new ArrayList<>();
        this.processingUpdates = true;
        this.entity = entity;
        initLayout();
    }

    private void initLayout()
    {
        // Inflated with attachToRoot false and then added explicitly with addView below.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.tab_body, container, false);
        initPoolBody(v);
        // Without a spa the spa views are never looked up or given listeners.
        if(isHaveSpa(entity))
            initSpaViews(v);
        addView(v);
        // Runs before the pool listeners are attached, so setting the initial checked state cannot
        // trigger them. A heater selection may be reported later, so only a change is sent.
        updateView();

        // The slot is set to pool before the shared handler runs because it may still point at the
        // spa from the last update or event.
        controlSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            setNeedUpdate(false);   // Prevent loop.
            setEntity(pool);
            onOffSwitchState(button, isChecked);
            pool = getEntity();
        });

        heaterSelectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                setNeedUpdate(false);   // Prevent loop.
                setEntity(pool);
                setHeaterSelected(heaterSelectorSpinner);
                pool = getEntity();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * True only when the bucket has at least one entity and a spa entity; an empty bucket returns
     * false without asking for the spa.
     */
    private boolean isHaveSpa(EntityBucket entity) {
        if(entity.getEntities().size() == 0)
            return false;
        if(entity.getSpaEntity() == null)
            return false;
        return true;
    }

    private void initPoolBody(View v) {
        controlSwitch = (Switch) v.findViewById(R.id.pump_switch);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        this.textView = (TextView) v.findViewById(R.id.label);
        highTempStepper = (ControlNumberStepper) v.findViewById(R.id.heat_temp_stepper);
        lowTempStepper = (ControlNumberStepper) v.findViewById(R.id.cool_temp_stepper);
        heaterSelectorSpinner = (Spinner) v.findViewById(R.id.heater_selector_spinner);
        temp = (TextView) v.findViewById(R.id.temp);
        lastTemp = (TextView) v.findViewById(R.id.body_on_count_label);
        freezeProtection = (TextView) v.findViewById(R.id.freeze_protection);
        lblCurrentDegreeSymbol = (TextView) v.findViewById(R.id.lblCurrentDegreeSymbol);
        unit_of_measurment = (TextView) v.findViewById(R.id.unit_of_measurment);
        heatTempSelectorContainer = (View) v.findViewById(R.id.heat_temp_container);
        coolTempSelectorContainer = (View) v.findViewById(R.id.cool_temp_container);
        heaterList.addAll(getDB().getAllHeatersWithDetail());
        heaterListAdapter = new ArrayAdapter<Entity>(getContext(), android.R.layout.simple_spinner_dropdown_item, heaterList);
        heaterSelectorSpinner.setAdapter(heaterListAdapter);
        // The pool's HEATER param holds an object name, which is looked up here so the matching
        // spinner row can be found.
        Entity poolsHeater = getDB().getEntity(pool.getParamString("HEATER"));
        // indexOf relies on Entity equality between this lookup and the list items.
        heaterSelectorSpinner.setSelection(heaterList.indexOf(poolsHeater)); //Default value
        // The spa container and spinner are found here because initSpaViews shows them before
        // looking up the rest.
        spaLL = (LinearLayout) v.findViewById(R.id.spa_body_ll);
        spaHeaterSelectorSpinner = (Spinner) v.findViewById(R.id.spa_heater_selector_spinner);
    }

    /**
     * The spa gets its own heater list and adapter, so the two spinners keep independent
     * selections. Its listeners are attached before updateView runs, but processingUpdates is
     * still true then, so painting the spa sends nothing.
     */
    private void initSpaViews(View v) {
        // The spa is taken as the spa entity of the bucket.
        spa = entity.getSpaEntity();
        spaLL.setVisibility(View.VISIBLE);
        spaHeaterSelectorSpinner.setVisibility(View.VISIBLE);

        spaControlSwitch = (Switch) v.findViewById(R.id.spa_pump_switch);
        spaImageView = (ImageView) v.findViewById(R.id.spa_imageView);
        spaTextView = (TextView) v.findViewById(R.id.spa_label);
        spaHighTempStepper = (ControlNumberStepper) v.findViewById(R.id.spa_heat_temp_stepper);
        spaLowTempStepper = (ControlNumberStepper) v.findViewById(R.id.spa_cool_temp_stepper);
        spaTemp = (TextView) v.findViewById(R.id.spa_temp);
        spaLastTemp = (TextView) v.findViewById(R.id.spa_last_temp);
        spaFreezeProtection = (TextView) v.findViewById(R.id.spa_freeze_protection);
        spaLblCurrentDegreeSymbol = (TextView) v.findViewById(R.id.spa_lblCurrentDegreeSymbol);
        spaUnit_of_measurment = (TextView) v.findViewById(R.id.spa_unit_of_measurment);
        spaHeatTempSelectorContainer = (View) v.findViewById(R.id.spa_heat_temp_container);
        spaCoolTempSelectorContainer = (View) v.findViewById(R.id.spa_cool_temp_container);
        spaHeaterList.addAll(getDB().getAllHeatersWithDetail());
        spaHeaterListAdapter = new ArrayAdapter<Entity>(getContext(), android.R.layout.simple_spinner_dropdown_item, spaHeaterList);
        spaHeaterSelectorSpinner.setAdapter(spaHeaterListAdapter);
        Entity spaHeater = getDB().getEntity(spa.getParamString("HEATER"));
        spaHeaterSelectorSpinner.setSelection(spaHeaterList.indexOf(spaHeater));

        spaControlSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            setNeedUpdate(false);   // Prevent loop.
            setEntity(spa);
            onOffSwitchState(button, isChecked);
            spa = getEntity();
        });
        spaHeaterSelectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
                setNeedUpdate(false);   // Prevent loop.
                setEntity(spa);
                setHeaterSelected(spaHeaterSelectorSpinner);
                spa = getEntity();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Works on the shared current entity. For example, switching on a body named B1 sends
     * SETBODYSTATE with the arguments B1 and ON; nothing is sent while the views are being filled.
     */
    private void onOffSwitchState(CompoundButton button, boolean isChecked) {
        Timber.d("check changed");
        if (getEntity() != null && !isProcessingUpdates()) {
            String status = isChecked ? "ON" : "OFF";
            SetCommand sc = new SetCommand();
            sc.setMethod("SETBODYSTATE");
            sc.addArguments(getEntity().getObjectName(), status);
            sendCommand(sc);
        }
    }

    /**
     * Used for both spinners despite the parameter name; it reads the selection of whichever
     * spinner is passed.
     */
    private void setHeaterSelected(Spinner spaHeaterSelectorSpinner) {
        if (getEntity() != null && !isProcessingUpdates()) {
            String heaterId = ((Entity)spaHeaterSelectorSpinner.getSelectedItem()).getObjectName();
            // A selection matching the body's current heater was set from its state, so nothing is sent.
            if (heaterId.equals(resolveHeatId(getEntity().refresh(getDB()))))
                return;
            // A new entity carrying only the object name and HEATER, so the message changes only
            // the heater assignment.
            Entity paramEntity = new Entity(getEntity().getObjectName());
            paramEntity.setParam("HEATER", heaterId);
            ObjectListMessage msg = new ObjectListMessage();
            msg.setCommand("SETPARAMLIST");
            msg.getObjectList().add(paramEntity);
            sendUpdate(msg);
        }
    }

    /**
     * Same rule as in setHeaters. For example, HEATER 00000 with HTSRC 000FF gives 000FF; an empty
     * HEATER with HTSRC 000FF also gives 000FF; HEATER H2 is returned unchanged.
     */
    private String resolveHeatId(Entity entity) {
        String srcHeaterId = entity.getParamString("HTSRC");
        String heatId = entity.getParamString("HEATER");
        if((heatId.isEmpty() || heatId.equals("00000")) && "000FF".equals(srcHeaterId))
            heatId = srcHeaterId;
        return heatId;
    }

    @Override
    public void updateView() {
        // Each call sets and clears processingUpdates itself, so the flag is false once both
        // return.
        updatePool(pool);
        updateSpa(spa);
    }

    /**
     * A null entity paints nothing and leaves the flag cleared.
     */
    private void updatePool(Entity entity)
    {
        this.processingUpdates = true;

        if(entity == null) {
            this.processingUpdates = false;
            return;
        }

        setNeedUpdate(false);   // Prevent loop.
        setEntity(entity);
        // Views are painted from the refreshed copy from the database, while the steppers and the
        // pool field keep the passed entity.
        Entity currentEntity = getEntity().refresh(getDB());
        highTempStepper.setEntity(entity);
        lowTempStepper.setEntity(entity);
        setFreezeProtection(currentEntity, false);
        setTemperatureValue(currentEntity, false);
        setHeaters(currentEntity, false);
        textView.setText(currentEntity.getName());
        // Neither spa nor pool leaves the previous image in place.
        if(Entity.isSpa(currentEntity))
            imageView.setImageResource(R.drawable.ic_spa_icon);
        else if(Entity.isPool(currentEntity))
            imageView.setImageResource(R.drawable.ic_pool_icon);
        // Runs while the flag is set, so the switch listener sends no command.
        controlSwitch.setChecked(isStatusOn(currentEntity));

        this.pool = entity;
        this.processingUpdates = false;
    }

    private void updateSpa(Entity entity) {
        this.processingUpdates = true;

        if(entity == null) {
            this.processingUpdates = false;
            return;
        }

        setNeedUpdate(false);   // Prevent loop.
        setEntity(entity);
        Entity currentEntity = getEntity().refresh(getDB());
        spaHighTempStepper.setEntity(entity);
        spaLowTempStepper.setEntity(entity);
        setFreezeProtection(currentEntity, true);
        setTemperatureValue(currentEntity, true);
        setHeaters(currentEntity, true);
        spaTextView.setText(currentEntity.getName());
        if(Entity.isSpa(currentEntity))
            spaImageView.setImageResource(R.drawable.ic_spa_icon);
        else if(Entity.isPool(currentEntity))
            spaImageView.setImageResource(R.drawable.ic_pool_icon);
        spaControlSwitch.setChecked(isStatusOn(currentEntity));

        this.spa = entity;
        this.processingUpdates = false;
    }

    /**
     * Uses the body's own heaters or, when it has none, the heaters of the body named by its SHARE
     * param. The heater whose object name matches the resolved heater id is selected in the body's
     * spinner, and its capabilities decide which stepper containers to show.
     */
    private void setHeaters(Entity entity, boolean isSpa) {
        List<Entity> heaters = entity.getHeatersBody();

        // If the SHARE lookup returns null, the list stays empty and nothing is selected or shown.
        if(heaters.size() < 1) {
            Entity shared = getDB().getEntity(entity.getParamString("SHARE"));

            if(shared != null) {
                heaters = shared.getHeaters();
            }
        }

            for (Entity heater : heaters) {
                Entity h = heater.refresh(getDB());

                // Read from the body, not the heater, so this id is the same in every iteration.
                String srcHeaterId = entity.getParamString("HTSRC");
                String heatId = entity.getParamString("HEATER");

                // Fall back to the heat source when no heater is assigned and the source is "000FF"
                if((heatId.isEmpty() || heatId.equals("00000")) && "000FF".equals(srcHeaterId))
                    heatId = srcHeaterId;

                if (heatId.equals(h.getObjectName())) {
                    // getPosition finds the heater by equality within the body's own adapter.
                    if (isSpa)
                        spaHeaterSelectorSpinner.setSelection(spaHeaterListAdapter.getPosition(h));
                    else
                        heaterSelectorSpinner.setSelection(heaterListAdapter.getPosition(h));
                    // This method only ever shows the containers and never hides them.
                    if (isSpa) {
                        if (h.hasCoolingCapabilities())
                            spaCoolTempSelectorContainer.setVisibility(View.VISIBLE);
                        if (h.hasHeatingCapabilities())
                            spaHeatTempSelectorContainer.setVisibility(View.VISIBLE);
                    } else {
                        if (h.hasCoolingCapabilities())
                            coolTempSelectorContainer.setVisibility(View.VISIBLE);
                        if (h.hasHeatingCapabilities())
                            heatTempSelectorContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Both branches do the same work on the pool or spa views. They first reset to "--" in
         * white at alpha 0x80, then show LSTTMP in solid colours when the body is powered on, or
         * dimmed with the last-temperature label when it is off and the last known temperature is
         * enabled.
         */
        private void setTemperatureValue (Entity entity, boolean isSpa){
            if (isSpa) {
                spaLastTemp.setVisibility(View.GONE);
                spaLastTemp.setTextColor(Color.parseColor("#80FFFFFF"));
                spaTemp.setText("--");
                spaTemp.setTextColor(Color.parseColor("#80FFFFFF"));
                spaLblCurrentDegreeSymbol.setTextColor(Color.parseColor("#80FFFFFF"));
                spaUnit_of_measurment.setTextColor(Color.parseColor("#80FFFFFF"));
                if (entity.isPoweredOn()) {
                    spaTemp.setText(entity.getParamStringWithDefault("LSTTMP"));
                    spaTemp.setTextColor(Color.parseColor("#FFFFFF"));
                    spaLblCurrentDegreeSymbol.setTextColor(Color.parseColor("#54b5ff"));
                    spaUnit_of_measurment.setTextColor(Color.parseColor("#FFFFFF"));
                } else if (getDB().isLastKnownTempEnabled()) {
                    spaLastTemp.setVisibility(View.VISIBLE);
                    spaTemp.setText(entity.getParamStringWithDefault("LSTTMP"));
                    spaTemp.setTextColor(Color.parseColor("#80FFFFFF"));
                    spaLblCurrentDegreeSymbol.setTextColor(Color.parseColor("#80FFFFFF"));
                    spaUnit_of_measurment.setTextColor(Color.parseColor("#80FFFFFF"));
                }
            } else {
                lastTemp.setVisibility(View.GONE);
                lastTemp.setTextColor(Color.parseColor("#80FFFFFF"));
                temp.setText("--");
                temp.setTextColor(Color.parseColor("#80FFFFFF"));
                lblCurrentDegreeSymbol.setTextColor(Color.parseColor("#80FFFFFF"));
                unit_of_measurment.setTextColor(Color.parseColor("#80FFFFFF"));
                if (entity.isPoweredOn()) {
                    temp.setText(entity.getParamStringWithDefault("LSTTMP"));
                    temp.setTextColor(Color.parseColor("#FFFFFF"));
                    lblCurrentDegreeSymbol.setTextColor(Color.parseColor("#54b5ff"));
                    unit_of_measurment.setTextColor(Color.parseColor("#FFFFFF"));
                } else if (getDB().isLastKnownTempEnabled()) {
                    lastTemp.setVisibility(View.VISIBLE);
                    temp.setText(entity.getParamStringWithDefault("LSTTMP"));
                    temp.setTextColor(Color.parseColor("#80FFFFFF"));
                    lblCurrentDegreeSymbol.setTextColor(Color.parseColor("#80FFFFFF"));
                    unit_of_measurment.setTextColor(Color.parseColor("#80FFFFFF"));
                }
            }
        }

        private void setFreezeProtection (Entity entity, boolean isSpa){
            // Queried on every call, even when the body is off.
            List<Entity> freezeCircuits = getDB().getCircuitsBySubType("FRZ");

            if (isSpa)
                spaFreezeProtection.setVisibility(View.GONE);
            else
                freezeProtection.setVisibility(View.GONE);
            // The warning shows only if the body is powered on and the first FRZ circuit reports
            // STATUS ON; any other circuits are not checked.
            if (entity.isPoweredOn()) {
                if (freezeCircuits.size() > 0) {
                    if (freezeCircuits.get(0) != null) {
                        if (freezeCircuits.get(0).getParamString("STATUS").equals("ON")) {
                            if (isSpa) {
                                spaFreezeProtection.setVisibility(View.VISIBLE);
                            } else {
                                freezeProtection.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }

        /**
         * True for STATUS ON or DLYON; a null entity or any other status gives false.
         */
        public boolean isStatusOn (Entity entity)
        {
            boolean isStatusOn = false;
            if (entity != null) {
                Object status = entity.getParam("STATUS");

                if ("ON".equals(status) || "DLYON".equals(status)) {
                    isStatusOn = true;
                }
            }
            return isStatusOn;
        }
    }
