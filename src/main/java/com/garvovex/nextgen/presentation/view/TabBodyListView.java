/*
 * Shows the pool and spa body entities from the database as a vertical list inside a tab, one row
 * per body, with an on/off switch, the current or last known temperature, a heater selector and
 * set-point steppers. The constructor builds the list and fills it once; after that the rows are
 * reloaded from the database only when bus events arrive, which happens only while the view is
 * attached to a window. TabBodyAdapterBinder creates and fills the rows and enables or dims their
 * controls according to Security. Switch taps save the new status locally and then start
 * BackgroundService with a SETBODYSTATE command, and heater choices start it with two SETPARAMLIST
 * messages.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.bus.events.ParamListChangeEvent;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.SetCommand;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.service.BackgroundService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TabBodyListView extends TabView {

    private RecyclerView recyclerView;
    private EntityConfigurationAdapter adapter;
    private Security security;
    private ViewGroup container;
    /**
     * The same context handed to super; the adapter and the binder are built from this field.
     */
    private Context context;

    /**
     * Written by bind for each row it fills, so it always holds the row bound most recently; bind
     * reads it straight back when it asks Body for the heater name.
     */
    private Entity currentBodyEntity;

    /**
     * The fields must be set before initList, because inflation uses container and the adapter is
     * built from context; security is read later, each time bind runs.
     */
    public TabBodyListView(Context context, final ViewGroup container) {
        super(context);

        this.security = new Security(getContext());
        this.currentBodyEntity = null;

        this.container = container;
        this.context = context;

        // Registration happens in onAttachedToWindow and onDetachedFromWindow removes it, so a
        // view that is re-attached after a detach registers again.

        initList();
    }

    /**
     * Both callbacks are empty, so row taps and long presses do nothing; the switch and heater
     * selector in ViewHolder have their own click listeners.
     */
    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {
        }

        @Override
        public void onItemLongClick(Entity entity) {
        }
    };

    /**
     * Reloads the whole list only when at least one entity in the event is stored in the database
     * with object type BODY or HEATER. For example, an event carrying two pumps and one heater
     * reloads once, and an event carrying only pumps reloads nothing. The database is read on
     * whatever thread delivers the event, and only setData is moved to the UI thread.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        if (adapter != null && getDB() != null && getActivity() != null) {
            try {
                boolean needUpdateList = false;
                // The loop does not stop at the first match; the flag only records that some
                // entity matched.
                for (Entity entity : event.entities) {
                    Entity ent = getDB().getEntityByObjectName(entity.getObjectName());
                    if (ent != null && (ent.getObjectType().equals("BODY")  || ent.getObjectType().equals("HEATER"))) {
                        needUpdateList = true;
                    }
                }
                if (needUpdateList) {
                    final List<Entity> bodies = getDB().getAllBodies();
                    getActivity().runOnUiThread(() -> adapter.setData(bodies));
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Any param list change reloads every body, with no check of which entities changed.
     */
    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent event) {
        if (adapter != null && getDB() != null && getActivity() != null) {
            try {
                final List<Entity> bodies = getDB().getAllBodies();
                getActivity().runOnUiThread(() -> adapter.setData(bodies));
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Registering here, and unregistering on detach, means the two Subscribe handlers only run
     * while the view is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        BusProvider.getUInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        BusProvider.getUInstance().unregister(this);
    }

    /**
     * Builds the list once from the constructor and fills it from the database straight away, so
     * the rows show before any bus event arrives.
     */
    private void initList(){
        // The container supplies layout params, but attachToRoot is false, so the tab layout is
        // added to this view by addView rather than to the container.
        LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_pumps_new, container, false);

        recyclerView = (RecyclerView) tabLayout.findViewById(R.id.recycler_view);
        addView(tabLayout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new EntityConfigurationAdapter(context, getAdapterBinder(), onItemClickListener);
        recyclerView.setAdapter(adapter);

        List<Entity> bodies = getDB().getAllBodies();
        adapter.setData(bodies);
    }

    /**
     * Left empty; the list changes only through the bus handlers.
     */
    @Override
    public void updateView() {
    }

    /**
     * Each call returns a new binder; initList asks for one when it builds the adapter.
     */
    public EntityAdapterBinder getAdapterBinder() {
        return new TabBodyAdapterBinder(this.context);
    }

    /**
     * An inner class, not static, so that bind can use getDB(), security and currentBodyEntity
     * from the enclosing view.
     */
    public class TabBodyAdapterBinder implements EntityAdapterBinder {
        private Context context;

        public TabBodyAdapterBinder(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            // viewType is ignored, so every row uses the same ViewHolder.
            return new ViewHolder(view, onItemClickListener);
        }

        /**
         * Order matters here because rows are recycled: defaults are set first, the power state
         * and heater then overwrite them, checkForSpaManualHeat may override the heat icon, the
         * heat container and the label after that, and the Security checks run last. Each control
         * gets a value on every pass, so a recycled row does not keep the previous body's state.
         */
        @Override
        public void bind(RecyclerView.ViewHolder holder, Entity entity) {
            // Written before the Body calls below, which receive currentBodyEntity and so get this
            // row's entity.
            currentBodyEntity = entity;

            ViewHolder viewHolder = (ViewHolder) holder;
            // Stores the entity in the holder; the switch listener later reads it back with
            // getEntity().
            viewHolder.bind(entity);

            viewHolder.getAdapterPosition();

            viewHolder.textView.setText(entity.getName());

            if(Entity.isSpa(entity))
                viewHolder.imageView.setImageResource(R.drawable.ic_spa_icon);
            else if(Entity.isPool(entity))
                viewHolder.imageView.setImageResource(R.drawable.ic_pool_icon);

            // The switch counts as on for STATUS ON or DLYON; see isStatusOn.
            viewHolder.controlSwitch.setChecked(isStatusOn(entity));

            showHeaterStatus(viewHolder, entity);

            // Default look for a body with no reading: "--" in half-transparent white (the
            // #AARRGGBB form with alpha 80) and the last-temperature label hidden.
            viewHolder.lastTempLabel.setVisibility(View.GONE);
            viewHolder.lastTempLabel.setTextColor(Color.parseColor("#80FFFFFF"));
            viewHolder.tempLabel.setText("--");
            viewHolder.tempLabel.setTextColor(Color.parseColor("#80FFFFFF"));
            viewHolder.lblCurrentDegreeSymbol.setTextColor(Color.parseColor("#80FFFFFF"));
            viewHolder.unit_of_measurment.setTextColor(Color.parseColor("#80FFFFFF"));

            // The unit follows MODE on the entity stored under this key: METRIC shows C and
            // ENGLISH shows F; any other value, or no entity, leaves the text unchanged.
            Entity systemConfig = getDB().getEntity("_5451");

            if (systemConfig != null) {
                String systemUnit = systemConfig.getParamString("MODE");
                if (systemUnit.equals("METRIC")) {
                    viewHolder.unit_of_measurment.setText("C");
                }
                else if (systemUnit.equals("ENGLISH")) {
                    viewHolder.unit_of_measurment.setText("F");
                }
            }

            // Three cases: a powered-on body shows TEMP in full white, a powered-off body shows
            // LSTTMP dimmed under a "Last Temp" label when the last-known setting is enabled, and
            // otherwise the "--" defaults above remain.
            if (entity.isPoweredOn()){
                viewHolder.tempLabel.setText(entity.getParamStringWithDefault("TEMP"));
                viewHolder.tempLabel.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.lblCurrentDegreeSymbol.setTextColor(Color.parseColor("#54b5ff"));
                viewHolder.unit_of_measurment.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else if(getDB().isLastKnownTempEnabled()){
                viewHolder.lastTempLabel.setVisibility(View.VISIBLE);
                viewHolder.lastTempLabel.setText("Last Temp");
                viewHolder.tempLabel.setText(entity.getParamStringWithDefault("LSTTMP"));
                viewHolder.tempLabel.setTextColor(Color.parseColor("#80FFFFFF"));
                viewHolder.lblCurrentDegreeSymbol.setTextColor(Color.parseColor("#80FFFFFF"));
                viewHolder.unit_of_measurment.setTextColor(Color.parseColor("#80FFFFFF"));
            }

            // Both steppers receive the whole body entity; what they read from it and send is
            // handled inside ControlNumberStepper.
            viewHolder.highTempStepper.setEntity(entity);
            viewHolder.lowTempStepper.setEntity(entity);

            Body body = new Body(context);

            // GONE in the else branch removes the freeze-protection label from the layout rather
            // than leaving a blank gap.
            if (body.isFreezeProtectOn(entity)){
                viewHolder.frezeProtectionLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.frezeProtectionLabel.setVisibility(View.GONE);
            }
            String heaterUid = body.getCurrentHeaterObjectName(entity);
            Entity heater = getDB().getEntityByObjectName(heaterUid);

            // When the heater object is not in the database, the label comes from
            // getHeaterNameToUse with empty arguments, and passing "00000" hides both set-point
            // containers.
            if(heater == null){
                viewHolder.heaterSelectorTextview.setText(body.getHeaterNameToUse("", "", currentBodyEntity));
                updateViewDependOnHeater("00000", viewHolder);
            }else{
                String heaterObjectName = heater.getObjectName();

                String heaterName =  body.getCurrentHeaterName(heaterUid, currentBodyEntity);

                // Adds the probe suffix only for solar heaters (see
                // getSolarTempStringToAppendToHeaterName); for any other heater it adds an empty
                // string.
                heaterName = heaterName.concat(this.getSolarTempStringToAppendToHeaterName(heater));

                // Suffixes stack in this order, so a solar heater with PROBE "X" under scheduled
                // heating reads name + " (X) " + " (Scheduled)".
                if(body.isBodyUnderScheduledHeating(entity))
                    heaterName = heaterName.concat(" (Scheduled)");

                viewHolder.heaterSelectorTextview.setText(heaterName);

                updateViewDependOnHeater(heaterObjectName, viewHolder);
            }

            // Runs after the heater handling so that, for a spa under manual heat, its icon and
            // container changes win.
            checkForSpaManualHeat(viewHolder, entity);

            // Subtypes are compared without regard to case; bodies that are neither POOL nor SPA
            // always get enabled controls. Disabled controls are also drawn at half alpha so they
            // look inactive.
            if((!security.hasPoolAccess() && entity.getSubType().equalsIgnoreCase("POOL"))
                    || (!security.hasSpaAccess() && entity.getSubType().equalsIgnoreCase("SPA"))) {
                viewHolder.controlSwitch.setEnabled(false);
                viewHolder.controlSwitch.setAlpha(.5f);
            }
            else {
                viewHolder.controlSwitch.setEnabled(true);
                viewHolder.controlSwitch.setAlpha(1.0f);
            }

            if((!security.hasPoolTempAccess() && entity.getSubType().equalsIgnoreCase("POOL"))
                    || (!security.hasSpaTempAccess() && entity.getSubType().equalsIgnoreCase("SPA"))) {
                viewHolder.highTempStepper.setEnabled(false);
                viewHolder.lowTempStepper.setEnabled(false);
                viewHolder.highTempStepper.setAlpha(.5f);
                viewHolder.lowTempStepper.setAlpha(.5f);
            }
            else {
                viewHolder.highTempStepper.setEnabled(true);
                viewHolder.lowTempStepper.setEnabled(true);
                viewHolder.highTempStepper.setAlpha(1.0f);
                viewHolder.lowTempStepper.setAlpha(1.0f);
            }

            if((!security.hasPoolHeatSourceAccess() && entity.getSubType().equalsIgnoreCase("POOL"))
                    || (!security.hasSpaHeatSourceAccess() && entity.getSubType().equalsIgnoreCase("SPA"))) {
                viewHolder.heaterSelectorTextview.setEnabled(false);
                viewHolder.heaterSelectorTextview.setAlpha(.5f);
            }
            else {
                viewHolder.heaterSelectorTextview.setEnabled(true);
                viewHolder.heaterSelectorTextview.setAlpha(1.0f);
            }

        }

        /**
         * Returns " (probe) " with a space on each side, or an empty string. It has text only when
         * the heater has subtype SOLAR or object name HXSLR, the SSS11 entity exists, and its
         * PROBE param is not empty; for example, PROBE "X" gives " (X) ".
         */
        private String getSolarTempStringToAppendToHeaterName(Entity heaterEntity){
            String result = "";

            boolean isSolarHeater = heaterEntity.getSubType().equals("SOLAR");
            boolean isHXSLRHeater = heaterEntity.getObjectName().equals("HXSLR");

            if(!(isSolarHeater || isHXSLRHeater))
                return result;

            Entity temperatureSensor = getDB().getEntityByObjectName("SSS11");
            if(temperatureSensor == null)
                return result;
            String probeFirmwareName = temperatureSensor.getParamString("PROBE", "");
            if(probeFirmwareName.length() > 0)
                result = " (" + probeFirmwareName +") ";

            return result;

        }

        /**
         * Body signals that there is no heating icon by returning -1. INVISIBLE is used rather
         * than GONE, so the icon keeps its space and the row does not shift.
         */
        private void showHeaterStatus(ViewHolder viewHolder, Entity entity){
            Body body = new Body(context);
            int icon = body.getHeatingModeImageResource(entity);

            if (icon == -1){
                viewHolder.heatStatusImageView.setVisibility(View.INVISIBLE);
                return;
            }
            viewHolder.heatStatusImageView.setImageResource(icon);
            viewHolder.heatStatusImageView.setVisibility(View.VISIBLE);
        }

        /**
         * A null entity counts as off. Putting the literal on the left means a missing STATUS
         * param compares false instead of throwing.
         */
        private boolean isStatusOn(Entity entity) {
            boolean statusOn = false;
            if (entity != null) {
                Object oStatus = entity.getParam("STATUS");
                statusOn = "ON".equals(oStatus)
                        || "DLYON".equals(oStatus);
            }
            return statusOn;
        }

        /**
         * Only spa bodies are affected, and the subtype is matched in exact case here. Any missing
         * subtype, database or configuration entity just logs and returns, leaving bind's values
         * in place.
         */
        private void checkForSpaManualHeat(ViewHolder viewHolder, Entity bodyEntity) {
            String bodyType = bodyEntity.getSubType();

            if (bodyType == null) {
                Timber.d("********** NULL POINTER:  TabBodyListView.checkForSpaManualHeat - bodyType = Null");
                return;
            }

            if(TabBodyListView.this.getDB() == null){
                Timber.d("********** NULL POINTER:  TabBodyListView.checkForSpaManualHeat - db = Null");
                return;
            }

            Entity systemConfig = TabBodyListView.this.getDB().getEntity("_5451");

            if(systemConfig == null){
                Timber.d("********** NULL POINTER:  TabBodyListView.checkForSpaManualHeat - systemObject = Null");
                return;
            }

            if (bodyType.equals("SPA")) {

                // The "ON" default for HTSRC means a spa with no HTSRC param never matches
                // "00000", so neither branch below runs for it.
                String manualHeatModeOn = systemConfig.getParamString("MANHT", "OFF");
                String bodyHeatSource = bodyEntity.getParamString("HTSRC", "ON"); // 00000 = no heat source
                String bodyStatus = bodyEntity.getParamString("STATUS", "OFF"); // OFF or ON

                // Only two combinations change the row. For example, MANHT ON with HTSRC 00000 and
                // STATUS ON shows the flame, the heat container and "Manual Heat". The same values
                // with STATUS OFF hide both and show "Last Temp". All other combinations leave the
                // row as bind left it.
                if (manualHeatModeOn.equals("ON")) {
                    if (bodyHeatSource.equals("00000") && bodyStatus.equals("ON")) {
                        // Manual heat is on for this body without a heat source
                        viewHolder.heatStatusImageView.setImageResource(R.drawable.flame);
                        viewHolder.heatStatusImageView.setVisibility(View.VISIBLE);
                        viewHolder.heatTempSelectorContainer.setVisibility(View.VISIBLE);
                        viewHolder.lastTempLabel.setVisibility(View.VISIBLE);
                        viewHolder.lastTempLabel.setText("Manual Heat");
                    } else if (bodyHeatSource.equals("00000") && bodyStatus.equals("OFF")) {
                        // Manual heat is set but this body is off
                        viewHolder.heatStatusImageView.setVisibility(View.INVISIBLE);
                        viewHolder.heatTempSelectorContainer.setVisibility(View.GONE);
                        viewHolder.lastTempLabel.setVisibility(View.VISIBLE);
                        viewHolder.lastTempLabel.setText("Last Temp");
                    }
                }
            }
        }

        /**
         * Sends two separate SETPARAMLIST messages to BackgroundService: first the body's MODE,
         * then its HEATER. Each message carries a new Entity that holds only the body's object
         * name and that single param. The row's set-point containers are then updated straight
         * away, without waiting for any reply.
         */
        private void setHeaterSelected(ViewHolder existingHolder, Entity bodyEntity, String heaterObjectName, String heaterMode){
            // This is body heat mode
            Entity heatModeEntity = new Entity(bodyEntity.getObjectName());
            heatModeEntity.setParam("MODE", heaterMode);
            ObjectListMessage<Entity> socketData = new ObjectListMessage<Entity>();
            socketData.setCommand("SETPARAMLIST");
            socketData.getObjectList().add(heatModeEntity);
            Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
            intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
            intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", socketData);
            startService(intent);

            // This will cause heat source change.
            Entity heatSourceEntity = new Entity(bodyEntity.getObjectName());
            heatSourceEntity.setParam("HEATER", heaterObjectName);
            ObjectListMessage<Entity> socketData2 = new ObjectListMessage<Entity>();
            socketData2.setCommand("SETPARAMLIST");
            socketData2.getObjectList().add(heatSourceEntity);
            Intent intent2 = new Intent(getApplicationContext(), BackgroundService.class);
            intent2.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
            intent2.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", socketData2);
            startService(intent2);

            updateViewDependOnHeater(heaterObjectName, existingHolder);
        }

        /**
         * "00000" hides both set-point containers. An unknown heater object name returns early and
         * leaves both visibilities as they were. Otherwise the heat container is shown, and the
         * cool container is shown when COOL is ON or SHOMNU contains a lowercase e anywhere, for
         * example "abe".
         */
        private void updateViewDependOnHeater(String heaterObjectName, ViewHolder viewHolder){
            if(!heaterObjectName.equals("00000")){
                Entity heaterEntity = getDB().getEntity(heaterObjectName);
                if(heaterEntity == null)
                    return;
                viewHolder.heatTempSelectorContainer.setVisibility(View.VISIBLE);

                String isChillSetUpString = heaterEntity.getParamString("COOL", "");
                String showMenuString = heaterEntity.getParamString("SHOMNU", "");

                if(isChillSetUpString.equals("ON") || showMenuString.contains("e")){
                    viewHolder.coolTempSelectorContainer.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.coolTempSelectorContainer.setVisibility(View.GONE);
                }
            }else{
                viewHolder.heatTempSelectorContainer.setVisibility(View.GONE);
                viewHolder.coolTempSelectorContainer.setVisibility(View.GONE);
            }
        }

        /**
         * The new STATUS is saved to the local database before the command is sent, so a reload
         * triggered by a bus event reads the new state rather than the old one. The SETBODYSTATE
         * command carries two arguments, the object name and then "ON" or "OFF".
         */
        private void onOffSwitchState2(Boolean isChecked, Entity entity) {
            String status;

            if (isChecked) {
                status = "ON";
            } else {
                status = "OFF";
            }

            entity.setParam("STATUS", status);

            List<Entity> entities = new ArrayList<>();
            entities.add(entity);
            getDB().saveEntities(entities);

            SetCommand tempData = new SetCommand();
            tempData.setMethod("SETBODYSTATE");
            tempData.addArguments(entity.getObjectName(), status);

            Intent intent2 = new Intent(getApplicationContext(), BackgroundService.class);
            intent2.setAction("com.garvovex.nextgen.action.SEND_COMMAND");
            intent2.putExtra("com.garvovex.nextgen.extra.COMMAND_LIST", tempData);

            startService(intent2);
        }

        /**
         * The row layout; ViewHolder expects it to contain every id it looks up.
         */
        @Override
        public int getLayoutResId() {
            return R.layout.tab_body_list;
        }

        /**
         * Looks up each child view once when the holder is created; bind then only sets values on
         * these references.
         */
        public class ViewHolder extends EntityConfigurationHolder {
            Switch controlSwitch;
            ImageView imageView;
            ImageView heatStatusImageView;
            TextView textView;
            ControlNumberStepper highTempStepper;
            ControlNumberStepper lowTempStepper;
            TextView heaterSelectorTextview;
            TextView tempLabel;
            TextView lastTempLabel;
            TextView frezeProtectionLabel;
            TextView lblCurrentDegreeSymbol;
            TextView unit_of_measurment;
            View heatTempSelectorContainer;
            View coolTempSelectorContainer;

            public ViewHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
                super(itemView, onItemClickListener);

                controlSwitch = (Switch) itemView.findViewById(R.id.pump_switch);
                // A click listener rather than a checked-change listener, so the setChecked call
                // in bind never sends a command; only a user tap does.
                controlSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOffSwitchState2(controlSwitch.isChecked(), ViewHolder.this.getEntity());
                    }
                });

                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                heatStatusImageView = (ImageView) itemView.findViewById(R.id.heat_status_icon);
                textView = (TextView) itemView.findViewById(R.id.label);
                highTempStepper = (ControlNumberStepper)itemView.findViewById(R.id.heat_temp_stepper);
                lowTempStepper = (ControlNumberStepper)itemView.findViewById(R.id.cool_temp_stepper);
                heaterSelectorTextview = (TextView)itemView.findViewById(R.id.heater_selector_textview);
                // Builds the dialog from the heaters that Body reports for this row's body.
                heaterSelectorTextview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Body body = new Body(TabBodyAdapterBinder.this.context);
                        // Use this row's body, not the last one bound
                        final Entity rowBodyEntity = ViewHolder.this.entity;
                        final List<Entity> heaters = body.getAvailableHeaters(rowBodyEntity);
                        // The names are filled in the same order as the heaters list, so the index
                        // clicked in the dialog maps directly to heaters.get(i); for example,
                        // tapping the second name gives i = 1.
                        String[] strings = new String[heaters.size()];
                        int i = 0;
                        for (Entity h : heaters) {
                            strings[i] = h.getName();
                            i++;
                        }

                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        alertDialog.setTitle("Please Select Heater");

                        alertDialog.setItems(strings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,int i) {
                                // The heater's subtype is passed to getHeaterNameToUse, and a
                                // heater without a MODE param is sent with mode "1".
                                String heaterObjectName = heaters.get(i).getObjectName();
                                String superChlorId = heaters.get(i).getSubType();

                                String mode = heaters.get(i).getParamString("MODE", "1");

                                // The label changes as soon as the user picks a heater, before
                                // anything comes back from the service.
                                heaterSelectorTextview.setText(body.getHeaterNameToUse(heaterObjectName, superChlorId, rowBodyEntity));

                                setHeaterSelected(ViewHolder.this, ViewHolder.this.entity, heaterObjectName, mode);
                            }
                        });
                        // Remember, create doesn't show the dialog
                        AlertDialog alert = alertDialog.create();

                        alert.show(); // show it
                    }
                });
                tempLabel = (TextView)itemView.findViewById(R.id.temp);
                lastTempLabel = (TextView)itemView.findViewById(R.id.body_on_count_label);
                frezeProtectionLabel = (TextView)itemView.findViewById(R.id.freeze_protection);
                lblCurrentDegreeSymbol =  (TextView) itemView.findViewById(R.id.lblCurrentDegreeSymbol);
                unit_of_measurment =  (TextView) itemView.findViewById(R.id.unit_of_measurment);

                // Only the visibility of these containers changes, in updateViewDependOnHeater and
                // checkForSpaManualHeat.
                heatTempSelectorContainer = itemView.findViewById(R.id.heat_temp_container);
                coolTempSelectorContainer = itemView.findViewById(R.id.cool_temp_container);
            }
        }
    }
}
