/*
 * Shows one pump at a time from the database, picked through a spinner whose entries read "(i OF
 * n) name". Choosing an entry, or calling updateView, empties the circuit list and rebuilds it.
 * setup_views_for_pump re-reads the pump list and fills the speed, flow and power bars and the
 * title from the pump's subtype. setup_additional_layouts then adds one row per child circuit,
 * colored by getCircuitPriority. The chosen index is kept in selected_position so later refreshes
 * redraw the same pump, and the two section labels are created once and re-added on each rebuild.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class TabPumpsView extends TabView {
    private Spinner spinner_pumps;
    private TextView textView_pumps_title, lblHSCircuits, lblLSCircuits;
    /**
     * Index of the pump last chosen in the spinner; updateView redraws this pump, and it is 0
     * until a selection arrives.
     */
    private int selected_position = 0;
    private List<Entity> listPumps;
    private LinearLayout linearLayout_pumps_speed;
    private LinearLayout linearLayout_pumps_flow_rate, linearLayout_pumps_power_usage;
    private LinearLayout listContainer;
    private TextView textView_pumps_speed, textView_pumps_flow_rate, textView_pumps_power_usage;
    private ProgressBar progressBar_pumps_speed, progressBar_pumps_flow_rate, progressBar_pumps_power_usage;
    private ArrayList<String> spinnerArray;
    /**
     * Keeps the low speed label to one appearance per rebuild, placed before the first row whose
     * BOOST is OFF.
     */
    private boolean has_added_label_low_speed = false;
    private boolean show_switch;
    /**
     * Last SELECT value read from a circuit row; it persists between rebuilds, so the trailing
     * priming row of a FLOW pump uses the value from the last circuit shown, or "RPM" if no
     * circuit has been read yet.
     */
    private String select = "RPM";
    private ViewGroup container;

    /**
     * Builds no layout, so every widget field stays null; only the two-argument constructor
     * prepares the view for updateView.
     */
    public TabPumpsView(Context context) {
        super(context);
    }

    public TabPumpsView(Context context, ViewGroup container) {
        super(context);
        this.container = container;
        initLayout();
    }

    private void initLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated without attaching, so container only supplies layout params; the scroll view is
        // added to this LinearLayout further down.
        ScrollView scrollView = (ScrollView) layoutInflater.inflate(R.layout.tab_pumps, container, false);
        listContainer = (LinearLayout) scrollView.findViewById(R.id.linearLayout_pumps_list_container);

        spinner_pumps = (Spinner) scrollView.findViewById(R.id.spinner_pumps);
        textView_pumps_title = (TextView) scrollView.findViewById(R.id.textView_pumps_title);

        linearLayout_pumps_speed = (LinearLayout) scrollView.findViewById(R.id.linearLayout_pumps_speed);
        linearLayout_pumps_flow_rate = (LinearLayout) scrollView.findViewById(R.id.linearLayout_pumps_flow_rate);
        linearLayout_pumps_power_usage = (LinearLayout) scrollView.findViewById(R.id.linearLayout_pumps_power_usage);

        textView_pumps_speed = (TextView) scrollView.findViewById(R.id.textView_pumps_speed);
        textView_pumps_flow_rate = (TextView) scrollView.findViewById(R.id.textView_pumps_flow_rate);
        textView_pumps_power_usage = (TextView) scrollView.findViewById(R.id.textView_pumps_power_usage);

        progressBar_pumps_speed = (ProgressBar) scrollView.findViewById(R.id.progressBar_pumps_speed);
        progressBar_pumps_flow_rate = (ProgressBar) scrollView.findViewById(R.id.progressBar_pumps_flow_rate);
        progressBar_pumps_power_usage = (ProgressBar) scrollView.findViewById(R.id.progressBar_pumps_power_usage);

        // Both section labels are built once and reused; each rebuild re-adds them to
        // listContainer after it has been emptied.
        lblHSCircuits = new TextView(getActivity());
        lblHSCircuits.setText("HIGH SPEED CIRCUITS");
        lblHSCircuits.setTextColor(Color.parseColor("#00c4b3"));
        lblHSCircuits.setTextSize(20);
        lblHSCircuits.setPadding(0, 10, 0, 20);
        lblHSCircuits.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        lblLSCircuits = new TextView(getActivity());
        lblLSCircuits.setText("LOW SPEED CIRCUIT");
        lblLSCircuits.setPadding(0, 10, 0, 20);
        lblLSCircuits.setTextColor(Color.parseColor("#00c4b3"));
        lblLSCircuits.setTextSize(20);
        lblLSCircuits.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(scrollView);

        // With three pumps the second entry reads "(2 OF 3) " followed by its name; spinner
        // positions are later used as indexes into a freshly read pump list.
        listPumps = getDB().getAllPumps();
        spinnerArray = new ArrayList<String>();
        int i = 0;
        for (Entity pump : listPumps) {
            spinnerArray.add("(" + String.valueOf(i + 1) + " OF " + String.valueOf(listPumps.size()) + ") " + pump.getName());
            i++;
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_pumps.setAdapter(adapter);
        spinner_pumps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Emptying first matters because the reused section labels can have only one
                // parent, and adding them again while still attached would throw; the bars are
                // hidden so that only those the new subtype needs become visible again.
                listContainer.removeAllViews();
                linearLayout_pumps_speed.setVisibility(View.GONE);
                linearLayout_pumps_flow_rate.setVisibility(View.GONE);
                linearLayout_pumps_power_usage.setVisibility(View.GONE);
                setup_views_for_pump(position);
                // Stored after the rebuild so that updateView redraws the pump just chosen.
                selected_position = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setup_views_for_pump(int position) {
        // Re-reads all pumps so the values shown are current, then takes the one at the spinner
        // position.
        listPumps = getDB().getAllPumps();
        Entity pump = listPumps.get(position);
        Timber.d(">>>>>>>>>>>>>>>>>>>>>>> SELECTED PUMP <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        Timber.v(pump.getParams().toString());
        Timber.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        // MAX is parsed outside the try, so a value that is not an integer string throws out of
        // this method.
        int MAX = Integer.valueOf(pump.getParamString("MAX"));
        Integer.valueOf(pump.getParamString("MIN"));
        int RPM = 0;
        int PWR = 0, GPM = 0;
        // Parsed in order, so one failure leaves the rest at 0: if RPM is "abc", PWR and GPM are
        // never read and all three bars show 0.
        try {
            RPM = Integer.valueOf(pump.getParamString("RPM"));
            PWR = Integer.valueOf(pump.getParamString("PWR"));
            GPM = Integer.valueOf(pump.getParamString("GPM"));
        } catch (Exception e) {
        }

        // SPEED shows the speed and power bars, FLOW shows speed, flow and power, DUAL shows only
        // power, and SINGLE shows none of them.
        if (pump.getSubType().equals("SPEED") || pump.getSubType().equals("FLOW")) {
            set_pump_speed(RPM, MAX, "RPM");
        }
        if (pump.getSubType().equals("FLOW")) {
            set_pump_flow(GPM, MAX, "GPM");
        }

        int rate = 9000;
        if (pump.getSubType().equals("SPEED") || pump.getSubType().equals("FLOW") || pump.getSubType().equals("DUAL")) {
            set_pump_power(PWR, rate, "WATTS");
        }
        setup_title_for_pump(pump.getSubType());
        setup_additional_layouts(pump);
    }

    private void setup_additional_layouts(Entity pump) {
        // the container is rebuilt on every call, so the low speed label has to be added again
        has_added_label_low_speed = false;
        // A SINGLE pump shows at most its first child circuit.
        List<Entity> children = pump.getChildren();
        if (pump.getParamString("SUBTYP").equals("SINGLE") && children.size() > 1)
            children = children.subList(0, 1);
        // Sorting BOOST strings from highest to lowest puts "ON" rows before "OFF" rows, since 'N'
        // sorts after 'F'; the high speed label goes first and the low speed label later lands
        // above the first OFF row.
        if (pump.getParamString("SUBTYP").equals("DUAL")) {
            Collections.sort(children, (lhs, rhs) -> rhs.getParamString("BOOST").compareTo(lhs.getParamString("BOOST")));
            listContainer.addView(lblHSCircuits);
        }
        for (Entity _circuit : children) {
            // Each child is re-read by object name so its row uses current params.
            Entity pumpCircuit = getDB().getEntity(_circuit.getObjectName());
            Timber.v("--- CIRCUIT --- " + pumpCircuit.getObjectName() + " >> " + pumpCircuit.getParams().toString());
            select = pumpCircuit.getParamString("SELECT");
            int MAXValue = 0, MINValue = 0, RPMValue = 0;
            String BoostValue = "";
            // One try covers every parse: if MAX fails, MIN and SPEED stay 0 and BoostValue stays
            // "", so that row never adds the low speed label.
            try {
                MAXValue = Integer.valueOf(pump.getParamString("MAX"));
                MINValue = Integer.valueOf(pump.getParamString("MIN"));
                RPMValue = Integer.valueOf(pumpCircuit.getParamString("SPEED"));
                BoostValue = pumpCircuit.getParamString("BOOST");
                Integer.valueOf(pump.getParamString("RPM"));
                Integer.valueOf(pump.getParamString("PWR"));
                Integer.valueOf(pump.getParamString("GPM"));

            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
            // Any exception from the lookup, including a NullPointerException when getName is
            // called on a null result, keeps "--".
            String label = "--";
            try {
                label = getDB().getEntity(pumpCircuit.getParamString("CIRCUIT")).getName();
            } catch (Exception e) {
            }
            // inactive gives a white background, up-next green without a border, and active a
            // green outline.
            String priority = getCircuitPriority(pump, pumpCircuit);
            int background = R.drawable.shape_rounded_corners_white;
            if (priority.equals("up-next")) {
                background = R.drawable.shape_rounded_corners_green_borderless;
            }
            if (priority.equals("active")) {
                background = R.drawable.shape_rounded_corners_green_stroke;
            }
            // True only when PRIM is exactly "ON".
            boolean isPriming = Boolean.parseBoolean(String.valueOf(pump.getParamString("PRIM").equals("ON") ? true : false));
            if (pump.getParamString("SUBTYP").equals("DUAL")) {
                if (BoostValue.equals("OFF")) {
                    if (!has_added_label_low_speed) {
                        listContainer.addView(lblLSCircuits);
                        has_added_label_low_speed = true;
                    }
                }
            }
            // show_switch is a field that is set here for every row, true only for a SPEEDFLOW
            // pump.
            show_switch = pump.getParamString("SUBTYP").equals("SPEEDFLOW");
            // Circuits for which Entity.isPrimingPumpAffect is false get an adjustable row with
            // the pump's MIN and MAX and this circuit's SPEED; the others get a priming row
            // showing PRIMFLO, green only while the circuit is active.
            if (!Entity.isPrimingPumpAffect(pumpCircuit)) {
                PumpsCustomView view = new PumpsCustomView(pumpCircuit, getActivity(), label, background, Integer.valueOf(RPMValue),
                        MINValue, MAXValue, select, show_switch, "RPM", "GPM", isPriming);
                listContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                if (priority.equals("active")) {
                    PumpsPrimingView view = new PumpsPrimingView("green", getActivity(), "PRIMING",
                            Integer.valueOf(pump.getParamString("PRIMFLO")), select);
                    listContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    PumpsPrimingView view = new PumpsPrimingView("white", getActivity(), "PRIMING",
                            Integer.valueOf(pump.getParamString("PRIMFLO")), select);
                    listContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        // A FLOW pump always gets one more priming row at the end; it is green only when the
        // pump's CIRCUIT is "00000" and at least one child circuit is powered on, and white
        // otherwise.
        if (pump.getParamString("SUBTYP").equals("FLOW")) {
            if (pump.getParamString("CIRCUIT").equals("00000")) {
                if (areAnyChildrenPoweredOn(pump)) {
                    PumpsPrimingView view = new PumpsPrimingView("green", getActivity(), "PRIMING",
                            Integer.valueOf(pump.getParamString("PRIMFLO")), select);
                    listContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    PumpsPrimingView view = new PumpsPrimingView("white", getActivity(), "PRIMING",
                            Integer.valueOf(pump.getParamString("PRIMFLO")), select);
                    listContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                PumpsPrimingView view = new PumpsPrimingView("white", getActivity(), "PRIMING",
                        Integer.valueOf(pump.getParamString("PRIMFLO")), select);
                listContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Looks children up by their CIRCUIT param, not by object name as setup_additional_layouts
     * does; circuits not found are skipped, and an empty child list gives false.
     */
    private boolean areAnyChildrenPoweredOn(Entity pump) {
        boolean isSomeChildPoweredON = false;
        List<Entity> children = pump.getChildren();
        for (Entity child : children) {
            Entity pumpCircuit = getDB().getEntity(child.getParamString("CIRCUIT"));
            if (pumpCircuit != null) {
                if (pumpCircuit.isPoweredOn())
                    isSomeChildPoweredON = true;
            }
        }
        return isSomeChildPoweredON;
    }

    /**
     * Compares the pump's CIRCUIT with the circuit's CIRCUIT: for SINGLE and DUAL a match is
     * "active" and anything else "inactive"; for SPEED and FLOW a non-match becomes "up-next" when
     * the referenced circuit exists and is powered on. A SPEED pump running circuit A thus marks
     * A's row active and a powered-on B as up-next, while every other subtype yields "inactive".
     */
    public String getCircuitPriority(Entity pump, Entity pump_circuit) {
        if (pump_circuit == null)
            return "inactive";
        if ((pump.getParamString("SUBTYP").equals("SINGLE") || pump.getParamString("SUBTYP").equals("DUAL")) && pump.getParamString("CIRCUIT").equals(pump_circuit.getParamString("CIRCUIT")))
                return "active";
        if (pump.getParamString("SUBTYP").equals("SPEED") || pump.getParamString("SUBTYP").equals("FLOW")) {
            if (pump.getParamString("CIRCUIT").equals(pump_circuit.getParamString("CIRCUIT"))) {
                return "active";
            }
            Entity cir = getDB().getEntity(pump_circuit.getParamString("CIRCUIT"));
            if (cir != null && cir.isPoweredOn()) {
                return "up-next";
            }
        }
        return "inactive";
    }

    /**
     * Any other subtype leaves the previous title in place.
     */
    private void setup_title_for_pump(String subtype) {
        if (subtype.equals("SINGLE"))
            textView_pumps_title.setText("SINGLE SPEED");
        if (subtype.equals("SPEED")) {
            String speedTitle = "INTELLIFLO\u00AE";
            textView_pumps_title.setText(speedTitle + " VS");
        }
        if (subtype.equals("FLOW"))
            textView_pumps_title.setText("INTELLIFLO\u00AE VF");
        if (subtype.equals("DUAL"))
            textView_pumps_title.setText("DUAL SPEED");
    }

    /**
     * The bar's scale is fixed at 3600, so a value of 1800 fills half of it and the text reads
     * "1800(RPM)".
     */
    private void set_pump_speed(int value, int max_value, String mode) {
        linearLayout_pumps_speed.setVisibility(View.VISIBLE);
        textView_pumps_speed.setText(String.valueOf(value) + "(" + mode + ")");
        progressBar_pumps_speed.setMax(3600);
        progressBar_pumps_speed.setProgress(value);
    }

    /**
     * The bar's scale is fixed at 300, so a value of 150 fills half of it.
     */
    private void set_pump_flow(int value, int max_value, String mode) {
        linearLayout_pumps_flow_rate.setVisibility(View.VISIBLE);
        textView_pumps_flow_rate.setText(String.valueOf(value) + "(" + mode + ")");
        progressBar_pumps_flow_rate.setMax(300);
        progressBar_pumps_flow_rate.setProgress(value);
    }

    /**
     * The bar's scale is fixed at 4000, so a value of 2000 fills half of it.
     */
    private void set_pump_power(int value, int max_value, String mode) {
        linearLayout_pumps_power_usage.setVisibility(View.VISIBLE);
        textView_pumps_power_usage.setText(String.valueOf(value) + "(" + mode + ")");
        progressBar_pumps_power_usage.setMax(4000);
        progressBar_pumps_power_usage.setProgress(value);
    }

    @Override
    public void updateView() {
        Timber.d("UPDATE VIEW CALLED FROM TABPUMPSVIEW.........................");
        listContainer.removeAllViews();
        setup_views_for_pump(selected_position);
    }
}
