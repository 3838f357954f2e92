/*
 * Shows one pump's readings and the circuits linked to it, and sends the user's circuit edits to a
 * background service. onCreate reads the pump entity and its position and count from the intent,
 * then initData fills the speed, flow and power rows by pump subtype and builds the circuit list
 * from database entities whose PARENT equals the pump's object name. While resumed, the activity
 * listens on the event bus so that list updates refresh the gauges and circuit rows. The inner
 * adapter binds each row, and its switch, RPM/GPM toggle and value control call updateOnOff or
 * updateSelectAndSpeed, which save locally and start the service with a SETPARAMLIST message.
 */
package com.garvovex.nextgen.presentation.tabs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.bus.events.ParamListChangeEvent;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.Utilities;
import com.squareup.otto.Subscribe;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class PumpDetailActivity extends NextGenActivity {
    /**
     * Intent extra keys; EXTRA_POS and EXTRA_CNT are read as strings and used only in the "(Pump x
     * of y)" label.
     */
    public static final String EXTRA_ENTITY = "EXTRA_ENTITY";
    public static final String EXTRA_POS = "EXTRA_POS";
    public static final String EXTRA_CNT = "EXTRA_CNT";

    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.pumpType) TextView pumpType;
    @BindView(R.id.pumpCnt) TextView pumpCnt;
    @BindView(R.id.topSpace) View topSpace;
    @BindView(R.id.pumpSpeedLayout) View pumpSpeedLayout;
    @BindView(R.id.pumpSpeed) TextView pumpSpeed;
    @BindView(R.id.pbPumpSpeed) ProgressBar pbPumpSpeed;
    @BindView(R.id.flowRateLayout) View flowRateLayout;
    @BindView(R.id.flowRate) TextView flowRate;
    @BindView(R.id.pbFlowRate) ProgressBar pbFlowRate;
    @BindView(R.id.powerUsageLayout) View powerUsageLayout;
    @BindView(R.id.powerUsage) TextView powerUsage;
    @BindView(R.id.pbPowerUsage) ProgressBar pbPowerUsage;
    @BindView(R.id.circuitRecyclerView) RecyclerView circuitRecyclerView;

    private Entity pump;
    private String pos, cnt;

    private CircuitEditAdapter circuitsAdapter;

    private static final int CHANGE_SPEED_VALUE = 10;

   /**
    * GPM upper bounds for the flow gauge and the circuit value control: the FLOW subtype uses
    * maxFlowVF, any other subtype in GPM mode uses maxFlowVSF, and minFlow is the lower GPM bound.
    */
   private int maxFlowVF = 130;
   private int maxFlowVSF = 140;
   private int minFlow = 20;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_pump_detail);
        ButterKnife.bind(this);

        pump = (Entity)getIntent().getSerializableExtra(EXTRA_ENTITY);
        pos = getIntent().getStringExtra(EXTRA_POS);
        cnt = getIntent().getStringExtra(EXTRA_CNT);

        // Without EXTRA_ENTITY the activity closes here, before setupToolbar and initData, both of
        // which dereference pump.
        if(pump == null){
            Toast.makeText(PumpDetailActivity.this, "Error opening pump", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setupToolbar();
        initData();

        // Minimum widths in ems keep each numeric label at least this wide as its digit count
        // changes.
        pumpSpeed.setMinEms(4);
        flowRate.setMinEms(3);
        powerUsage.setMinEms(4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with onPause, so bus events reach the view-touching handlers only
        // while the activity is resumed.
        BusProvider.getUInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getUInstance().unregister(this);
    }

    @Subscribe
    public void onParamListChangeEvent(final ParamListChangeEvent event) {
        Timber.d("PumpDetailActivity - onParamListChangeEvent");
        // The refresh is posted to the UI thread because adapter notifications must run there.
        runOnUiThread(() -> circuitsAdapter.notifyDataSetChanged());
    }

    @Subscribe
    public void onNotifyListEvent(final NotifyListEvent event) {
        // Any exception ends processing of the rest of this event's entities.
        try {
            for (Entity e : event.entities) {
                // Only the entity with this pump's object name updates the gauges.
                if(e.getObjectName().equals(pump.getObjectName())){
                    // A value of -1 means the parameter is absent. Each present parameter gets its
                    // own UI post that turns its label blue and the other two dark gray, so when
                    // RPM, GPM and PWR all arrive in one event, the PWR post runs last and power
                    // usage ends up blue.
                    int rpm = e.getParamInt("RPM", -1);
                    if(rpm != -1){
                        runOnUiThread(() -> {
                            pbPumpSpeed.setProgress(rpm);
                            pumpSpeed.setText(Integer.toString(rpm));
                            pumpSpeed.setTextColor(Color.BLUE);
                            flowRate.setTextColor(Color.DKGRAY);
                            powerUsage.setTextColor(Color.DKGRAY);
                        });
                    }

                    int gpm = e.getParamInt("GPM", -1);
                    if(gpm != -1){
                        runOnUiThread(() -> {
                            pbFlowRate.setProgress(gpm);
                            flowRate.setText(Integer.toString(gpm));
                            pumpSpeed.setTextColor(Color.DKGRAY);
                            flowRate.setTextColor(Color.BLUE);
                            powerUsage.setTextColor(Color.DKGRAY);
                        });
                    }

                    int pwr = e.getParamInt("PWR", -1);
                    if(pwr != -1){
                        runOnUiThread(() -> {
                            pbPowerUsage.setProgress(pwr);
                            powerUsage.setText(Integer.toString(pwr));
                            pumpSpeed.setTextColor(Color.DKGRAY);
                            flowRate.setTextColor(Color.DKGRAY);
                            powerUsage.setTextColor(Color.BLUE);
                        });
                    }

                }
                //Detect circuit change
                if(circuitsAdapter != null){
                    List<Entity> oldList = circuitsAdapter.getList();
                    final List<Entity> newList = new ArrayList<>();
                    Timber.d("previous circuit count = " + oldList.size());

                    // newList stays empty unless the event entity names a row already listed; it
                    // is then filled from the database with every circuit parented to this pump.
                    // Example: with two rows listed, if the event names one of them and the
                    // database returns two matching circuits, the sizes match and the list is
                    // swapped; if no row matches, 0 differs from 2 and the old list is kept.
                    for (Entity entity : oldList) {
                        if(entity.getObjectName().equals(e.getObjectName())) {
                            List<Entity> circuits = this.getDB().getAllPumpsAffect();
                            for (Entity entity2 : circuits) {
                                if (entity2.getParamString("PARENT").equals(pump.getObjectName())) {
                                    newList.add(entity2);
                                }
                            }
                        }
                    }
                    // Only a rebuilt list of the same length replaces the adapter's list.
                    // setList only swaps the reference. Rows refresh on a later
                    // notifyDataSetChanged.
                    if(oldList.size() == newList.size()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                circuitsAdapter.setList(newList);
                            }
                        });
                    }
                }
                // Entities whose names start with B or C trigger a full row refresh, and
                // onBindViewHolder then rereads each circuit's name and power state from the
                // database.
                if(e.getObjectName().startsWith("B") || e.getObjectName().startsWith("C")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            circuitsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
        catch (Exception e){

        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar title comes from the pump's display name, not its object name.
        toolbar.setTitle(pump.getName());
        toolbar.setTitleTextColor(getResources().getColor(R.color.appcolor_blue_lighter));
    }

    private void initData() {
        pumpType.setText(getTitleBySubtype(pump.getSubType()));
        pumpCnt.setText("(Pump " + pos + " of " + cnt + ")");

        int max = pump.getParamInt("MAX", 0);
        int min = pump.getParamInt("MIN", 0);
        // Absent parameters default to 0, so the matching gauges start empty.
        int rpm = pump.getParamInt("RPM", 0);
        int gpm = pump.getParamInt("GPM", 0);
        int pwr = pump.getParamInt("PWR", 0);
        boolean dataToShow = false;

        // SPEED shows speed and power, while FLOW and VSF show speed, flow and power. Any other
        // subtype, such as SINGLE or DUAL, hides all three, leaves dataToShow false and so hides
        // topSpace too.
        if(pump.getSubType().equals("SPEED") || pump.getSubType().equals("VSF") || pump.getSubType().equals("FLOW")){
            pumpSpeedLayout.setVisibility(View.VISIBLE);
            pumpSpeed.setText(Integer.toString(rpm));
            // The gauge ceiling of 3450 matches the RPM upper bound that the adapter gives the
            // circuit value control.
            pbPumpSpeed.setMax(3450);
            pbPumpSpeed.setProgress(rpm);
            dataToShow = true;
        }
        else{
            pumpSpeedLayout.setVisibility(View.GONE);
        }

        if(pump.getSubType().equals("FLOW") || pump.getSubType().equals("VSF")){
            flowRateLayout.setVisibility(View.VISIBLE);
            flowRate.setText(Integer.toString(gpm));
            // FLOW pumps get the maxFlowVF ceiling, and VSF pumps get maxFlowVSF.
            if(pump.getSubType().equals("FLOW"))
                pbFlowRate.setMax(maxFlowVF);
            else
                pbFlowRate.setMax(maxFlowVSF);
            pbFlowRate.setProgress(gpm);
            dataToShow = true;

        }
        else{
            flowRateLayout.setVisibility(View.GONE);
        }

        if(pump.getSubType().equals("SPEED") || pump.getSubType().equals("FLOW") || pump.getSubType().equals("VSF")){
            powerUsageLayout.setVisibility(View.VISIBLE);
            powerUsage.setText(Integer.toString(pwr));
            pbPowerUsage.setMax(4000);
            pbPowerUsage.setProgress(pwr);
            dataToShow = true;
        }
        else{
            powerUsageLayout.setVisibility(View.GONE);
        }

        if(dataToShow)
            topSpace.setVisibility(View.VISIBLE);
        else
            topSpace.setVisibility(View.GONE);

        //Circuit Setting
        List<Entity> circuits = this.getDB().getAllPumpsAffect();
        // The same PARENT filter is used when onNotifyListEvent rebuilds the list, so both lists
        // hold the same kind of rows.
        List<Entity> tempCircuits = new ArrayList<>();
        for (Entity entity : circuits) {
            if(entity.getParamString("PARENT").equals(pump.getObjectName())){
                tempCircuits.add(entity);
            }
        }

        circuitsAdapter = new CircuitEditAdapter(tempCircuits);
        circuitRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Draws a 1-pixel light gray line between circuit rows.
        circuitRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .color(Color.parseColor("#d4d4d4"))
                        .size(1)
                        .build());

        circuitRecyclerView.setAdapter(circuitsAdapter);
        circuitRecyclerView.setVisibility(View.VISIBLE);

        // Brings the scroll view back to the top after the content above it has been filled.
        scrollView.scrollTo(0,0);
    }

    /**
     * Maps a subtype code to the label shown under the toolbar, and an unknown code gives an empty
     * label. The argument must not be null, since equals is called on it.
     */
    private String getTitleBySubtype(String s){
        String result = "";
        if(s.equals("SINGLE")){
            result = "SINGLE SPEED";
        }
        else if(s.equals("SPEED")){
            result = "INTELLIFLO VS";
        }
        else if(s.equals("FLOW")){
            result = "INTELLIFLO VF";
        }
        else if(s.equals("VSF")){
            result = "INTELLIFLO VSF";
        }
        else if(s.equals("DUAL")){
            result = "DUAL SPEED";
        }
        return result;
    }

    /**
     * Sends only SELECT and SPEED, keyed by the row's own object name; SPEED falls back to 100
     * when it is absent. The change is saved locally, handed to the service through the
     * param-update action, and then followed by a fresh read of the same object.
     */
    private void updateSelectAndSpeed(Entity circuit){
        Entity updatedCircuit = new Entity(circuit.getObjectName());
        updatedCircuit.setParam("SELECT", circuit.getParamString("SELECT"));
        updatedCircuit.setParam("SPEED", circuit.getParamInt("SPEED", 100));
        this.getDB().saveEntities(Collections.singletonList(updatedCircuit));

        ObjectListMessage msg = new ObjectListMessage();
        msg.setCommand("SETPARAMLIST");
        msg.getObjectList().add(updatedCircuit);

        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", msg);
        startService(intent);

        //get fresh data after updated
        requestAffects(updatedCircuit);
    }

    /**
     * The update is keyed by the row's CIRCUIT parameter rather than its object name, so STATUS is
     * written to the linked circuit, the same entity onBindViewHolder reads for the switch state.
     * No follow-up read is requested.
     */
    private void updateOnOff(Entity circuit, boolean onVal){
        Entity updatedCircuit = new Entity(circuit.getParamString("CIRCUIT"));
        updatedCircuit.setParam("STATUS", onVal ? "ON" : "OFF");
        this.getDB().saveEntities(Collections.singletonList(updatedCircuit));

        ObjectListMessage msg = new ObjectListMessage();
        msg.setCommand("SETPARAMLIST");
        msg.getObjectList().add(updatedCircuit);

        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", msg);
        startService(intent);
    }

    /**
     * Unlike the updates, this goes through the service's command action with a GETPARAMLIST
     * message that asks for the nine keys below for the single object name.
     */
    private void requestAffects(Entity circuit) {
        //remove circuit from db before requesting its params again
        this.getDB().removeEntity(circuit);

        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("GETPARAMLIST");

        List<String> paramlist = new ArrayList<>();
        paramlist.add("OBJNAM");
        paramlist.add("OBJTYP");
        paramlist.add("PARENT");
        paramlist.add("STATIC");
        paramlist.add("LISTORD");
        paramlist.add("CIRCUIT");
        paramlist.add("SPEED");
        paramlist.add("BOOST");
        paramlist.add("SELECT");
        RequestObject ro = new RequestObject();
        ro.setObjectName(circuit.getObjectName());
        ro.getKeys().addAll(paramlist);
        message.addToObjectList(ro);

        Intent cmdIntent = new Intent(this, BackgroundService.class);
        cmdIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        cmdIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(cmdIntent);
    }

    /**
     * Rows are the pump's linked entities; each row shows the circuit named by its CIRCUIT
     * parameter and edits its own SELECT and SPEED.
     */
    public class CircuitEditAdapter extends RecyclerView.Adapter<CircuitEditAdapter.ViewHolder> {

        private List<Entity> list;

        public CircuitEditAdapter(List<Entity> list) {
            this.list = list;
        }

        public List<Entity> getList() {
            return list;
        }

        /**
         * Only the reference is replaced; callers must notify for the rows to change.
         */
        public void setList(List<Entity> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circuit_p, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The row entity holds SELECT and SPEED, and its CIRCUIT parameter is used to look up
            // the displayed circuit in the database.
            final Entity primingEntity = list.get(position);
            final Entity entity = getDb().getEntity(primingEntity.getParamString("CIRCUIT"));
            if(entity != null){
                holder.circuitName.setText(entity.getParamString("SNAME"));
                boolean on = entity.isPoweredOn();
                // The old listener is removed before setChecked, so that a recycled row's earlier
                // listener does not send an updateOnOff just because of this bind.
                holder.onOffSwitch.setOnCheckedChangeListener(null);
                holder.onOffSwitch.setChecked(on);

                // Circuits whose object names start with X are always shown disabled. Other
                // circuits are re-enabled unless the holder is read-only, which resets state left
                // over from a recycled row.
                if(entity.getObjectName().startsWith("X")){
                    holder.onOffSwitch.setEnabled(false);
                    holder.onOffSwitch.setAlpha(0.5f);
                }
                else if(!holder.readOnly){
                    holder.onOffSwitch.setEnabled(true);
                    holder.onOffSwitch.setAlpha(1f);
                }
            }
            else{
                // When no circuit is found, the row is labeled PRIMING and its switch keeps
                // whatever state the recycled holder had.
                holder.circuitName.setText("PRIMING");
            }

            // Single and dual pumps get no value control or unit toggle. The subtype is the same
            // for every row, so these views are never made visible again.
            if(pump.getSubType().equals("DUAL") || pump.getSubType().equals("SINGLE")){
                holder.circuitValue.setVisibility(View.GONE);
                holder.rpmGpmButton.setVisibility(View.GONE);
            }

            if(pump.getSubType().equals("SPEED")){
                holder.rpmGpmButton.setEnabled(false);
                holder.rpmGpmButton.setAlpha(0.5f);
                holder.rpmGpmButton.setText("RPM");
                holder.circuitValue.setMinValue(400);
                holder.circuitValue.setMaxValue(3450);
            }
            else if(pump.getSubType().equals("FLOW")){
                holder.rpmGpmButton.setEnabled(false);
                holder.rpmGpmButton.setAlpha(0.5f);
                holder.rpmGpmButton.setText("GPM");
                holder.circuitValue.setMinValue(minFlow);
                holder.circuitValue.setMaxValue(maxFlowVF);
            }

            // VSF is the only subtype whose toggle can be enabled, and its unit comes from the
            // row's SELECT value.
            if(pump.getSubType().equals("VSF")){
                holder.rpmGpmButton.setEnabled(!holder.readOnly);
                if(primingEntity.getParamString("SELECT").equals("RPM")){
                    holder.rpmGpmButton.setText("RPM");
                    holder.circuitValue.setMinValue(400);
                    holder.circuitValue.setMaxValue(3450);
                }
                else{
                    holder.rpmGpmButton.setText("GPM");
                    holder.circuitValue.setMinValue(minFlow);
                    holder.circuitValue.setMaxValue(maxFlowVSF);
                }
            }
            else{
                holder.rpmGpmButton.setEnabled(false);
            }

            // This sets the bounds for the current label. The value it converts is replaced a few
            // lines below with the row's stored SPEED.
            setRpmGpmValues(holder);

            holder.rpmGpmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is flipped before the conversion. The saved SPEED is the truncated
                    // conversion of the displayed value, while setRpmGpmValues then shows the
                    // rounded-up GPM or rounded-down RPM, so the two can differ by one.
                    if(holder.rpmGpmButton.getText().toString().equalsIgnoreCase("RPM")) {
                        //Switching to GPM
                        holder.rpmGpmButton.setText("GPM");
                        int gpmVal = (int)Utilities.rpm_to_gpm(holder.circuitValue.getCurrentValue());
                        primingEntity.setParam("SPEED", gpmVal);
                        primingEntity.setParam("SELECT", "GPM");
                    }
                    else{
                        //Switching to RPM
                        holder.rpmGpmButton.setText("RPM");
                        int rpmVal = (int)Utilities.gpm_to_rpm(holder.circuitValue.getCurrentValue());
                        primingEntity.setParam("SPEED", rpmVal);
                        primingEntity.setParam("SELECT", "RPM");
                    }
                    setRpmGpmValues(holder);
                    updateSelectAndSpeed(primingEntity);

                    // The step size is reread because it depends on the new label.
                    holder.circuitValue.setChangeValue(getStepSize(holder));
                }
            });

            holder.onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateOnOff(primingEntity, isChecked);
                }
            });

            // SPEED defaults to 0 here, but to 100 when updateSelectAndSpeed sends it.
            holder.circuitValue.setCurrentValue(primingEntity.getParamLong("SPEED", 0));
            holder.circuitValue.setChangeValue(getStepSize(holder));
            holder.circuitValue.setSuffix("");
            holder.circuitValue.setOnValueChangedListener(new ParamControllerView.OnValueChangedListener() {
                @Override
                public void onValueChanged(long oldValue, long newValue) {
                    // Each value change is saved, sent and re-requested right away, with no
                    // batching.
                    primingEntity.setParam("SPEED", (int)newValue);
                    updateSelectAndSpeed(primingEntity);
                }
            });
        }

        /**
         * Sets the bounds for the label and converts the current value, assuming it is still in
         * the other unit. The conversion rounds down when switching to RPM and up when switching
         * to GPM, and the RPM range is 400 to 3450.
         */
        private void setRpmGpmValues(ViewHolder holder) {
            if(holder.rpmGpmButton.getText().toString().equalsIgnoreCase("RPM")){
                holder.circuitValue.setMinValue(400);
                holder.circuitValue.setMaxValue(3450);
                long rpmVal = (long)Math.floor(Utilities.gpm_to_rpm(holder.circuitValue.getCurrentValue()));
                holder.circuitValue.setCurrentValue(rpmVal);
            }
            else{
                holder.circuitValue.setMinValue(minFlow);
                if(pump.getSubType().equals("FLOW"))
                    holder.circuitValue.setMaxValue(maxFlowVF);
                else
                    holder.circuitValue.setMaxValue(maxFlowVSF);
                long gpmVal = (long)Math.ceil(Utilities.rpm_to_gpm(holder.circuitValue.getCurrentValue()));
                holder.circuitValue.setCurrentValue(gpmVal);
            }
        }

        /**
         * The step is the pump's SETTMP in RPM mode, defaulting to 100, or SETTMPNC in GPM mode,
         * defaulting to 1.
         */
        private int getStepSize(ViewHolder holder) {
            return holder.rpmGpmButton.getText().toString().equalsIgnoreCase("RPM") ? pump.getParamInt("SETTMP", 100) : pump.getParamInt("SETTMPNC", 1);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView circuitName;
            ParamControllerView circuitValue;
            Button rpmGpmButton;
            Switch onOffSwitch;
            boolean readOnly;

            public ViewHolder(View v) {
                super(v);
                circuitName = (TextView)v.findViewById(R.id.circuit_name);
                circuitValue = (ParamControllerView) v.findViewById(R.id.circuit_value);
                rpmGpmButton = (Button)v.findViewById(R.id.rpm_gpm_button);
                onOffSwitch = (Switch)v.findViewById(R.id.on_off_switch);

                Security security = new Security(PumpDetailActivity.this);
                // A holder is read-only unless the user has both pool and spa access, so pool
                // access without spa access still disables every control in the row.
                readOnly = !security.hasPoolAccess() || !security.hasSpaAccess();
                if(readOnly){
                    onOffSwitch.setEnabled(false);
                    onOffSwitch.setAlpha(0.5f);

                    rpmGpmButton.setEnabled(false);
                    rpmGpmButton.setAlpha(0.5f);

                    circuitValue.setEnabled(false);
                    circuitValue.setDisabledInput(true);
                    circuitValue.setAlpha(0.5f);
                }
            }
        }

        /**
         * Falls back to the application's static instance if reading the database through this
         * activity's application object throws.
         */
        private NextGenDB getDb() {
            NextGenDB nextGenDB = null;
            try {
                nextGenDB = ((NextGenApplication) getApplication()).getDB();
            } catch (Exception e) {
                nextGenDB = NextGenApplication.getInstance().getDB();
            }
            return nextGenDB;
        }
    }
}
