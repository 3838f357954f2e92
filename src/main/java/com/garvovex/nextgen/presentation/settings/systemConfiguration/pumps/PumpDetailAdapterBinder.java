/*
 * Builds and drives the settings card for each pump in a RecyclerView of entities, plus a nested
 * list of the circuits that pump runs. bind reads the pump's stored parameters (subtype, speed and
 * flow limits, step sizes, address, body). It fills spinners and value controllers, shows only the
 * controls that fit the subtype, and attaches listeners. Each user change is sent at once to
 * BackgroundService in an Intent. The Intent carries either a SETPARAMLIST message with one
 * parameter or a CREATEOBJECTAFFECT message that rewrites the pump's whole circuit list. The step
 * sizes and the last created circuit holder live in binder fields, so they are shared by every
 * pump card this binder binds.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.pumps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ArgumentsMessage;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.ObjectListRequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.PumpsMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;
import com.garvovex.nextgen.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PumpDetailAdapterBinder  implements EntityAdapterBinder {
    private NextGenDB.DatabaseProvider provider;
    private ArrayList<String> bodyNames;
    /**
     * Object name of the POOL body and its SHARE value joined by one space. It stays empty unless
     * the system is shared and a POOL body exists.
     */
    private String poolSpaBodyObjects = "";
    private String poolSpaBodyName = "Pool/Spa";
    private Activity context;
    private PumpsConfigurationFragment pumpsConfigurationFragment;
    /**
     * Loaded once in the constructor. bind appends the combined Pool/Spa entry to this same list,
     * and the list then backs the body spinner directly.
     */
    private List<Entity> bodyEntities;
    boolean isSharedSystem = false;
    /**
     * Keeps the combined Pool/Spa entry from being appended on every bind; it is added at most
     * once per binder.
     */
    boolean isPoolSpaEntityAdded = false;
    /**
     * Step size of the pump bound most recently, or of the last step-size change. Circuit rows
     * read it as the increment of their speed controller. The 100 default only lasts until the
     * first bind overwrites it with SETTMP.
     */
    long speedStepSizeValue = 100;
    long flowStepSizeValue = 1;
    /**
     * Holder most recently created by any CircuitsAdapter of this binder. The step-size listeners
     * forward changes only to it, and only when its pump is the one being edited.
     */
    CircuitsAdapter.CircuitsHolder circuitsHolder;

    /**
     * The *_SPEED bounds feed RPM controllers and the *_FLOW bounds feed GPM controllers, as the
     * RPM/GPM toggle of a circuit row switches between them.
     */
    public static final long IFLO_MIN_SPEED = 450;
    public static final long IFLO_MIN_FLOW = 15;
    public static final long IFLO_MAX_SPEED = 3450;
    public static final long IFLO_MAX_FLOW = 134;
    public static final long IFLO_MIN_VSFFLOW = 20;
    public static final long IFLO_MAX_VSFFLOW = 140;
    public static final long IFLO_MIN_VSMAXSPEED = 1900;
    public static final long IFLO_MAX_VSMINSPEED = 1700;
    public static final long IFLO_MIN_VSFMAXFLOW = 80;
    public static final long IFLO_MAX_VSFMINFLOW = 70;
    /**
     * Defaults for a circuit added to a SPEED or FLOW pump, and fallbacks when a stored circuit
     * SPEED does not parse as an integer.
     */
    public static final long IFLO_DEFAULT_CIRCUIT_SPEED = 1000;
    public static final long IFLO_DEFAULT_CIRCUIT_FLOW = 15;


    public static final long IFLO_MAX_VSFMINSPEED = 1700;
    public static final long IFLO_MIN_VSFMAXSPEED = 1900;


    
    public static final long IFLO_MIN_VSFMINSPEED = 450;


    /**
     * Loads all bodies and reads the first panel type once. A panel type of SHARE marks a shared
     * system, which makes bind add a combined Pool/Spa body entry. getFirstPanelType must return a
     * non-null string, because equals is called on it.
     */
    public PumpDetailAdapterBinder(NextGenDB.DatabaseProvider provider, Activity context, PumpsConfigurationFragment pumpsConfigurationFragment) {
        this.provider = provider;
        this.context = context;
        this.pumpsConfigurationFragment = pumpsConfigurationFragment;
        bodyEntities = provider.getDB().getAllBodies();
        String firstPanelType = provider.getDB().getFirstPanelType();
        if (firstPanelType.equals("SHARE") ) {
            isSharedSystem = true;
        }
        else {
            isSharedSystem = false;
        }

    }

    /**
     * The position argument is ignored; every item uses the same PumpHolder type.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(int i, View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        return new PumpHolder(view, onItemClickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_pump_detail_view;
    }

    /**
     * Fills a recycled PumpHolder for one pump. Working values live in one-element arrays so that
     * the lambdas created here can both read and update them; every bind makes a fresh set.
     * Controller ranges are set before current values, and listeners are attached after the
     * initial selections and values. Each setter replaces the listener from the previous bind, so
     * listeners never pile up on a recycled holder.
     */
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, final Entity pump) {
        PumpHolder holder = (PumpHolder) viewHolder;
        holder.bind(pump);

        // The watcher of the previous bind is removed before the text is set, so a rebind sends
        // nothing. Each typed change sends SNAME and shows a toast, one message per keystroke.
        if (holder.nameWatcher != null) holder.name.removeTextChangedListener(holder.nameWatcher);
        holder.name.setText(pump.getName());
        holder.nameWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pump.setName(s.toString().trim());
                setParameter(pump, "SNAME", s.toString().trim());
                Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        };
        holder.name.addTextChangedListener(holder.nameWatcher);

        // LinkedHashMap keeps insertion order, so a spinner position maps back to the key at the
        // same position. The type-selection loop and the priority listener both rely on this.
        LinkedHashMap<String, String> pumpTypes = new LinkedHashMap<>();
        LinkedHashMap<String, String> pumpPriority = new LinkedHashMap<>();

        ArrayList<String> addressList = new ArrayList<>();
        List<Entity> allCircuits = provider.getDB().getAllCircuitsForPumpsValves();
        // Circuit chosen for a SINGLE pump. It is held in an array so the add-circuit handler
        // reads the value current at click time.
        Entity pumpSingleCircuit[] = new Entity[1];
        pumpSingleCircuit[0] = null;
        List<Entity> circuitsUsedByThisPump = new ArrayList<>();

        String subType[] = new String[1];
        String priority[] = new String[1];
        long primTime[] = new long[1];
        long sysPrimTime[] = new long[1];
        long speedStepSize[] = new long[1];
        long flowStepSize[] = new long[1];
        long minSpeed[] = new long[1];
        long minFlow[] = new long[1];
        long primSpeedAndFlow[] = new long[1];
        long maxSpeed[] = new long[1];
        long maxFlow[] = new long[1];
        int address[] = new int[1];


        // The subtype picks the prime time ranges, which controls are visible, the circuit
        // defaults and the MIN/MINF keys below.
        subType[0] = pump.getParamString("SUBTYP");
        priority[0] = pump.getParamString("PRIOR");
        address[0] = pump.getParamInt("COMUART",1);
        // SETTMP defaults to 10 and SETTMPNC to 1. Both are copied into binder fields so that
        // circuit rows created after this bind step by this pump's values.
        speedStepSize[0] = pump.getParamInt("SETTMP",10);
        speedStepSizeValue = speedStepSize[0];
        flowStepSize[0] = pump.getParamInt("SETTMPNC",1);
        flowStepSizeValue = flowStepSize[0];


        sysPrimTime[0] = pump.getParamInt("SYSTIM",0);
        primTime[0] = pump.getParamInt("PRIMTIM",0);
        // VSF pumps keep their flow limits in MINF and MAXF. The other subtypes read MIN and MAX
        // for both speed and flow, so a FLOW pump storing MIN=30 gets minSpeed 30 and minFlow 30.
        boolean isVSF = "VSF".equals(subType[0]);
        minSpeed[0] = pump.getParamLong("MIN",IFLO_MIN_SPEED);
        maxSpeed[0] = pump.getParamLong("MAX",IFLO_MAX_SPEED);
        minFlow[0] = pump.getParamLong(isVSF? "MINF":"MIN" ,IFLO_MIN_FLOW);
        maxFlow[0] = pump.getParamLong(isVSF? "MAXF":"MAX", IFLO_MAX_FLOW);
        // PRIMFLO defaults to the minimum speed and feeds both the prime speed and prime flow
        // controllers, which share one slot.
        primSpeedAndFlow[0] = pump.getParamInt("PRIMFLO",(int)minSpeed[0]);

        // Prime time ranges by subtype. SPEED gets 0–5 for max prime, while system prime is pinned
        // at 0 and disabled. FLOW gets 0–5 and 0–6. Every other subtype gets 0–6 for both.
        if(subType[0].equals("SPEED")){
            holder.maxPrimTimeController.setValues(0, 5);
            holder.sysPrimTimeController.setValues(0, 0);
            disabledView(holder.sysPrimTimeController);

        }else if(subType[0].equals("FLOW")){
            holder.maxPrimTimeController.setValues(0, 5);
            holder.sysPrimTimeController.setValues(0, 6);
            enabledView(holder.sysPrimTimeController);

        }else{
            holder.maxPrimTimeController.setValues(0, 6);
            holder.sysPrimTimeController.setValues(0, 6);
            enabledView(holder.sysPrimTimeController);


        }

        // The ranges do not overlap. Min speed spans 450–1700 and max speed 1900–3450, and min
        // flow spans 15–70 while max flow spans 80–140, so a chosen minimum always starts below
        // the maximum.
        holder.minSpeedController.setValues(IFLO_MIN_SPEED, IFLO_MAX_VSMINSPEED);
        holder.primSpeedController.setValues(IFLO_MIN_SPEED, IFLO_MAX_SPEED);
        holder.maxSpeedController.setValues(IFLO_MIN_VSMAXSPEED, IFLO_MAX_SPEED);

        holder.minFlowController.setValues(IFLO_MIN_FLOW, IFLO_MAX_VSFMINFLOW);
        holder.primFlowController.setValues(IFLO_MIN_FLOW, IFLO_MAX_FLOW);
        holder.maxFlowController.setValues(IFLO_MIN_VSFMAXFLOW, IFLO_MAX_VSFFLOW);

        holder.minSpeedController.setCurrentValue(minSpeed[0]);
        holder.primSpeedController.setCurrentValue(primSpeedAndFlow[0]);
        holder.maxSpeedController.setCurrentValue(maxSpeed[0]);

        holder.minFlowController.setCurrentValue(minFlow[0]);
        holder.primFlowController.setCurrentValue(primSpeedAndFlow[0]);
        holder.maxFlowController.setCurrentValue(maxFlow[0]);

        pumpTypes.put("SINGLE", "Single Speed");
        pumpTypes.put("DUAL","Two-Speed");
        pumpTypes.put("SPEED", "Variable Speed");
        pumpTypes.put("FLOW", "Variable Flow");
        pumpTypes.put("VSF", "Variable Speed Flow");

        // Addresses "1" to "16". Spinner position p stands for address p + 1.
        for (int i = 1; i < 17; i++) addressList.add(String.valueOf(i));

        holder.flowStepSizeController.setValues(1, 10);
        holder.speedStepSizeController.setValues(10,250);
        holder.flowStepSizeController.setChangeValue(1);
        holder.speedStepSizeController.setChangeValue(10);

        // The prime controllers step by the stored step sizes straight away. The min and max
        // controllers only get them once a step size is changed.
        Long recentSpeedChange = speedStepSize[0];
        Long recentFlowChange = flowStepSize[0];
        holder.primSpeedController.setChangeValue(recentSpeedChange.intValue());
        holder.primFlowController.setChangeValue(recentFlowChange.intValue());


        // This list becomes the adapter's own backing list. Adds and removes made by the add
        // button and the circuit rows change it, and updateCircuits sends it in full.
        List<Entity> pumpCircuits = PumpsMapper.prepareCircuits(pump, provider.getDB());
        Entity singleCircuitFromMultipleCircuits = null;
        // For a SINGLE pump, circuits with BOOST set to ON are set aside. Of the rest, the last
        // one in the list is kept as the single circuit.
        if(subType[0].equals("SINGLE")){
            for(Entity circuit1 : pumpCircuits){
                if("ON".equals(circuit1.getParamString("BOOST"))){
                    circuitsUsedByThisPump.add(circuit1);
                }else{
                    singleCircuitFromMultipleCircuits = circuit1;
                }
            }
        }
        // Resolves that entry's CIRCUIT parameter to the matching object among all circuits. If
        // nothing matches, the single circuit stays null.
        for(Entity circuit : allCircuits){
            if(singleCircuitFromMultipleCircuits != null){
                if(circuit.getObjectName().equals(singleCircuitFromMultipleCircuits.getParamString("CIRCUIT"))){
                    pumpSingleCircuit[0] = circuit;
                }
            }
        }

        //Checking the pump types
        ArrayAdapter<String> typesArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(pumpTypes.values()));
        holder.typeSpinner.setAdapter(typesArrayAdapter);

        // Selects the type whose key equals the subtype. If the subtype matches no key, no
        // selection is made.
        int index=0;
        for(Map.Entry<String,String> entry : pumpTypes.entrySet() ){
            if(entry.getKey().equals(subType[0])){
                holder.typeSpinner.setSelection(index);
          break;

            }
            index++;
        }

        // Built for every subtype; only the VSF, DUAL, SPEED and FLOW branches attach it to the
        // circuit list.
        CircuitsAdapter circuitsAdapter = new CircuitsAdapter(pump, pumpCircuits, subType[0],  allCircuits, pumpSingleCircuit[0], minSpeed[0], maxSpeed[0]);

        bodyNames = new ArrayList<>();
        ArrayList<String> bodyStrings = new ArrayList<>();

            // On a shared system, the last POOL body in the list decides the combined entry's
            // object name.
            for (Entity data : bodyEntities) {
                if(isSharedSystem) {
                    if (data.getSubType().equals("POOL")) {
                        String shareParam = data.getParamString("SHARE");
                        poolSpaBodyObjects = data.getObjectName() + " " + shareParam;
                    }
                }
            }

        // The combined entry has only a name, type and object name. For a pool named B1 whose
        // SHARE is B2, its object name is "B1 B2".
        if(isSharedSystem & !isPoolSpaEntityAdded) {
            Entity poolSpaEntity = new Entity();
            poolSpaEntity.setName(poolSpaBodyName);
            poolSpaEntity.setObjectType("BODY");
            poolSpaEntity.setObjectName(poolSpaBodyObjects);
            bodyEntities.add(poolSpaEntity);
            isPoolSpaEntityAdded = true;
        }
            // bodyNames and bodyStrings run parallel to bodyEntities, so an index found in
            // bodyStrings is also a spinner position.
            for (Entity data : bodyEntities) {
                bodyNames.add(data.getName());
                bodyStrings.add(data.getObjectName());
            }
        // This ArrayAdapter wraps bodyEntities itself and holds the bodies only.
        ArrayAdapter<Entity> bodiesArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,bodyEntities);

        //Bodies list updations
        holder.bodySpinner.setAdapter(bodiesArrayAdapter);
        // indexOf returns -1 when BODY matches no entry.
        int bodyIndex = bodyStrings.indexOf(pump.getParamString("BODY"));
        holder.bodySpinner.setSelection(bodyIndex);
        int currentAddress[] = new int[1];
        // Body position plus one: a BODY found at index 2 gives 3, and a BODY not found gives 1.
        // In that case a callback for position 0 sends nothing.
        currentAddress[0] = Math.max(bodyIndex, 0) + 1;

        holder.bodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // currentAddress holds position + 1 and starts at the initial selection, so a
                // callback for the position already shown sends nothing.
                if (currentAddress[0] == (position + 1)) return;
                currentAddress[0] = position + 1;
                // Sends the chosen entry's object name. For the combined Pool/Spa entry this is
                // the space-joined pair.
                setParameter(pump, "BODY", bodyEntities.get(position).getObjectName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each case sets visibility explicitly because holders are recycled. A subtype matching
        // none of these cases keeps whatever the previous bind left.
        switch (subType[0]) {

            case "VSF":
                holder.addressContainer.setVisibility(View.VISIBLE);
                holder.highSpeedCircuitsLabel.setVisibility(View.VISIBLE);
                holder.highSpeedCircuitsLabel.setText("Circuits");
                holder.maxPrimeTimeContainer.setVisibility(View.GONE);
                holder.sysPrimeTimeContainer.setVisibility(View.GONE);
                holder.primeSpeedContainer.setVisibility(View.GONE);
                holder.maxSpeedContainer.setVisibility(View.VISIBLE);
                holder.minSpeedContainer.setVisibility(View.VISIBLE);
                holder.speedStepSizeContainer.setVisibility(View.VISIBLE);
                holder.priorityContainer.setVisibility(View.GONE);
                holder.primeFlowContainer.setVisibility(View.GONE);
                holder.minFlowContainer.setVisibility(View.VISIBLE);
                holder.circuitContainer.setVisibility(View.GONE);
                holder.addCircuit.setText("Add circuits");
                // Clears the single-circuit slot that the add-circuit handler reads. The adapter
                // keeps the value it was given at construction.
                pumpSingleCircuit[0] = null;

                holder.addressSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, addressList));
                // The spinner position is COMUART minus one, so the default address 1 selects
                // position 0.
                holder.addressSpinner.setSelection(address[0] - 1);

                pumpPriority.clear();
                pumpPriority.put("SPEED", "Highest Flow");
                pumpPriority.put("CUSTOM", "Custom");

                holder.prioritySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(pumpPriority.values())));
                // Any stored priority other than CUSTOM selects the first entry.
                holder.prioritySpinner.setSelection("CUSTOM".equals(priority[0]) ? 1 : 0);
                holder.sysPrimTimeController.setCurrentValue(sysPrimTime[0]);
                holder.maxPrimTimeController.setCurrentValue(primTime[0]);
                holder.speedStepSizeController.setCurrentValue(speedStepSize[0]);
                holder.flowStepSizeController.setCurrentValue(flowStepSize[0]);
                // Narrows the VSF minimum flow range to 20–70, replacing 15–70.
                holder.minFlowController.setValues(IFLO_MIN_VSFFLOW,IFLO_MAX_VSFMINFLOW);

                holder.addCircuit.setVisibility(View.VISIBLE);
                holder.circuitsRecyclerView.setVisibility(View.VISIBLE);
                holder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.circuitsRecyclerView.setAdapter(circuitsAdapter);
                break;
            case "DUAL":
                holder.addressContainer.setVisibility(View.GONE);
                holder.maxPrimeTimeContainer.setVisibility(View.GONE);
                holder.sysPrimeTimeContainer.setVisibility(View.GONE);
                holder.primeSpeedContainer.setVisibility(View.GONE);
                holder.maxSpeedContainer.setVisibility(View.GONE);
                holder.minSpeedContainer.setVisibility(View.GONE);
                holder.speedStepSizeContainer.setVisibility(View.GONE);
                holder.priorityContainer.setVisibility(View.GONE);
                holder.primeFlowContainer.setVisibility(View.GONE);
                holder.minFlowContainer.setVisibility(View.GONE);
                holder.maxFlowContainer.setVisibility(View.GONE);
                holder.flowStepSizeContainer.setVisibility(View.GONE);

                holder.circuitsRecyclerView.setVisibility(View.GONE);
                holder.addCircuit.setVisibility(View.GONE);
                holder.highSpeedCircuitsLabel.setVisibility(View.GONE);


                holder.minFlowContainer.setVisibility(View.GONE);


                // The circuit list, add button and label end up visible with high-speed wording,
                // overriding the GONE calls above. The circuit container holds the body spinner,
                // relabelled "Body".
                holder.circuitContainer.setVisibility(View.VISIBLE);
                holder.circuitLabel.setText("Body");
                priority[0] = "";
                holder.addCircuit.setVisibility(View.VISIBLE);
                holder.circuitsRecyclerView.setVisibility(View.VISIBLE);
                holder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.circuitsRecyclerView.setAdapter(circuitsAdapter);
                holder.highSpeedCircuitsLabel.setText("High speed circuits");
                holder.highSpeedCircuitsLabel.setVisibility(View.VISIBLE);
                holder.addCircuit.setText("Add high speed circuit");
                break;
            case "SPEED":
                holder.addressContainer.setVisibility(View.VISIBLE);
                holder.highSpeedCircuitsLabel.setVisibility(View.VISIBLE);
                holder.highSpeedCircuitsLabel.setText("Circuits");
                holder.maxPrimeTimeContainer.setVisibility(View.VISIBLE);
                holder.sysPrimeTimeContainer.setVisibility(View.GONE);
                holder.primeSpeedContainer.setVisibility(View.VISIBLE);
                holder.maxSpeedContainer.setVisibility(View.VISIBLE);
                holder.minSpeedContainer.setVisibility(View.VISIBLE);
                holder.speedStepSizeContainer.setVisibility(View.VISIBLE);
                holder.speedStepSizeLabel.setText("Step Size");
                holder.priorityContainer.setVisibility(View.GONE);
                holder.minFlowContainer.setVisibility(View.GONE);
                holder.maxFlowContainer.setVisibility(View.GONE);
                holder.primeFlowContainer.setVisibility(View.GONE);
                holder.flowStepSizeContainer.setVisibility(View.GONE);

                holder.circuitContainer.setVisibility(View.GONE);
                holder.addCircuit.setText("Add circuits");
                pumpSingleCircuit[0] = null;


                holder.addressSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, addressList));
                holder.addressSpinner.setSelection(address[0] - 1);

                pumpPriority.clear();
                // The subtype is SPEED in this branch, so the first label resolves to "Highest
                // Speed".
                pumpPriority.put("SPEED", "FLOW".equals(subType[0])? "Highest Flow": "Highest Speed");
                pumpPriority.put("CUSTOM", "Custom");

                holder.prioritySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(pumpPriority.values())));
                holder.prioritySpinner.setSelection("CUSTOM".equals(priority[0]) ? 1 : 0);
                holder.sysPrimTimeController.setCurrentValue(sysPrimTime[0]);
                holder.maxPrimTimeController.setCurrentValue(primTime[0]);
                holder.speedStepSizeController.setCurrentValue(speedStepSize[0]);
                holder.addCircuit.setVisibility(View.VISIBLE);
                holder.circuitsRecyclerView.setVisibility(View.VISIBLE);
                holder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.circuitsRecyclerView.setAdapter(circuitsAdapter);
                break;
            case "FLOW":
                holder.addressContainer.setVisibility(View.VISIBLE);
                holder.highSpeedCircuitsLabel.setVisibility(View.VISIBLE);
                holder.highSpeedCircuitsLabel.setText("Circuits");
                holder.addCircuit.setVisibility(View.VISIBLE);
                holder.circuitsRecyclerView.setVisibility(View.VISIBLE);
                holder.maxPrimeTimeContainer.setVisibility(View.GONE);
                holder.sysPrimeTimeContainer.setVisibility(View.GONE);
                holder.primeSpeedContainer.setVisibility(View.GONE);
                holder.maxSpeedContainer.setVisibility(View.GONE);
                holder.minSpeedContainer.setVisibility(View.GONE);
                holder.speedStepSizeContainer.setVisibility(View.GONE);
                holder.priorityContainer.setVisibility(View.GONE);
                holder.primeFlowContainer.setVisibility(View.GONE);
                holder.minFlowContainer.setVisibility(View.VISIBLE);
                holder.maxFlowContainer.setVisibility(View.VISIBLE);
                holder.flowStepSizeContainer.setVisibility(View.VISIBLE);
                holder.flowStepSizeLabel.setText("Step Size");

                holder.circuitContainer.setVisibility(View.GONE);
                holder.addCircuit.setText("Add circuits");

                pumpSingleCircuit[0] = null;
                holder.addressSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, addressList));
                holder.addressSpinner.setSelection(address[0] - 1);

                pumpPriority.clear();
                // The subtype is FLOW in this branch, so the first label resolves to "Highest
                // Flow".
                pumpPriority.put("SPEED", "FLOW".equals(subType[0])? "Highest Flow": "Highest Speed");
                pumpPriority.put("CUSTOM", "Custom");

                holder.prioritySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(pumpPriority.values())));
                holder.prioritySpinner.setSelection("CUSTOM".equals(priority[0]) ? 1 : 0);
                holder.sysPrimTimeController.setCurrentValue(sysPrimTime[0]);
                holder.maxPrimTimeController.setCurrentValue(primTime[0]);
                holder.speedStepSizeController.setCurrentValue(speedStepSize[0]);
                holder.flowStepSizeController.setCurrentValue(flowStepSize[0]);
                // FLOW pumps widen both the min and max flow ranges to 15–134, replacing 15–70 and
                // 80–140.
                holder.minFlowController.setValues(IFLO_MIN_FLOW, IFLO_MAX_FLOW);
                holder.maxFlowController.setValues(IFLO_MIN_FLOW, IFLO_MAX_FLOW);

                holder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                holder.circuitsRecyclerView.setAdapter(circuitsAdapter);
                break;
            // SINGLE pumps show only the name, type and body spinner. There is no address,
            // priority, limit or circuit list.
            case "SINGLE":

                holder.addressContainer.setVisibility(View.GONE);
                holder.maxPrimeTimeContainer.setVisibility(View.GONE);
                holder.sysPrimeTimeContainer.setVisibility(View.GONE);
                holder.primeSpeedContainer.setVisibility(View.GONE);
                holder.maxSpeedContainer.setVisibility(View.GONE);
                holder.minSpeedContainer.setVisibility(View.GONE);
                holder.minFlowContainer.setVisibility(View.GONE);
                holder.primeFlowContainer.setVisibility(View.GONE);
                holder.maxFlowContainer.setVisibility(View.GONE);
                holder.speedStepSizeContainer.setVisibility(View.GONE);
                holder.flowStepSizeContainer.setVisibility(View.GONE);
                holder.priorityContainer.setVisibility(View.GONE);

                holder.circuitsRecyclerView.setVisibility(View.GONE);
                holder.addCircuit.setVisibility(View.GONE);
                holder.highSpeedCircuitsLabel.setVisibility(View.GONE);


                holder.minFlowContainer.setVisibility(View.GONE);


                holder.circuitContainer.setVisibility(View.VISIBLE);
                holder.circuitLabel.setText("Body");
                // Priority has no meaning for DUAL or SINGLE pumps and is cleared.
                priority[0] = "";
                break;
        }

        holder.addressSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Spinner position 3 stores address 4 and sends COMUART "4".
                address[0] = position + 1;
                setParameter(pump, "COMUART", Integer.toString(address[0]));
            }
        });

        //Adding Circuit listener
        holder.addCircuit.setOnClickListener(v -> {
            // Takes the first circuit not yet used by this pump and not chosen as its single
            // circuit. When none is left, an error toast is shown and nothing is sent.
            List<Entity> availableCircuits = getAvailableCircuits(null, allCircuits, pumpCircuits, pumpSingleCircuit[0]);
            if (availableCircuits.isEmpty()) {
                NextGenToast.makeTextError(context, "Cannot add more circuits", Toast.LENGTH_SHORT).show();
                return;
            }

            // Sets a default SPEED on the chosen circuit object itself: 1000 for SPEED, 15 for
            // FLOW, and for VSF one or the other according to the pump's SELECT, which defaults to
            // RPM. DUAL and SINGLE pumps keep whatever SPEED the circuit already has.
            Entity circuit2 = availableCircuits.get(0);
            if (pump.getSubType().equals("SPEED")) {
                circuit2.setParam("SPEED", String.valueOf(IFLO_DEFAULT_CIRCUIT_SPEED));
            } else if (pump.getSubType().equals("FLOW")) {
                circuit2.setParam("SPEED", String.valueOf(IFLO_DEFAULT_CIRCUIT_FLOW));
            }
            else if(pump.getSubType().equals("VSF")){
                if(pump.getParamString("SELECT","RPM").equals("GPM")){
                    circuit2.setParam("SPEED", String.valueOf(IFLO_DEFAULT_CIRCUIT_FLOW));
                }
                if(pump.getParamString("SELECT","RPM").equals("RPM")){
                    circuit2.setParam("SPEED", String.valueOf(IFLO_DEFAULT_CIRCUIT_SPEED));
                }
            }



            // The list is the one bind passed in as pumpCircuits. The whole list is sent, and then
            // the fragment is asked to refresh.
            circuitsAdapter.getPumpMultipleCircuits().add(circuit2);
            circuitsAdapter.notifyDataSetChanged();

            updateCircuits(pump, circuitsAdapter.getPumpMultipleCircuits());
            pumpsConfigurationFragment.refreshData();
        });


        //Parameter value listeners
        holder.maxPrimTimeController.setOnValueChangedListener((oldValue, newValue) -> {
            // The slot is updated before sending, so the value stays current for the other lambdas
            // of this bind.
            primTime[0] = newValue;
            setParameter(pump, "PRIMTIM", Long.toString(newValue));
        });

        holder.sysPrimTimeController.setOnValueChangedListener((oldValue, newValue) -> {
            sysPrimTime[0] = newValue;
            setParameter(pump, "SYSTIM", Long.toString(newValue));
        });

        // The step size goes to the last circuit holder if it belongs to this pump, is sent as
        // SETTMP, and becomes the step of the three speed controllers.
        holder.speedStepSizeController.setOnValueChangedListener((oldValue, newValue) -> {
            speedStepSize[0] = newValue;
            speedStepSizeValue = newValue;
            if(circuitsHolder != null && circuitsHolder.pump == pump){
                circuitsHolder.speedStepSizeChanged((int)speedStepSizeValue);
            }
            setParameter(pump, "SETTMP", Long.toString(newValue));
            // The round trip through a String and a Long only gives newValue back, truncated to
            // int for setChangeValue.
            String changeValue = String.valueOf(newValue);
            Long speedInterval = Long.parseLong(changeValue);
            holder.minSpeedController.setChangeValue(speedInterval.intValue());
            holder.maxSpeedController.setChangeValue(speedInterval.intValue());
            holder.primSpeedController.setChangeValue(speedInterval.intValue());
        });

        holder.flowStepSizeController.setOnValueChangedListener((oldValue, newValue)-> {
            flowStepSize[0] = newValue;
            flowStepSizeValue = newValue;
            if(circuitsHolder != null && circuitsHolder.pump == pump){
                circuitsHolder.flowStepSizeChanged((int)flowStepSizeValue);
            }
            setParameter(pump, "SETTMPNC", Long.toString(newValue));
            String changeValue = String.valueOf(newValue);
            Long flowInterval = Long.parseLong(changeValue);
            holder.minFlowController.setChangeValue(flowInterval.intValue());
            holder.maxFlowController.setChangeValue(flowInterval.intValue());
            holder.primFlowController.setChangeValue(flowInterval.intValue());
        });

        // Keeps min ≤ prime ≤ max for speed and updates all three controllers. For example, with
        // prime at 1000, raising min from 450 to 1200 pushes prime to 1200. The circuit adapter
        // receives the new limits and redraws its rows.
        holder.minSpeedController.setOnValueChangedListener((oldValue, newValue) -> {
            minSpeed[0] = newValue;
            if (newValue > oldValue) {
                if (minSpeed[0] > maxSpeed[0]) maxSpeed[0] = minSpeed[0];
            } else {
                // Lowering min only changes the pair if max was already below min, in which case
                // min takes the max value.
                if (maxSpeed[0] < minSpeed[0]) minSpeed[0] = maxSpeed[0];
            }

            if (minSpeed[0] > primSpeedAndFlow[0]) primSpeedAndFlow[0] = minSpeed[0];
            if (maxSpeed[0] < primSpeedAndFlow[0]) primSpeedAndFlow[0] = maxSpeed[0];

            holder.minSpeedController.setCurrentValue(minSpeed[0]);
            holder.primSpeedController.setCurrentValue(primSpeedAndFlow[0]);
            holder.maxSpeedController.setCurrentValue(maxSpeed[0]);


            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(minSpeed[0]);
                circuitsAdapter.setMaxParam(maxSpeed[0]);
                circuitsAdapter.notifyDataSetChanged();
            }

            // Only MIN is sent, carrying newValue. A prime value moved by the clamp is shown here
            // but not sent.
            setParameter(pump,  "MIN", Long.toString(newValue));
        });

        // Same clamping as for min speed. Only PRIMFLO is sent, with the clamped value.
        holder.primSpeedController.setOnValueChangedListener((oldValue, newValue) -> {
            primSpeedAndFlow[0] = newValue;
            if (newValue > oldValue) {
                if (minSpeed[0] > maxSpeed[0]) maxSpeed[0] = minSpeed[0];
            } else {
                if (maxSpeed[0] < minSpeed[0]) minSpeed[0] = maxSpeed[0];
            }

            if (minSpeed[0] > primSpeedAndFlow[0]) primSpeedAndFlow[0] = minSpeed[0];
            if (maxSpeed[0] < primSpeedAndFlow[0]) primSpeedAndFlow[0] = maxSpeed[0];

            holder.minSpeedController.setCurrentValue(minSpeed[0]);
            holder.primSpeedController.setCurrentValue(primSpeedAndFlow[0]);
            holder.maxSpeedController.setCurrentValue(maxSpeed[0]);

            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(minSpeed[0]);
                circuitsAdapter.setMaxParam(maxSpeed[0]);
                circuitsAdapter.notifyDataSetChanged();
            }

            setParameter(pump,  "PRIMFLO", Long.toString(primSpeedAndFlow[0]));
        });

        // Same clamping, driven from the top. For example, with prime at 2500, lowering max from
        // 3000 to 2000 pulls prime down to 2000. Only MAX is sent.
        holder.maxSpeedController.setOnValueChangedListener((oldValue, newValue) -> {
            maxSpeed[0] = newValue;
            if (newValue > oldValue) {
                if (minSpeed[0] > maxSpeed[0]) maxSpeed[0] = minSpeed[0];
            } else {
                if (maxSpeed[0] < minSpeed[0]) minSpeed[0] = maxSpeed[0];
            }

            if (minSpeed[0] > primSpeedAndFlow[0]) primSpeedAndFlow[0] = minSpeed[0];
            if (maxSpeed[0] < primSpeedAndFlow[0]) primSpeedAndFlow[0] = maxSpeed[0];

            holder.minSpeedController.setCurrentValue(minSpeed[0]);
            holder.primSpeedController.setCurrentValue(primSpeedAndFlow[0]);
            holder.maxSpeedController.setCurrentValue(maxSpeed[0]);


            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(minSpeed[0]);
                circuitsAdapter.setMaxParam(maxSpeed[0]);
                circuitsAdapter.notifyDataSetChanged();
            }

            setParameter(pump,  "MAX", Long.toString(newValue));
        });

        // Raising min flow above max flow sets min back to max; lowering it is not checked against
        // max. For example, with max at 80, raising min to 90 leaves min at 80. Prime is then kept
        // inside the pair.
        holder.minFlowController.setOnValueChangedListener((oldValue, newValue) -> {
            minFlow[0] = newValue;
            if (newValue > oldValue) {
                if (minFlow[0] > maxFlow[0]) minFlow[0] = maxFlow[0];
            }

            if (minFlow[0] > primSpeedAndFlow[0]) primSpeedAndFlow[0] = minFlow[0];
            if (maxFlow[0] < primSpeedAndFlow[0]) primSpeedAndFlow[0] = maxFlow[0];

            holder.minFlowController.setCurrentValue(minFlow[0]);
            holder.primFlowController.setCurrentValue(primSpeedAndFlow[0]);
            holder.maxFlowController.setCurrentValue(maxFlow[0]);

            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(minFlow[0]);
                circuitsAdapter.setMaxParam(maxFlow[0]);
                circuitsAdapter.notifyDataSetChanged();
            }

            // Sends the clamped minimum under MINF for VSF pumps and under MIN otherwise.
            setParameter(pump, isVSF? "MINF" : "MIN" , Long.toString(minFlow[0]));
        });

        // Keeps min ≤ prime ≤ max for flow, in the same way as the prime speed listener. Only
        // PRIMFLO is sent.
        holder.primFlowController.setOnValueChangedListener((oldValue, newValue) -> {
            primSpeedAndFlow[0] = newValue;
            if (newValue > oldValue) {
                if (minFlow[0] > maxFlow[0]) maxFlow[0] = minFlow[0];
            } else {
                if (maxFlow[0] < minFlow[0]) minFlow[0] = maxFlow[0];
            }

            if (minFlow[0] > primSpeedAndFlow[0]) primSpeedAndFlow[0] = minFlow[0];
            if (maxFlow[0] < primSpeedAndFlow[0]) primSpeedAndFlow[0] = maxFlow[0];

            holder.minFlowController.setCurrentValue(minFlow[0]);
            holder.primFlowController.setCurrentValue(primSpeedAndFlow[0]);
            holder.maxFlowController.setCurrentValue(maxFlow[0]);

            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(minFlow[0]);
                circuitsAdapter.setMaxParam(maxFlow[0]);
                circuitsAdapter.notifyDataSetChanged();
            }

            setParameter(pump,  "PRIMFLO", Long.toString(primSpeedAndFlow[0]));
        });

        // Lowering max flow below min flow resets max to min. For example, with min at 30,
        // lowering max to 25 leaves max at 30. The clamped maximum goes out under MAXF or MAX.
        holder.maxFlowController.setOnValueChangedListener((oldValue , newValue) -> {
            maxFlow[0] = newValue;
            if (newValue < oldValue) {
                if (maxFlow[0] < minFlow[0]) maxFlow[0] = minFlow[0];
            }

            if (minFlow[0] > primSpeedAndFlow[0]) primSpeedAndFlow[0] = minFlow[0];
            if (maxFlow[0] < primSpeedAndFlow[0]) primSpeedAndFlow[0] = maxFlow[0];

            holder.minFlowController.setCurrentValue(minFlow[0]);
            holder.primFlowController.setCurrentValue(primSpeedAndFlow[0]);
            holder.maxFlowController.setCurrentValue(maxFlow[0]);

            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(minFlow[0]);
                circuitsAdapter.setMaxParam(maxFlow[0]);
                circuitsAdapter.notifyDataSetChanged();
            }

            setParameter(pump,  isVSF? "MAXF" : "MAX", Long.toString(maxFlow[0]));
        });

        holder.prioritySpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps the position back to a key through the ordered map. The choice is only
                // stored and the circuit rows redrawn; no parameter is sent here.
                priority[0] = (String) pumpPriority.keySet().toArray()[position];
                if (circuitsAdapter != null)
                    circuitsAdapter.notifyDataSetChanged();
            }
        });


        // A STATIC pump gets its editable controls greyed out and its circuit rows flagged as
        // disabled. Rows read the flag when their holder is created.
        if (pump.getParamBool("STATIC")) {
            disabledView(holder.name);
            disabledView(holder.addressSpinner);
            disabledView(holder.maxPrimTimeController);
            disabledView(holder.sysPrimTimeController);
            disabledView(holder.minSpeedController);
            disabledView(holder.primSpeedController);
            disabledView(holder.maxSpeedController);
            disabledView(holder.speedStepSizeController);
            disabledView(holder.prioritySpinner);
            disabledView(holder.bodySpinner);
            disabledView(holder.addCircuit);
            circuitsAdapter.setDisable(true);
        }
        else {
            enabledView(holder.name);
            enabledView(holder.addressSpinner);
            enabledView(holder.maxPrimTimeController);
            enabledView(holder.sysPrimTimeController);
            enabledView(holder.minSpeedController);
            enabledView(holder.primSpeedController);
            enabledView(holder.maxSpeedController);
            enabledView(holder.speedStepSizeController);
            enabledView(holder.prioritySpinner);
            enabledView(holder.bodySpinner);
            enabledView(holder.addCircuit);
            circuitsAdapter.setDisable(false);
        }


        // The pump type can't be changed here
        disabledView(holder.typeSpinner);



        // The pump is deleted only through the fragment, and only after Yes is pressed in the
        // confirmation dialog.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
                new android.support.v7.app.AlertDialog.Builder(context)
                        .setTitle(R.string.pump_remove_pump)
                        .setMessage(R.string.pump_remove_pump_confirmation)
                        .setPositiveButton("Yes", (dialog, which) -> pumpsConfigurationFragment.deleteEntity(pump))
                        .setNegativeButton("No", null)
                        .show();
            }
        });
    }


    //Getting bodies
    private List<Entity> getBodies() {
        return provider.getDB().getAllBodies();

    }

    //Counting bodies
    private int getBodiesCount(){
        return provider.getDB().getAllBodies().size();
    }

    /**
     * Returns every circuit minus those this pump already uses and minus the single circuit, with
     * extraCircuit moved to the front. For example, all [C1, C2, C3], used [C2] and extra C2 give
     * [C2, C1, C3]. Removal relies on Entity.equals. A fresh list is built on every call, so
     * callers may modify it.
     */
    private List<Entity> getAvailableCircuits(Entity extraCircuit, List<Entity> allCircuits, List<Entity> circuitsUsedByThisPump, Entity pumpSingleCircuit) {
        List<Entity> availableCircuits = new ArrayList<>();
        availableCircuits.addAll(allCircuits);
        availableCircuits.removeAll(getCircuitsUsedByThisPump(allCircuits, circuitsUsedByThisPump));
        availableCircuits.remove(pumpSingleCircuit);
        if (extraCircuit != null) {
            availableCircuits.remove(extraCircuit);
            availableCircuits.add(0, extraCircuit);
        }
        return availableCircuits;
    }

    /**
     * A circuit counts as used when a pump circuit either names it in its CIRCUIT parameter or is
     * that circuit itself, as happens after the add button appends a plain circuit. A circuit
     * matching both ways is listed twice, which removeAll handles the same.
     */
    private List<Entity> getCircuitsUsedByThisPump(List<Entity> allCircuits, List<Entity> pumpCircuits) {
        List<Entity> usedCircuits = new ArrayList<>();
        for (Entity circuit : allCircuits) {
            for (Entity pumpCircuit : pumpCircuits) {
                if (circuit.getObjectName().equals(pumpCircuit.getParamString("CIRCUIT"))) {
                    usedCircuits.add(circuit);
                }
                if(circuit.getObjectName().equals((pumpCircuit.getObjectName()))){
                    usedCircuits.add(circuit);
                }
            }
        }
        return usedCircuits;
    }



    /**
     * Implemented by CircuitsHolder. The step-size listeners in bind call it so that an open
     * circuit row follows the pump's new increment.
     */
    interface StepSizeChangeListener{
        void speedStepSizeChanged(int speedStepSize);
        void flowStepSizeChanged(int flowStepSize);
    }



    /**
     * A LinearLayout is not disabled itself; only its direct children are disabled and dimmed to
     * half alpha. Any other view is disabled and dimmed directly.
     */
    private void disabledView(View view) {
        if (view instanceof LinearLayout) {
            updateControllerChild((LinearLayout) view, false);
        }else{
            view.setEnabled(false);
            view.setAlpha(0.5f);
        }
    }

    /**
     * Mirror of disabledView: restores enabled state and full alpha.
     */
    private void enabledView(View view) {
        if (view instanceof LinearLayout) {
            updateControllerChild((LinearLayout) view, true);
        }else{
            view.setEnabled(true);
            view.setAlpha(1f);
        }
    }

    /**
     * Reaches one level only; grandchildren keep their state.
     */
    private void updateControllerChild(LinearLayout view, boolean enabled) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View childAt = view.getChildAt(i);
            childAt.setEnabled(enabled);
            if (!enabled) {
                childAt.setAlpha(0.5f);
            }else{
                childAt.setAlpha(1f);
            }
        }
    }

    /**
     * Sends an entity that holds only the pump's object name and one parameter, so only that
     * parameter changes. Each call starts the service with its own message; nothing is batched.
     */
    private void setParameter(Entity pump, String paramName, String paramValue) {
        String objectName = pump.getObjectName();
        Entity newEntity = new Entity(objectName);
        newEntity.setParam(paramName, paramValue);

        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList().add(newEntity);
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        context.startService(intent);
    }

    /**
     * Sends the pump's complete circuit list as one CREATEOBJECTAFFECT call, so any circuit left
     * out is dropped from the pump. The CIRCUIT value falls back to the entry's own object name,
     * which is the case for circuits appended by the add button. An empty SELECT becomes GPM on
     * FLOW pumps and RPM otherwise. BOOST is ON only for DUAL pumps.
     */
    private void updateCircuits(Entity pump, List<Entity> circuits) {
        ArgumentsMessage<ObjectListRequestObject<HashMap<String, String>>> updateMessage = new ArgumentsMessage<>();
        ObjectListRequestObject<HashMap<String, String>> objectListRequestObject = new ObjectListRequestObject<>();
        objectListRequestObject.setObjectName(pump.getObjectName());
        boolean dualPump = pump.getSubType().equals("DUAL");
        boolean flowPump = pump.getSubType().equals("FLOW");
        for (Entity circuit : circuits) {
            HashMap<String, String> map = new HashMap<>();
            String circuitValue = circuit.getParamString("CIRCUIT");
            if(circuitValue.isEmpty()){
                circuitValue = circuit.getObjectName();
            }
            map.put("CIRCUIT", circuitValue);
            String circuitSpeed = circuit.getParamString("SPEED");
            String circuitSelect = circuit.getParamString("SELECT");
            if(circuitSelect.isEmpty()){
                if(flowPump){
                    circuitSelect = "GPM";
                }else{
                    circuitSelect = "RPM";
                }
            }
            // Falls back to the default speed or flow when the stored value isn't a number
            try{
                // An empty SPEED on a FLOW pump is sent as "15"; a non-numeric one on a SPEED pump
                // is sent as "1000".
                Integer.parseInt(circuitSpeed);
            }catch (Exception m){
                if(flowPump){
                    circuitSpeed = Long.toString(IFLO_DEFAULT_CIRCUIT_FLOW);
                }else{
                    circuitSpeed = Long.toString(IFLO_DEFAULT_CIRCUIT_SPEED);
                }
            }

            map.put("SPEED", circuitSpeed);
            map.put("SELECT",circuitSelect);
            map.put("BOOST", dualPump ? "ON" : "OFF");
            objectListRequestObject.addObject(map);
        }

        updateMessage.setCommand("SETCOMMAND");
        updateMessage.setMethod("CREATEOBJECTAFFECT");
        updateMessage.setArgument(objectListRequestObject);

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", updateMessage);
        context.startService(intent);
    }

    /**
     * Sends one circuit's SELECT and SPEED under its own object name. It is used for speed changes
     * and RPM/GPM toggles, which leave the list itself unchanged.
     */
    private void updateCircuit(Entity circuit){
        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("SETPARAMLIST");
        Entity entity = new Entity(circuit.getObjectName());
        entity.setParam("SELECT", circuit.getParamString("SELECT"));
        entity.setParam("SPEED", circuit.getParamString("SPEED"));
        objectListMessage.getObjectList().add(entity);
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        context.startService(intent);
    }


    /**
     * Looks up every view once per item view. nameWatcher is kept so that the next bind can remove
     * it before setting the text.
     */
    static class PumpHolder extends EntityConfigurationHolder {
        EditText name;
        Button addCircuit;
        AppCompatSpinner addressSpinner, prioritySpinner, bodySpinner, typeSpinner;
        View maxPrimeTimeContainer, sysPrimeTimeContainer, primeSpeedContainer, maxSpeedContainer, minSpeedContainer, priorityContainer, speedStepSizeContainer, addressContainer,  minFlowContainer, primeFlowContainer, maxFlowContainer, flowStepSizeContainer, circuitContainer;
        TextView circuitLabel, highSpeedCircuitsLabel, speedStepSizeLabel, flowStepSizeLabel;
        ParamControllerView maxPrimTimeController, sysPrimTimeController, speedStepSizeController,minSpeedController, primSpeedController, maxSpeedController, flowStepSizeController, minFlowController, primFlowController ,maxFlowController;
        RecyclerView circuitsRecyclerView;
        Button deleteButton;
        TextWatcher nameWatcher;

        PumpHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);

            name = (EditText) itemView.findViewById(R.id.name);
            // The Done IME action closes the keyboard instead of moving to another field.
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            addCircuit = (Button) itemView.findViewById(R.id.add_circuit);
            typeSpinner = (AppCompatSpinner) itemView.findViewById(R.id.type_spinner);
            addressSpinner = (AppCompatSpinner) itemView.findViewById(R.id.address_spinner);
            priorityContainer = itemView.findViewById(R.id.priority_container);
            prioritySpinner = (AppCompatSpinner) itemView.findViewById(R.id.priority_spinner);
            circuitContainer = itemView.findViewById(R.id.circuit_cont);
            // The body spinner sits under the circuit_spinner id inside circuitContainer.
            bodySpinner = (AppCompatSpinner) itemView.findViewById(R.id.circuit_spinner);
            addressContainer = itemView.findViewById(R.id.address_container);
            maxPrimeTimeContainer = itemView.findViewById(R.id.max_prime_time_cont);
            sysPrimeTimeContainer = itemView.findViewById(R.id.sys_prime_time_cont);
            minSpeedContainer = itemView.findViewById(R.id.min_speed_container);
            primeSpeedContainer = itemView.findViewById(R.id.prime_speed_container);
            maxSpeedContainer = itemView.findViewById(R.id.max_speed_container);
            minFlowContainer = itemView.findViewById(R.id.min_flow_container);
            primeFlowContainer = itemView.findViewById(R.id.prime_flow_container);
            maxFlowContainer = itemView.findViewById(R.id.max_flow_container);
            speedStepSizeContainer = itemView.findViewById(R.id.speed_step_size_container);
            flowStepSizeContainer = itemView.findViewById(R.id.flow_step_size_container);
            circuitLabel = (TextView) itemView.findViewById(R.id.circuit_label);
            highSpeedCircuitsLabel = (TextView) itemView.findViewById(R.id.high_speed_circuits_label);
            speedStepSizeLabel = (TextView) itemView.findViewById(R.id.speed_step_size_label);
            flowStepSizeLabel = (TextView) itemView.findViewById(R.id.flow_step_size_label);

            maxPrimTimeController = (ParamControllerView) itemView.findViewById(R.id.max_prime_time_controller);
            sysPrimTimeController = (ParamControllerView) itemView.findViewById(R.id.sys_prime_time_controller);
            speedStepSizeController = (ParamControllerView) itemView.findViewById(R.id.speed_step_size_controller);
            minSpeedController = (ParamControllerView) itemView.findViewById(R.id.min_speed_controller);
            primSpeedController = (ParamControllerView) itemView.findViewById(R.id.prime_speed_controller);
            maxSpeedController = (ParamControllerView) itemView.findViewById(R.id.max_speed_controller);
            flowStepSizeController = (ParamControllerView) itemView.findViewById(R.id.flow_step_size_controller);
            minFlowController = (ParamControllerView) itemView.findViewById(R.id.min_flow_controller);
            primFlowController = (ParamControllerView) itemView.findViewById(R.id.prime_flow_controller);
            maxFlowController = (ParamControllerView) itemView.findViewById(R.id.max_flow_controller);
            circuitsRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_circuits);
            deleteButton = (Button) itemView.findViewById(R.id.delete_button);
        }
    }


    /**
     * Inner, not static, so it reaches the binder's context, step sizes, send methods and
     * circuitsHolder. pumpMultipleCircuits is the list the add button appends to, so both sides
     * see the same entries.
     */
    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitsHolder> {
        Entity pump, pumpSingleCircuit;
        /**
         * Stays null unless setSingleCircuitAdapter is called; updateSingleAdapter does nothing
         * while it is null.
         */
        ArrayAdapter<Entity> singleCircuitAdapter;
        String pumpSubType;
        List<Entity> pumpMultipleCircuits, allCircuits;
        long minParam, maxParam;
        boolean disable = false;

        CircuitsAdapter(Entity pump, List<Entity> pumpMultipleCircuits, String pumpSubType, List<Entity> allCircuits, Entity pumpSingleCircuit, long minParam, long maxParam) {
            this.pump = pump;
            this.pumpMultipleCircuits = pumpMultipleCircuits;
            this.pumpSubType = pumpSubType;
            this.allCircuits = allCircuits;
            this.pumpSingleCircuit = pumpSingleCircuit;
            this.minParam = minParam;
            this.maxParam = maxParam;
            // Stable ids come from object-name hashes, so entries with the same object name share
            // an id.
            setHasStableIds(true);

        }

        public List<Entity> getPumpMultipleCircuits() {
            return pumpMultipleCircuits;
        }

        public void setPumpSingleCircuit(Entity pumpSingleCircuit) {
            this.pumpSingleCircuit = pumpSingleCircuit;
        }

        public void setMinParam(long minParam) {
            this.minParam = minParam;
        }

        public void setMaxParam(long maxParam) {
            this.maxParam = maxParam;
        }

        public void setSingleCircuitAdapter(ArrayAdapter<Entity> singleCircuitAdapter) {
            this.singleCircuitAdapter = singleCircuitAdapter;
        }

        @Override
        public long getItemId(int position) {
            return (pumpMultipleCircuits.get(position).getObjectName()).hashCode();
        }

        /**
         * Views are injected by ButterKnife through the CircuitsHolder_ViewBinding class. The
         * holder forwards step-size changes to its own speed controller.
         */
        class CircuitsHolder extends AbstractDraggableItemViewHolder implements StepSizeChangeListener {
            @BindView(R.id.circuit_spinner)
            AppCompatSpinner spinner;

            @BindView(R.id.delete)
            ImageView delete;

            @BindView(R.id.speed)
            ParamControllerView speed;

            @BindView(R.id.rpm_gpm_button)
            Button rpm_gpm_button;

            Entity circuit;
            ArrayAdapter<Entity> adapter;
            /**
             * Captured when the holder is created. The step-size listeners compare it with == to
             * decide whether this holder belongs to the pump being edited.
             */
            Entity pump;

            CircuitsHolder(Entity pump, View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                this.pump = pump;
                delete.setColorFilter(Color.BLACK);
                // Does nothing before the first bind sets circuit. Otherwise it removes the entry,
                // redraws, refreshes the single-circuit spinner and sends the shortened list.
                delete.setOnClickListener(v -> {
                    if (circuit != null) {
                        pumpMultipleCircuits.remove(circuit);
                        notifyDataSetChanged();
                        updateSingleAdapter();
                        updateCircuits(pump, pumpMultipleCircuits);
                    }
                });

                spinner.setAdapter(adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>()));
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // bind puts the row's own circuit at position 0 and selects it, so
                        // choosing it again is skipped by the equals check. If another circuit is
                        // picked and the row held the single circuit, only that slot changes.
                        // Otherwise the new circuit takes over the old SPEED and replaces the old
                        // one at the same index before the full list is sent.
                        Entity entity = adapter.getItem(i);
                        if (entity != null && circuit != null && !entity.equals(circuit)) {
                            if (pumpSingleCircuit != null && pumpSingleCircuit.equals(circuit)) {
                                pumpSingleCircuit = entity;
                            } else {
                                entity.setParam("SPEED", circuit.getParamString("SPEED"));
                                int index = pumpMultipleCircuits.indexOf(circuit);
                                pumpMultipleCircuits.set(index, entity);
                            }
                            circuit = entity;
                            notifyDataSetChanged();
                            updateSingleAdapter();
                            updateCircuits(pump, pumpMultipleCircuits);
                        }
                    }
                });

               // Initial increment by subtype; bind later replaces it according to the circuit's
               // SELECT.
               if(pump.getSubType().equals("FLOW")){
                   speed.setChangeValue((int)flowStepSizeValue);
               }else {
                   speed.setChangeValue((int)speedStepSizeValue);
               }



                speed.setOnValueChangedListener((oldValue, newValue) -> {

                    // indexOf returns the row's own circuit object, so SPEED is set on that shared
                    // entity, and then its SELECT and SPEED are sent.
                    Entity circuitCopy = pumpMultipleCircuits.get(pumpMultipleCircuits.indexOf(circuit));
                    circuitCopy.setParam("SPEED",String.valueOf(newValue));
                    updateCircuit(circuitCopy);

                });

                // Read only here, at creation; rows that already exist keep their state when
                // setDisable later changes the flag.
                if (disable) {
                    disabledView(itemView);
                    disabledView(spinner);
                    disabledView(delete);
                    disabledView(speed);
                } else {
                    enabledView(itemView);
                    enabledView(spinner);
                    enabledView(delete);
                    enabledView(speed);

                }
            }

            /**
             * Refills the spinner for this circuit, then picks the range and increment from
             * SELECT. GPM gives 15–134 stepped by the flow step size; RPM or anything else gives
             * 450–3450 stepped by the speed step size. The current value is SPEED, defaulting to
             * 1000.
             */
            void bind(Entity circuit)
            {
                this.circuit = circuit;
                adapter.clear();
                adapter.addAll(getAvailableCircuits(circuit, allCircuits, pumpMultipleCircuits, pumpSingleCircuit));
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);

                String selectValue = circuit.getParamString("SELECT","");
                if(selectValue.equals("RPM")) {
                    speed.setValues(IFLO_MIN_SPEED,IFLO_MAX_SPEED);
                    speed.setChangeValue((int)speedStepSizeValue);
                }
                else if(selectValue.equals("GPM")) {
                    speed.setValues(IFLO_MIN_FLOW, IFLO_MAX_FLOW);
                    speed.setChangeValue((int)flowStepSizeValue);
                }
                else {
                    speed.setValues(IFLO_MIN_SPEED,IFLO_MAX_SPEED);
                    speed.setChangeValue((int)speedStepSizeValue);
                }
                speed.setCurrentValue(circuit.getParamInt("SPEED",1000));

                rpm_gpm_button.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          // The label on the button decides the direction. The
                                                          // converted value is rounded up to a whole GPM or
                                                          // down to a whole RPM, stored in the circuit with
                                                          // the new SELECT, and sent.
                                                          if(rpm_gpm_button.getText().equals("RPM")) {
                                                              rpm_gpm_button.setText("GPM");
                                                              Double gpm = Utilities.rpm_to_gpm(new Long(speed.getCurrentValue()).doubleValue());
                                                              gpm = Math.ceil(gpm);
                                                              speed.setValues(IFLO_MIN_FLOW,IFLO_MAX_FLOW);
                                                              speed.setCurrentValue(gpm.longValue());
                                                              speed.setChangeValue((int)flowStepSizeValue);
                                                              circuit.setParam("SPEED",String.valueOf(gpm.longValue()));
                                                              circuit.setParam("SELECT","GPM");
                                                          } else {
                                                              rpm_gpm_button.setText("RPM");
                                                              Double rpm = Utilities.gpm_to_rpm(new Long(speed.getCurrentValue()).doubleValue());
                                                              rpm = Math.floor(rpm);
                                                              speed.setValues(IFLO_MIN_SPEED,IFLO_MAX_SPEED);
                                                              speed.setCurrentValue(rpm.longValue());
                                                              speed.setChangeValue((int) speedStepSizeValue);
                                                              circuit.setParam("SPEED",String.valueOf(rpm.longValue()));
                                                              circuit.setParam("SELECT","RPM");
                                                          }
                                                          updateCircuit(circuit);
                                                      }
                                                  }
                );

                // DUAL rows hide speed and the toggle. SPEED and FLOW fix the label and disable
                // the toggle. VSF enables the toggle only when SELECT is RPM or GPM.
                switch (pumpSubType) {
                    case "DUAL":
                        speed.setVisibility(View.GONE);
                        rpm_gpm_button.setVisibility(View.GONE);
                        break;
                    case "SPEED":
                        speed.setVisibility(View.VISIBLE);
                        rpm_gpm_button.setText("RPM");
                        rpm_gpm_button.setEnabled(false);
                        rpm_gpm_button.setAlpha(0.5f);
                        break;
                    case "FLOW":
                        speed.setVisibility(View.VISIBLE);
                        rpm_gpm_button.setText("GPM");
                        rpm_gpm_button.setEnabled(false);
                        rpm_gpm_button.setAlpha(0.5f);
                        break;
                    case "VSF":
                        speed.setVisibility(View.VISIBLE);
                        String value = circuit.getParamString("SELECT", ""); //SELECT tells whether a VSF pump circuit runs by RPM or GPM
                        if(value.equals("RPM")) {
                            rpm_gpm_button.setText("RPM");
                            rpm_gpm_button.setEnabled(true);
                            rpm_gpm_button.setAlpha(1f);
                        }
                        else if(value.equals("GPM")) {
                            rpm_gpm_button.setText("GPM");
                            rpm_gpm_button.setEnabled(true);
                            rpm_gpm_button.setAlpha(1f);
                        }

                        else {
                            rpm_gpm_button.setText("RPM");
                            rpm_gpm_button.setEnabled(false);
                            rpm_gpm_button.setAlpha(0.5f);
                        }
                        break;
                }
            }


            /**
             * Stores SETTMP on the pump entity and saves it to the local database, then redraws
             * every row. The calling listener has already updated speedStepSizeValue, which bind
             * applies to RPM rows.
             */
            @Override
            public void speedStepSizeChanged(int updatedSpeedInterval) {
                pump.setParam("SETTMP",updatedSpeedInterval);
                List<Entity> entities = new ArrayList<>();
                entities.add(pump);
                provider.getDB().saveEntities(entities);
                speed.setChangeValue((int)updatedSpeedInterval);
                CircuitsAdapter.this.notifyDataSetChanged();


            }

            /**
             * Same as the speed case, but for SETTMPNC and flowStepSizeValue, which bind applies
             * to GPM rows.
             */
            @Override
            public void flowStepSizeChanged(int updatedFlowInterval) {
                pump.setParam("SETTMPNC",updatedFlowInterval);
                List<Entity> entities = new ArrayList<>();
                entities.add(pump);
                provider.getDB().saveEntities(entities);
                speed.setChangeValue((int)updatedFlowInterval);
                CircuitsAdapter.this.notifyDataSetChanged();
            }
        }

        @Override
        public CircuitsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Records the new holder in the binder, replacing any holder created earlier by this
            // or another adapter.
            circuitsHolder = new CircuitsHolder(pump, context.getLayoutInflater().inflate(R.layout.itm_pump_detail_circuit, parent, false));


            return circuitsHolder;
        }

        @Override
        public void onBindViewHolder(CircuitsHolder holder, int position) {
            holder.bind(pumpMultipleCircuits.get(position));
        }

        @Override
        public int getItemCount() {
            return pumpMultipleCircuits.size();
        }

        /**
         * Refills the single-circuit list with the available circuits, the current single circuit
         * first.
         */
        private void updateSingleAdapter() {
            if (singleCircuitAdapter != null) {
                singleCircuitAdapter.clear();
                singleCircuitAdapter.addAll(getAvailableCircuits(pumpSingleCircuit, allCircuits, pumpMultipleCircuits, pumpSingleCircuit));
                singleCircuitAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Redraws all rows, but the flag only takes effect in holders created after this call.
         */
        public void setDisable(boolean disable) {
            this.disable = disable;
            notifyDataSetChanged();
        }

    }
}
