/*
 * Shows the pool and spa history tab. It asks a background service for history over a time range,
 * collects the answers from the Otto bus and lets the user plot one series at a time. getHistory
 * resets the held data and sends the request. Each HistoryResponseEvent is appended to historyData
 * and adds "body :  series" entries to the spinner menu. Picking an entry rebuilds the main line
 * chart and, for temperatures, the five usage bar charts. historyData, position_type, theColor and
 * the static timesArrayList are shared between these steps, and drawing is posted to the UI
 * thread.
 */
package com.garvovex.nextgen.presentation.view;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.HistoryDateSelected;
import com.garvovex.nextgen.application.bus.events.HistoryResponseEvent;
import com.garvovex.nextgen.presentation.adapter.CustomSpinnerAdapter;
import com.garvovex.nextgen.presentation.history.CustomMarkerView;
import com.garvovex.nextgen.presentation.history.dialogs.DialogCalendarFragment;
import com.garvovex.nextgen.presentation.history.models.ChemLevel;
import com.garvovex.nextgen.presentation.history.models.EntityTemp;
import com.garvovex.nextgen.presentation.history.models.EntityUsage;
import com.garvovex.nextgen.presentation.history.models.GraphData;
import com.garvovex.nextgen.presentation.history.models.HistoryData;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.service.BackgroundService;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import timber.log.Timber;

/**
 * Implements OnChartValueSelectedListener for the two chart setup methods. initLayout then
 * installs its own selection listeners on all six charts, so each chart highlights and scrolls
 * with the others by x index.
 */
public class TabHistoryView extends TabView implements OnChartValueSelectedListener {


    /**
     * Epoch times of the samples in the line drawn most recently, in drawing order. It is static,
     * so every instance shares one list. The add line-graph methods append to it, and within this
     * class only spinner selection clears it.
     */
    public static ArrayList<Long> timesArrayList = new ArrayList<>();

    /**
     * Most x indices a chart shows at once. The add methods apply it after setting data, so a
     * longer series scrolls instead of being squeezed.
     */
    private static int GRAPH_MAX_RANGE = 40;
    private BarChart chart_PoolUsage;
    private BarChart chart_SpaUsage;
    private BarChart chart_LightUsage;
    private BarChart chart_HeaterUsage;
    private BarChart chart_SolarUsage;
    private LineChart mChart;
    private Button button_today;
    private LinearLayout linLayout_poolUsage;
    private LinearLayout linLayout_spaUsage;
    private LinearLayout linLayout_lightUsage;
    private LinearLayout linLayout_heaterUsage;
    private LinearLayout linLayout_solarUsage;
    private Button button_by_interval;
    private ViewGroup container;
    private Spinner graph_type_spinner;
    private CustomSpinnerAdapter graph_type_spinner_adapter;
    /**
     * Every entry received since the last getHistory call, one per body and response. It stays
     * null until the first non-empty response arrives. getHistory clears it in place rather than
     * replacing it.
     */
    private List<HistoryData> historyData;
    private TextView textView_label_legend;
    private View view_orp_line;
    private View view_ph_line;
    private TextView textView_main_graph_green_label;
    private TextView textView_main_graph_red_label;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() is already
     * set when this runs.
     */
    private Security security = new Security(getContext());
    private int theColor;
    /**
     * Menu strings given to the spinner adapter. appendMenuItem keeps them sorted and free of
     * duplicates, and getHistory empties them.
     */
    private ArrayList<String> graph_type_arraylist = new ArrayList<>();
    /**
     * Index of the selected spinner entry. Both populate methods read the menu item at this index,
     * so it must point inside graph_type_arraylist when they run.
     */
    private int position_type = 0;
    private List<EntityTemp> temperatureData = new ArrayList<>();
    private List<ChemLevel> chemistryLevelData = new ArrayList<>();
    /**
     * Joins body name and series name in menu items, and splits them back apart. String.split
     * treats it as a regex, which matches literally because it has no special characters. Example:
     * "Pool :  PH Value" splits into "Pool" and "PH Value".
     */
    private String entityParamSeparator = " :  ";

    /**
     * These series names are used both when building menu items and when dispatching a selection,
     * so both sides must keep the same text.
     */
    private String poolTemp = "Pool Temperature";
    private String spaTemp = "Spa Temperature";
    private String poolsideTemp = "Air Temperature";
    private String solarTemp = "Solar Temperature";
    private String phVal = "PH Value";
    private String orpVal = "ORP Value";
    /**
     * Sum of the sample counts of every non-empty series received since the last reset in
     * getHistory.
     */
    int totalRecords = 0;

    /**
     * Keeps the startup three-day request to one per instance.
     */
    boolean requestedStartupData = false;

    /**
     * Tracks bus registration, so attach and detach never register or unregister twice.
     */
    private boolean busRegistered = false;

    /**
     * Builds no layout and does not register on the bus. mChart stays null, so onAttachedToWindow
     * also skips registration for such a view.
     */
    public TabHistoryView(Context context) {
        super(context);
    }

    /**
     * All inflation, bus registration and the startup request happen in initLayout, called here
     * after the container is stored.
     */
    public TabHistoryView(Context context, ViewGroup container) {
        super(context);
        this.container = container;
        initLayout();
    }

    /**
     * Wires the charts, buttons and spinner, then requests history and adds the inflated layout to
     * this view. The chart setup calls must come before the listener overrides below, or those
     * overrides would be replaced.
     */
    private void initLayout() {
        LinearLayout layout;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        layout = (LinearLayout) inflater.inflate(R.layout.tab_history, container, false);

        // Registered before the startup request further down, so a response posted on the bus can
        // reach historyEventSubscription.
        BusProvider.getUInstance().register(this);
        busRegistered = true;

        mChart = (LineChart) layout.findViewById(R.id.chart);

        chart_PoolUsage = (BarChart) layout.findViewById(R.id.chart_PoolUsage);
        chart_SpaUsage = (BarChart) layout.findViewById(R.id.chart_SpaUsage);
        chart_LightUsage = (BarChart) layout.findViewById(R.id.chart_LightUsage);
        chart_HeaterUsage = (BarChart) layout.findViewById(R.id.chart_HeaterUsage);
        chart_SolarUsage = (BarChart) layout.findViewById(R.id.chart_SolarUsage);
        button_today = (Button) layout.findViewById(R.id.button_today);
        button_by_interval = (Button) layout.findViewById(R.id.button_by_interval);

        // Without history access both range buttons are disabled and drawn at half opacity. The
        // startup request further down is still sent.
        if (!security.hasHistoryAccess()) {
            button_by_interval.setEnabled(false);
            button_by_interval.setAlpha(.5f);
            button_today.setEnabled(false);
            button_today.setAlpha(.5f);
        }

        linLayout_lightUsage = (LinearLayout) layout.findViewById(R.id.linLayout_lightUsage);
        linLayout_heaterUsage = (LinearLayout) layout.findViewById(R.id.linLayout_heaterUsage);
        linLayout_solarUsage = (LinearLayout) layout.findViewById(R.id.linLayout_solarUsage);
        linLayout_poolUsage = (LinearLayout) layout.findViewById(R.id.linLayout_poolUsage);
        linLayout_spaUsage = (LinearLayout) layout.findViewById(R.id.linLayout_spaUsage);

        // The usage rows start hidden. populate_graph_for_temperature shows each row only when its
        // series has samples.
        linLayout_poolUsage.setVisibility(View.GONE);
        linLayout_spaUsage.setVisibility(View.GONE);
        linLayout_lightUsage.setVisibility(View.GONE);
        linLayout_heaterUsage.setVisibility(View.GONE);
        linLayout_solarUsage.setVisibility(View.GONE);

        graph_type_spinner = (Spinner) layout.findViewById(R.id.spinner_graph_type);

        // The adapter is given graph_type_arraylist. appendMenuItem and getHistory change that
        // list and then call notifyDataSetChanged.
        graph_type_spinner_adapter = new CustomSpinnerAdapter(getActivity(), R.layout.spinner_dropdownitem, graph_type_arraylist);
        graph_type_spinner.setAdapter(graph_type_spinner_adapter);
        graph_type_spinner.setSelection(0);

        // Each setup call sets this view as the chart's selection listener. The listeners
        // installed below then replace it on all six charts, because a chart holds one selection
        // listener.
        setup_main_chart();
        setup_secondary_chart(chart_PoolUsage);
        setup_secondary_chart(chart_SpaUsage);
        setup_secondary_chart(chart_LightUsage);
        setup_secondary_chart(chart_HeaterUsage);
        setup_secondary_chart(chart_SolarUsage);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        CustomMarkerView mv = new CustomMarkerView(getActivity(), R.layout.custom_marker_view, mChart);

        mChart.setMarkerView(mv);

        //Force select
        chart_PoolUsage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // Highlights h on all six charts, this one included, and scrolls each to the
                // entry's x index over 1000 ms. The charts therefore stay aligned by sample index.
                // Any exception thrown here is swallowed.
                try {
                    mChart.highlightValue(h);
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);
                    mChart.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);

                } catch (Exception e1) {
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Applies the same highlight and scroll to all six charts as the pool listener. The light,
        // heater and solar listeners below repeat it as well.
        chart_SpaUsage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    mChart.highlightValue(h);
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);
                    mChart.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception e1) {
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        //Force select
        chart_LightUsage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    mChart.highlightValue(h);
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);
                    mChart.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception e1) {
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        //Force select
        chart_HeaterUsage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    mChart.highlightValue(h);
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);
                    mChart.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception e1) {
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        //Force select
        chart_SolarUsage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    mChart.highlightValue(h);
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);
                    mChart.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception e1) {
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        //Force select
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // A selection on the main chart moves only the five bar charts. mChart itself is
                // left out of the highlight and centering calls.
                try {
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception e1) {
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Start of today in epoch seconds, with hour, minute, second and millisecond set to 0.
        // The range runs one day from there, as on the
        // single-date path.
        button_today.setOnClickListener(v -> {
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
            gregorianCalendar.set(Calendar.MINUTE, 0);
            gregorianCalendar.set(Calendar.SECOND, 0);
            gregorianCalendar.set(Calendar.MILLISECOND, 0);
            long epochSecondsStart = gregorianCalendar.getTime().getTime() / 1000;
            getHistory(String.valueOf(epochSecondsStart), String.valueOf(epochSecondsStart + 86400));
        });

        // Opens the calendar dialog. The chosen range is handled by onHistoryDateSelected when a
        // HistoryDateSelected event arrives on the bus.
        button_by_interval.setOnClickListener(v -> {
            FragmentManager fm = getActivity().getFragmentManager();
            DialogCalendarFragment calendarDialog = DialogCalendarFragment.newInstance("Select Date Rage", false);
            calendarDialog.show(fm, "fragment_calendar");
        });

        graph_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the null check because the populate methods read the entry through
                // position_type, not through this argument. timesArrayList is cleared because the
                // line-graph methods only append to it.
                position_type = position;
                timesArrayList.clear();
                if (historyData == null)
                    return;

                try {
                    String selectedString = graph_type_spinner_adapter.getItem(position);
                    // Index 1 of the split is the series name. "Pool :  ORP Value" takes the
                    // chemistry path, and any other name takes the temperature path. An item
                    // without the separator throws, and the catch below logs it.
                    String description = selectedString.split(entityParamSeparator)[1];
                    if (description.equals(orpVal) || description.equals(phVal)) {
                        populate_graph_for_chemistry();
                    } else {
                        populate_graph_for_temperature();
                    }


                } catch (Exception e) {
                    Timber.e("EX: " + e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Shown while mChart has no data. historyEventSubscription changes the text once a
        // response arrives.
        mChart.setNoDataText("Please set date range.  Then select chart type.");

        if (!requestedStartupData) {
            long epochSecondsEnd = new Date().getTime() / 1000;
            // 259200 seconds is 3 × 86400, so startup asks for the three days ending now.
            long epochSecondsStart = epochSecondsEnd - 259200;
            getHistory(String.valueOf(epochSecondsStart), String.valueOf(epochSecondsEnd));
            requestedStartupData = true;
        }

        this.addView(layout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mChart is non-null only after initLayout has run, so views built with the one-argument
        // constructor never register here.
        if (!busRegistered && mChart != null) {
            BusProvider.getUInstance().register(this);
            busRegistered = true;
        }
    }

    /**
     * Unregisters so that a detached view receives no bus events. onAttachedToWindow registers it
     * again when it is reattached.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (busRegistered) {
            BusProvider.getUInstance().unregister(this);
            busRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void historyEventSubscription(HistoryResponseEvent historyResponseEvent) {
        // A null or empty response leaves historyData and the menu untouched. The runnable posted
        // here has no body, so only the no-data text below changes.
        if (historyResponseEvent.getHistoryData() == null || historyResponseEvent.getHistoryData().size() < 1) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
        } else {
            // The first response keeps the event's own list, and later ones are appended to it.
            // getHistory clears that list in place, so it stays the same object across requests.
            if (historyData == null) {
                this.historyData = historyResponseEvent.getHistoryData();
            } else {
                //Aggregate data
                historyData.addAll(historyResponseEvent.getHistoryData());
            }

            // The menu is extended from this response only, but appendMenuItem skips entries that
            // are already present.
            updateGraphTypeMenu(historyResponseEvent);

        }
        // Set on every response, empty or not. It is visible only while mChart holds no data.
        mChart.setNoDataText("No data.  Please Reselect date range and chart type");
    }

    /**
     * No work here: this view redraws only from bus events, button clicks and spinner selections.
     */
    @Override
    public void updateView() {

    }

    /**
     * For each body in the response, each non-empty series adds its sample count to totalRecords
     * and one menu item. Example: a body "Pool" with 5 pool-temperature and 3 pH samples adds 8,
     * plus the items "Pool :  Pool Temperature" and "Pool :  PH Value".
     */
    private void updateGraphTypeMenu(HistoryResponseEvent historyResponseEvent) {

        ListIterator<HistoryData> listIterator = historyResponseEvent.getHistoryData().listIterator();
        while (listIterator.hasNext()) {
            HistoryData historyData = listIterator.next();
            GraphData graphData = historyData.graphData;
            String bodyName = historyData.bodyName;
            if (graphData.solarTemp.size() > 0) {
                totalRecords += (graphData.solarTemp.size());
                appendMenuItem(bodyName, solarTemp);
            }
            if (graphData.poolTemp.size() > 0) {
                totalRecords += (graphData.poolTemp.size());
                appendMenuItem(bodyName, poolTemp);
            }
            if (graphData.spaTemp.size() > 0) {
                totalRecords += (graphData.spaTemp.size());
                appendMenuItem(bodyName, spaTemp);
            }
            if (graphData.poolSideTemp.size() > 0) {
                totalRecords += (graphData.poolSideTemp.size());
                appendMenuItem(bodyName, poolsideTemp);
            }
            if (graphData.phLevel.size() > 0) {
                totalRecords += (graphData.phLevel.size());
                appendMenuItem(bodyName, phVal);
            }
            if (graphData.oRPLevel.size() > 0) {
                totalRecords += (graphData.oRPLevel.size());
                appendMenuItem(bodyName, orpVal);
            }
        }
    }

    private void appendMenuItem(String bodyName, String description) {
        final String menuItem = bodyName + entityParamSeparator + description;
        // The list change, sort and adapter refresh all run inside one UI-thread runnable, so the
        // spinner never sees the list between the add and the sort.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!graph_type_arraylist.contains(menuItem)) {
                    if (menuItem.length() > 0) {
                        graph_type_arraylist.add(menuItem);
                        // Sorting uses plain String order, where uppercase sorts before lowercase.
                        // Example: "Pool :  ORP Value" < "Pool :  PH Value" < "Pool :  Pool
                        // Temperature".
                        Collections.sort(graph_type_arraylist);
                        graph_type_spinner_adapter.notifyDataSetChanged();
                        // Re-selects the same index, not the same string. After a sort, the
                        // selected position can therefore hold a different item.
                        graph_type_spinner.setSelection(graph_type_spinner.getSelectedItemPosition());
                    }
                }
            }
        });
    }

    /**
     * Turns a calendar choice into epoch-second bounds, updates the matching button's text and
     * requests that range through getHistory.
     */
    @Subscribe
    public void onHistoryDateSelected(HistoryDateSelected historyDateSelected) {
        String startTime = "";
        String endTime = "";
        SimpleDateFormat sdf_out = new SimpleDateFormat("MMM d");
        if (historyDateSelected.isSingle()) {
            long epochSeconds = historyDateSelected.singleDate.getTime() / 1000;
            // A single day covers 86400 seconds from the chosen date's time. Example: a start of S
            // gives an end of S + 86400.
            long endSeconds = epochSeconds + (86400);
            endTime = String.valueOf(endSeconds);
            startTime = String.valueOf(epochSeconds);
            String DATE_FORMAT_I = "yyyyMMdd";
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_I);

            // Compares calendar days as yyyyMMdd strings in the default zone. A match shows the
            // Today string; otherwise the date shows as "MMM d".
            if (sdf.format(historyDateSelected.singleDate.getTime()).equals(sdf.format(System.currentTimeMillis()))) {
                button_today.setText(getResources().getString(R.string.today));
            } else {
                button_today.setText(sdf_out.format(epochSeconds * 1000));
            }
            getHistory(startTime, endTime);
        } else {
            // Start is the first date in the list and end is the last. Adding 86400 makes the
            // range include the whole last day. Example: midnights S, S+86400 and S+172800 give
            // start S and end S+259200. An empty list throws IndexOutOfBoundsException at get(0).
            long start = historyDateSelected.getDateList().get(0).getTime() / 1000;
            long end = historyDateSelected.getDateList().get(historyDateSelected.getDateList().size() - 1).getTime() / 1000;

            end += 86400;
            startTime = String.valueOf(start);
            endTime = String.valueOf(end);

            button_by_interval.setText(sdf_out.format(historyDateSelected.getDateList().get(0).getTime()) + " - " + sdf_out.format(historyDateSelected.getDateList().get(historyDateSelected.getDateList().size() - 1).getTime()));

            getHistory(startTime, endTime);
        }
    }

    /**
     * Rebuilds mChart with one pH or ORP line. The samples are gathered from every body in
     * historyData, whichever body the menu item names.
     */
    private void populate_graph_for_chemistry() {
        try {
            mChart.clear();
        } catch (Exception e) {
        }
        if (historyData == null)
            return;

        chemistryLevelData.clear();
        int chemistryCount = historyData.size();
        String description;
        //Chemistry Source
        String selectedString = graph_type_spinner_adapter.getItem(position_type);
        String entityName = selectedString.split(entityParamSeparator)[0];
        description = graph_type_spinner_adapter.getItem(position_type).split(entityParamSeparator)[1];
        // pH draws green and ORP red. theColor is a field, so the UI-thread lambda below sees the
        // value set here. A name that is neither leaves the list empty, and nothing is drawn.
        if (description.equals(phVal)) {
            theColor = getResources().getColor(R.color.material_green);
            for (int k = 0; k < chemistryCount; k++) {
                HistoryData historyData = this.historyData.get(k);
                chemistryLevelData.addAll(historyData.graphData.phLevel);
            }
        } else if (description.equals(orpVal)) {
            theColor = getResources().getColor(R.color.material_red);
            for (int k = 0; k < chemistryCount; k++) {
                HistoryData historyData = this.historyData.get(k);
                chemistryLevelData.addAll(historyData.graphData.oRPLevel);
            }
        }

        // Drawing is skipped when no samples were gathered, which leaves mChart cleared and
        // showing its no-data text.
        getActivity().runOnUiThread(() -> {
            if (description.equals(phVal) && chemistryLevelData.size() > 0) {
                addLineGraphPH(getResources().getString(R.string.ph), theColor, Color.rgb(0, 0, 0), chemistryLevelData);
            }

            if (description.equals(orpVal) && chemistryLevelData.size() > 0) {
                addLineGraphORP(getResources().getString(R.string.orp), theColor, Color.rgb(0, 0, 0), chemistryLevelData);
            }


        });

    }

    /**
     * Rebuilds mChart with one temperature line, and refills each usage bar chart that has samples
     * for the body named in the selected menu item.
     */
    private void populate_graph_for_temperature() {
        try {
            // This resets all charts and hides every usage row. Rows reappear below only when
            // their series has samples. Any exception here is swallowed and the rebuild
            // continues.
            mChart.clear();
            BarData data = chart_PoolUsage.getData();
            data.clearValues();
            // Removing the x labels matters: the addOnOff methods load labels only when the count
            // is zero, so without this the old times would stay on the axis.
            data.getXVals().clear();
            chart_PoolUsage.notifyDataSetChanged();
            chart_PoolUsage.invalidate();

            data = chart_SpaUsage.getData();
            data.clearValues();
            data.getXVals().clear();
            chart_SpaUsage.notifyDataSetChanged();
            chart_SpaUsage.invalidate();

            data = chart_HeaterUsage.getData();
            data.clearValues();
            data.getXVals().clear();
            chart_HeaterUsage.notifyDataSetChanged();
            chart_HeaterUsage.invalidate();

            data = chart_SolarUsage.getData();
            data.clearValues();
            data.getXVals().clear();
            chart_SolarUsage.notifyDataSetChanged();
            chart_SolarUsage.invalidate();

            data = chart_LightUsage.getData();
            data.clearValues();
            data.getXVals().clear();
            chart_LightUsage.notifyDataSetChanged();
            chart_LightUsage.invalidate();

            linLayout_poolUsage.setVisibility(View.GONE);
            linLayout_spaUsage.setVisibility(View.GONE);
            linLayout_lightUsage.setVisibility(View.GONE);
            linLayout_heaterUsage.setVisibility(View.GONE);
            linLayout_solarUsage.setVisibility(View.GONE);

        } catch (Exception e) {
        }

        if (historyData == null)
            return;

        temperatureData.clear();
        int temperatureCount = historyData.size();
        String description;
        //Temperature Source
        String selectedString = graph_type_spinner_adapter.getItem(position_type);
        String entityName = selectedString.split(entityParamSeparator)[0];
        description = graph_type_spinner_adapter.getItem(position_type).split(entityParamSeparator)[1];
        // Pool and spa temperatures are taken only from bodies whose name equals the menu item's
        // body. Solar and air temperatures below come from every body.
        if (description.equals(poolTemp)) {
            theColor = getResources().getColor(R.color.material_green);
            for (int k = 0; k < temperatureCount; k++) {
                HistoryData historyData = this.historyData.get(k);
                String bodyName = historyData.bodyName;
                if (bodyName.equals(entityName)) {
                    temperatureData.addAll(historyData.graphData.poolTemp);
                }
            }
        } else if (description.equals(spaTemp)) {
            theColor = getResources().getColor(R.color.material_red);
            for (int k = 0; k < temperatureCount; k++) {
                HistoryData historyData = this.historyData.get(k);
                String bodyName = historyData.bodyName;
                if (bodyName.equals(entityName)) {
                    temperatureData.addAll(historyData.graphData.spaTemp);
                }
            }
        } else if (description.equals(solarTemp)) {
            theColor = getResources().getColor(R.color.graph_solar_temp);
            for (int k = 0; k < temperatureCount; k++) {
                HistoryData historyData = this.historyData.get(k);
                temperatureData.addAll(historyData.graphData.solarTemp);
            }
        } else if (description.equals(poolsideTemp)) {
            theColor = getResources().getColor(R.color.graph_pool_side);
            for (int k = 0; k < temperatureCount; k++) {
                HistoryData historyData = this.historyData.get(k);
                temperatureData.addAll(historyData.graphData.poolSideTemp);
            }
        }

        // The usage lists are those of the body named in the menu item. A failure while reading
        // them is logged and nothing is drawn.
        try {

            // The line's label is the sname of the first sample, or an empty string when there are
            // no samples.
            String description2 = (temperatureData.size() > 0) ? temperatureData.get(0).sname : "";
            // The search below finds the first history entry for the selected body. If none
            // matches, the index runs past the end and get throws. The catch then logs it, so
            // neither the line nor the bars are drawn.
            int bodyIndex = 0;
            while (!this.historyData.get(bodyIndex).bodyName.equals(entityName)) bodyIndex++;
            List<EntityUsage> graphLightUsage = this.historyData.get(bodyIndex).graphData.lightUsage;
            List<EntityUsage> graphHeaterUsage = this.historyData.get(bodyIndex).graphData.heaterUsage;
            List<EntityUsage> graphSolarUsage = this.historyData.get(bodyIndex).graphData.solarUsage;
            List<EntityUsage> graphPoolUsage = this.historyData.get(bodyIndex).graphData.poolUsage;
            List<EntityUsage> graphSpaUsage = this.historyData.get(bodyIndex).graphData.spaUsage;


            // Only the lists are captured here. Each bar row is made visible and filled only when
            // its list is non-null and non-empty.
            getActivity().runOnUiThread(() -> {


                if (temperatureData.size() > 0)
                    addLineGraph(description2, theColor, Color.rgb(0, 0, 0), temperatureData);

                if (graphLightUsage != null && graphLightUsage.size() > 0) {
                    linLayout_lightUsage.setVisibility(View.VISIBLE);
                    addOnOffGraphLights(getResources().getColor(R.color.graph_lights), graphLightUsage);
                }

                if (graphHeaterUsage != null && graphHeaterUsage.size() > 0) {
                    linLayout_heaterUsage.setVisibility(View.VISIBLE);
                    addOnOffGraphHeater(getResources().getColor(R.color.graph_heater), graphHeaterUsage);
                }

                if (graphSolarUsage != null && graphSolarUsage.size() > 0) {
                    linLayout_solarUsage.setVisibility(View.VISIBLE);
                    addOnOffGraphSolar(getResources().getColor(R.color.graph_solar), graphSolarUsage);
                }

                if (graphPoolUsage != null && graphPoolUsage.size() > 0) {
                    linLayout_poolUsage.setVisibility(View.VISIBLE);
                    addOnOffGraphPool(getResources().getColor(R.color.graph_pool), graphPoolUsage);
                }

                if (graphSpaUsage != null && graphSpaUsage.size() > 0) {
                    linLayout_spaUsage.setVisibility(View.VISIBLE);
                    addOnOffGraphSpa(getResources().getColor(R.color.graph_spa), graphSpaUsage);
                }

            });
        } catch (Exception e1) {
            Timber.e("Exception in graph temperature " + e1.getMessage());
        }

    }

    /**
     * Gives the bar chart an empty BarData, so getData is non-null for the clear and addOnOff
     * methods. Labels, grid lines and legend are hidden, and pinch zoom is off.
     */
    private void setup_secondary_chart(BarChart chart) {

        chart.setAutoScaleMinMaxEnabled(true);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);

        // no description text
        chart.setDescription("");

        chart.getAxisLeft().setDrawGridLines(false);
        chart.setPinchZoom(false);
        chart.setData(new BarData());

        XAxis xAxis;
        {   // // X-Axis Style // //
            xAxis = chart.getXAxis();

            xAxis.setDrawLabels(false);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
        }

        YAxis yAxis;
        {   // // Y-Axis Style // //
            yAxis = chart.getAxisLeft();

            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            yAxis.setDrawAxisLine(false);
            yAxis.setDrawGridLines(false);

            chart.getAxisRight().setDrawAxisLine(false);
            chart.getAxisRight().setDrawGridLines(false);

            chart.getLegend().setEnabled(false);

            chart.getAxisRight().setDrawLabels(false);
            chart.getAxisLeft().setDrawLabels(false);
        }


        chart.setDrawBarShadow(false);
        chart.setViewPortOffsets(15f, 15f, 15f, 15f);
    }

    /**
     * Styles the main line chart: pinch zoom on, x labels inside at the bottom, right-axis lines
     * and labels hidden, legend off.
     */
    private void setup_main_chart() {
        mChart.setAutoScaleMinMaxEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);

        // no description text
        mChart.setDescription("");

        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.setPinchZoom(true);


        XAxis xAxis;
        {   // // X-Axis Style // //
            xAxis = mChart.getXAxis();

            xAxis.setDrawLabels(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
            // x values are epoch seconds; show them as dates
            xAxis.setValueFormatter((value, paramAxisBase, paramValueFormatter) -> {
                // Each x label is an epoch-second string written by the line-graph methods.
                // Integer.parseInt accepts values up to 2147483647 and throws
                // NumberFormatException beyond that. Example: "3600" becomes 3600000 ms.
                Date lastUpdateTime = new Date(Integer.parseInt(value) * 1000L);
                // hh is the 1–12 hour, so 12:30 in the afternoon shows as 12:30PM.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM hh:mma", Locale.getDefault());
                return sdf.format(lastUpdateTime);
            });
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
        }

        YAxis yAxis;
        {   // // Y-Axis Style // //
            yAxis = mChart.getAxisLeft();

            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            yAxis.setDrawAxisLine(false);
            yAxis.setDrawGridLines(false);

            mChart.getAxisRight().setDrawAxisLine(false);
            mChart.getAxisRight().setDrawGridLines(false);

            mChart.getAxisRight().setDrawLabels(false);
        }

        mChart.getLegend().setEnabled(false);
        // The left offset of 75 leaves room for the left-axis labels, which stay drawn, while the
        // other sides get 25.
        mChart.setViewPortOffsets(75f, 25f, 25f, 25f);
    }

    /**
     * Adds the light usage bars. The x labels are the usage times as strings, loaded only if the
     * chart has none; bar i sits at index i. Each value is cut to an int and raised by .001, so
     * 2.7 becomes 2.001 and 0 becomes 0.001.
     */
    private void addOnOffGraphLights(int theColor, List<EntityUsage> graphUsage) {
        BarData data = chart_LightUsage.getData();

        if (data != null) {
            ArrayList<BarEntry> usageArrayList = new ArrayList<>();

            if (data.getXValCount() == 0) {
                /* Load Statistics */
                for (int i = 0; i < graphUsage.size(); i++) {
                    data.addXValue(String.valueOf(graphUsage.get(i).time));
                }
            }

            for (int i = 0; i < graphUsage.size(); i++) {
                EntityUsage entityUsage = graphUsage.get(i);
                int usage = entityUsage.value.intValue();
                usageArrayList.add(new BarEntry((float) (usage + .001), i));
            }

            String name = getResources().getString(R.string.lights);

            BarDataSet lightSet = new BarDataSet(usageArrayList, name);
            lightSet.setLabel(getResources().getString(R.string.lights));
            lightSet.setColor(theColor);
            lightSet.setDrawValues(false);

            lightSet.setHighLightColor(Color.parseColor("#FF0000"));
            lightSet.setHighLightAlpha(255);

            data.addDataSet(lightSet);

            // Setting the same BarData again and calling notifyDataSetChanged makes the chart
            // recompute its ranges for the new set before it redraws.
            chart_LightUsage.setData(data);
            chart_LightUsage.notifyDataSetChanged();
            chart_LightUsage.invalidate();
            // Applied after the data is set, so at most 40 bars show at once and the rest scroll.
            chart_LightUsage.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
        }

    }

    /**
     * Works like addOnOffGraphLights for the heater chart: labels load only when the chart has
     * none, bars sit at sample index, and each value becomes intValue + .001.
     */
    private void addOnOffGraphHeater(int theColor, List<EntityUsage> graphUsage) {
        BarData data = chart_HeaterUsage.getData();

        if (data != null) {
            ArrayList<BarEntry> usageArrayList = new ArrayList<>();

            if (data.getXValCount() == 0) {
                /* Load Statistics */
                for (int i = 0; i < graphUsage.size(); i++) {
                    data.addXValue(String.valueOf(graphUsage.get(i).time));
                }
            }

            for (int i = 0; i < graphUsage.size(); i++) {
                EntityUsage entityUsage = graphUsage.get(i);
                int usage = entityUsage.value.intValue();
                usageArrayList.add(new BarEntry((float) (usage + .001), i));
            }

            String name = getResources().getString(R.string.heater);

            BarDataSet lightSet = new BarDataSet(usageArrayList, name);
            lightSet.setLabel(getResources().getString(R.string.heater));
            lightSet.setColor(theColor);
            lightSet.setDrawValues(false);
            lightSet.setHighLightColor(Color.parseColor("#FF0000"));
            lightSet.setHighLightAlpha(255);

            data.addDataSet(lightSet);

            chart_HeaterUsage.setData(data);
            chart_HeaterUsage.notifyDataSetChanged();
            chart_HeaterUsage.invalidate();
            chart_HeaterUsage.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
        }

    }

    /**
     * Works like addOnOffGraphLights for the solar chart, with the same label, index and value
     * rules.
     */
    private void addOnOffGraphSolar(int theColor, List<EntityUsage> graphUsage) {
        BarData data = chart_SolarUsage.getData();

        if (data != null) {
            ArrayList<BarEntry> usageArrayList = new ArrayList<>();

            if (data.getXValCount() == 0) {
                /* Load Statistics */
                for (int i = 0; i < graphUsage.size(); i++) {
                    data.addXValue(String.valueOf(graphUsage.get(i).time));
                }
            }

            for (int i = 0; i < graphUsage.size(); i++) {
                EntityUsage entityUsage = graphUsage.get(i);
                int usage = entityUsage.value.intValue();
                usageArrayList.add(new BarEntry((float) (usage + .001), i));
            }

            String name = getResources().getString(R.string.solar);

            BarDataSet lightSet = new BarDataSet(usageArrayList, name);
            lightSet.setLabel(getResources().getString(R.string.solar));
            lightSet.setColor(theColor);
            lightSet.setDrawValues(false);
            lightSet.setHighLightColor(Color.parseColor("#FF0000"));
            lightSet.setHighLightAlpha(255);

            data.addDataSet(lightSet);

            chart_SolarUsage.setData(data);
            chart_SolarUsage.notifyDataSetChanged();
            chart_SolarUsage.invalidate();
            chart_SolarUsage.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
        }

    }

    /**
     * Works like addOnOffGraphLights for the pool chart, with the same label, index and value
     * rules.
     */
    private void addOnOffGraphPool(int theColor, List<EntityUsage> graphUsage) {
        BarData data = chart_PoolUsage.getData();

        if (data != null) {
            ArrayList<BarEntry> usageArrayList = new ArrayList<>();

            if (data.getXValCount() == 0) {
                /* Load Statistics */
                for (int i = 0; i < graphUsage.size(); i++) {
                    data.addXValue(String.valueOf(graphUsage.get(i).time));
                }
            }

            for (int i = 0; i < graphUsage.size(); i++) {
                EntityUsage entityUsage = graphUsage.get(i);
                int usage = entityUsage.value.intValue();
                usageArrayList.add(new BarEntry((float) (usage + .001), i));
            }

            String name = getResources().getString(R.string.pool);

            BarDataSet lightSet = new BarDataSet(usageArrayList, name);
            lightSet.setLabel(getResources().getString(R.string.pool));
            lightSet.setColor(theColor);
            lightSet.setDrawValues(false);
            lightSet.setHighLightColor(Color.parseColor("#FF0000"));
            lightSet.setHighLightAlpha(255);

            data.addDataSet(lightSet);

            chart_PoolUsage.setData(data);
            chart_PoolUsage.notifyDataSetChanged();
            chart_PoolUsage.invalidate();
            chart_PoolUsage.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
        }
    }

    /**
     * Works like addOnOffGraphLights for the spa chart, with the same label, index and value
     * rules.
     */
    private void addOnOffGraphSpa(int theColor, List<EntityUsage> graphUsage) {
        BarData data = chart_SpaUsage.getData();

        if (data != null) {
            ArrayList<BarEntry> usageArrayList = new ArrayList<>();

            if (data.getXValCount() == 0) {
                /* Load Statistics */
                for (int i = 0; i < graphUsage.size(); i++) {
                    data.addXValue(String.valueOf(graphUsage.get(i).time));
                }
            }

            for (int i = 0; i < graphUsage.size(); i++) {
                EntityUsage entityUsage = graphUsage.get(i);
                int usage = entityUsage.value.intValue();
                usageArrayList.add(new BarEntry((float) (usage + .001), i));
            }

            String name = getResources().getString(R.string.spa);

            BarDataSet lightSet = new BarDataSet(usageArrayList, name);
            lightSet.setLabel(getResources().getString(R.string.spa));
            lightSet.setColor(theColor);
            lightSet.setDrawValues(false);
            lightSet.setHighLightColor(Color.parseColor("#FF0000"));
            lightSet.setHighLightAlpha(255);

            data.addDataSet(lightSet);

            chart_SpaUsage.setData(data);
            chart_SpaUsage.notifyDataSetChanged();
            chart_SpaUsage.invalidate();
            chart_SpaUsage.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
        }
    }

    /**
     * replaces the main chart's data with a single temperature line
     */
    private void addLineGraph(String description, int lineColor, int pointColor, List<EntityTemp> graphData) {

        // A fresh LineData has no x labels, so the label loop below always runs. Each call
        // replaces mChart's data with one line.
        LineData data = new LineData();

        ArrayList<Float> yVals = new ArrayList<>();

        for (int i = 0; i < graphData.size(); i++) {
            EntityTemp entityTemp = graphData.get(i);
            yVals.add(entityTemp.value);
            // Times are appended to the static list rather than replacing it. It is emptied only
            // when a spinner entry is selected.
            timesArrayList.add(entityTemp.time);
        }

        ArrayList<Entry> values = new ArrayList<>();

        if (data.getXValCount() == 0) {
            for (int i = 0; i < graphData.size(); i++) {
                EntityTemp entityTemp = graphData.get(i);
                data.addXValue(String.valueOf(entityTemp.time));
            }
        }

        for (int i = 0; i < graphData.size(); i++) {
            // Entries use the sample position as their x index. Label i holds that sample's epoch
            // time, which the axis formatter turns into a date.
            values.add(new Entry(yVals.get(i), i));
        }

        String name = description;

        LineDataSet d = new LineDataSet(values, name);
        d.setLabel(description);
        d.setLineWidth(2.5f);
        d.setColor(lineColor);
        d.setCircleColor(pointColor);
        d.setCircleRadius(0);
        d.setDrawValues(false);
        d.setDrawHighlightIndicators(false);
        d.setDrawCircleHole(false);
        d.setDrawCubic(false);

        data.addDataSet(d);

        mChart.setData(data);
        mChart.notifyDataSetChanged();
        mChart.invalidate();
        mChart.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
    }


    /**
     * Draws pH samples in the same way as addLineGraph. Each value is converted through its string
     * form, and text that is not a float throws NumberFormatException.
     */
    private void addLineGraphPH(String description, int lineColor, int pointColor, List<ChemLevel> graphData) {

        LineData data = new LineData();

        ArrayList<Float> yVals = new ArrayList<>();

        for (int i = 0; i < graphData.size(); i++) {
            ChemLevel chemLevel = graphData.get(i);
            yVals.add(Float.valueOf(String.valueOf(chemLevel.value)));
            timesArrayList.add(chemLevel.time);
        }

        ArrayList<Entry> values = new ArrayList<>();

        if (data.getXValCount() == 0) {
            for (int i = 0; i < graphData.size(); i++) {
                ChemLevel chemLevel = graphData.get(i);
                data.addXValue(String.valueOf(chemLevel.time));
            }
        }

        for (int i = 0; i < graphData.size(); i++) {
            values.add(new Entry(yVals.get(i), i));
        }

        LineDataSet d = new LineDataSet(values, description);
        d.setLabel(description);
        d.setLineWidth(2.5f);
        d.setColor(lineColor);
        d.setCircleColor(pointColor);
        d.setCircleRadius(0);
        d.setDrawValues(false);
        d.setDrawHighlightIndicators(false);
        d.setDrawCircleHole(false);
        d.setDrawCubic(false);

        data.addDataSet(d);

        mChart.setData(data);
        mChart.invalidate();
        mChart.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
    }

    /**
     * Draws ORP samples in the same way as addLineGraphPH, with the same string-to-float
     * conversion of each value.
     */
    private void addLineGraphORP(String description, int lineColor, int pointColor, List<ChemLevel> graphData) {

        LineData data = new LineData();

        ArrayList<Float> yVals = new ArrayList<>();

        for (int i = 0; i < graphData.size(); i++) {
            ChemLevel chemLevel = graphData.get(i);
            yVals.add(Float.valueOf(String.valueOf(chemLevel.value)));
            timesArrayList.add(chemLevel.time);
        }

        ArrayList<Entry> values = new ArrayList<>();

        if (data.getXValCount() == 0) {
            for (int i = 0; i < graphData.size(); i++) {
                ChemLevel chemLevel = graphData.get(i);
                data.addXValue(String.valueOf(chemLevel.time));
            }
        }

        for (int i = 0; i < graphData.size(); i++) {
            values.add(new Entry(yVals.get(i), i));
        }

        LineDataSet d = new LineDataSet(values, description);
        d.setLabel(description);
        d.setLineWidth(2.5f);
        d.setColor(lineColor);
        d.setCircleColor(pointColor);
        d.setCircleRadius(0);
        d.setDrawValues(false);
        d.setDrawHighlightIndicators(false);
        d.setDrawCircleHole(false);
        d.setDrawCubic(false);

        data.addDataSet(d);

        mChart.setData(data);
        mChart.invalidate();
        mChart.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
    }

    /**
     * Exponential smoothing with weight 0.2. The first and last values are kept, and each inner
     * value i is 0.2 × yVals[i+1] + 0.8 × smoothed[i−1]. Example: [10, 20, 30, 40] gives [10, 14,
     * 19.2, 40]. An empty list returns null, and a one-element list returns that value twice.
     */
    private ArrayList<Float> smoothValues(ArrayList<Float> yVals) {

        if (yVals.size() < 1) {
            return null;
        }

        ArrayList<Float> smoothedList = new ArrayList<>();

        float filter = 0.2f;

        smoothedList.add(yVals.get(0));

        for (int i = 1; i < (yVals.size() - 1); i++) {
            smoothedList.add((float) ((filter * yVals.get(i + 1)) + ((1.0 - filter) * smoothedList.get(i - 1))));
        }

        smoothedList.add(yVals.get(yVals.size() - 1));

        return smoothedList;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Centers mChart on the selected entry's index and value, using the axis of that entry's
        // data set, over 500 ms.
        mChart.centerViewToAnimated(e.getXIndex(), e.getVal(), mChart.getData().getDataSetByIndex(dataSetIndex).getAxisDependency(), 500);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Resets what earlier responses built, then asks BackgroundService for the range. Both
     * arguments must be decimal epoch seconds, because Long.valueOf throws NumberFormatException
     * on anything else.
     */
    private void getHistory(String startTime, String endTime) {
        // On the first call historyData is still null, so there is nothing to clear. Later calls
        // clear it in place, so historyEventSubscription keeps appending to the same object.
        if (historyData != null) {
            historyData.clear();
            graph_type_arraylist.clear();
            graph_type_spinner_adapter.notifyDataSetChanged();
            totalRecords = 0;
            mChart.clear();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d", Locale.getDefault());

        String dateStart = sdf.format(Long.valueOf(startTime) * 1000);
        String dateEnd = sdf.format(Long.valueOf(endTime) * 1000);

        Timber.d("getHistory for start:" + startTime + " - end: " + endTime);
        // The range travels as the string extras timeStart and timeEnd on the SEND_HISTORY_REQUEST
        // action.
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_HISTORY_REQUEST");
        intent.putExtra("timeStart", startTime);
        intent.putExtra("timeEnd", endTime);
        try {
            // Any failure to start the service is swallowed, leaving the cleared chart and empty
            // menu in place.
            startService(intent);
        } catch (Exception e) {
        }
    }

}
