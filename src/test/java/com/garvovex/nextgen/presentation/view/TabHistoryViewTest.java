/*
 * Drives the history tab from start to finish. Each test connects, taps the dashboard's HISTORY
 * row and waits until the TabHistoryView has its six-series spinner and first chart data. Then it
 * works the Today and interval buttons, the series spinner, a tap on the chart and a permission
 * override. The field tab is set by openHistory and read by every helper, so each test must call
 * openHistory first. The chart data comes from the controller's GETHISTORYMESSAGE replies, which
 * arrive asynchronously, so every check polls with Device.runUntil.
 */
package com.garvovex.nextgen.presentation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.adapter.EntityBucket;
import com.garvovex.nextgen.presentation.adapter.EntityBucketType;
import com.garvovex.nextgen.presentation.tabs.TabActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/** The history tab, opened from the dashboard's history row, against the controller stand-in. */
public class TabHistoryViewTest extends AppTestBase {

    /**
     * Every spinner entry begins with this prefix, which ends in two spaces, so menu() lists are
     * compared as BODY plus the series name.
     */
    private static final String BODY = "Pool / Spa :  ";

    /**
     * Stays null until openHistory finds the view in the TabActivity's window.
     */
    private TabHistoryView tab;

    @Test
    public void openingTheTabShowsTheLastThreeDays() throws Exception {
        // before and after are epoch seconds that bracket the opening. The first x value is a Unix
        // time and must fall three days earlier: with before = 1000000, first must be at least
        // 740800.
        long before = System.currentTimeMillis() / 1000;
        openHistory();
        long after = System.currentTimeMillis() / 1000;

        assertEquals(Arrays.asList(BODY + "Air Temperature", BODY + "ORP Value", BODY + "PH Value",
                BODY + "Pool Temperature", BODY + "Solar Temperature", BODY + "Spa Temperature"), menu());
        List<String> times = chart().getData().getXVals();
        long first = Long.parseLong(times.get(0));
        assertTrue(first >= before - 3 * 86400 && first <= after - 3 * 86400);
        // The controller ends its sample grid at the current time, so the last x value is never
        // earlier than before.
        assertTrue(Long.parseLong(times.get(times.size() - 1)) >= before);
        // Both date buttons are enabled with the controller's default admin params, unlike the
        // SHOMNU override in the last test.
        assertTrue(tab.findViewById(R.id.button_today).isEnabled() && tab.findViewById(R.id.button_by_interval).isEnabled());
    }

    @Test
    public void todayShowsTodayUpToTheLatestChange() throws Exception {
        openHistory();
        choose("Pool Temperature", "Pool");
        // flip the pool's live state, so the switch is a real change the controller records
        String now = "ON".equals(Hosts.getControllerServer().getController().param("B1101", "STATUS")) ? "OFF" : "ON";
        // the pool is switched at the panel
        Hosts.getControllerServer().getController().handle("{\"command\":\"SETPARAMLIST\",\"messageID\":\"p1\","
                + "\"objectList\":[{\"objnam\":\"B1101\",\"params\":{\"STATUS\":\"" + now + "\"}}]}", text -> { });

        // Today asks for history from local midnight. The poll waits until the reloaded chart
        // starts at or after midnight, which tells it apart from the three-day chart.
        tab.findViewById(R.id.button_today).performClick();
        long midnight = midnight(0).getTime() / 1000;
        assertTrue(Device.runUntil(() -> chart().getData() != null
                && Long.parseLong(chart().getData().getXVals().get(0)) >= midnight, 20000));
        // Choosing the series again waits until the reloaded chart shows the Pool line once more.
        choose("Pool Temperature", "Pool");

        // The grid starts at the requested start, so the first sample sits within a minute of
        // midnight.
        assertTrue(Long.parseLong(chart().getData().getXVals().get(0)) < midnight + 60);
        List<BarEntry> bars = bars(R.id.chart_PoolUsage);
        // The controller always puts a sample at "now", so the last bar carries the switch made
        // above. The expected bar is the status plus 0.001: 1.001 for ON, 0.001 for OFF.
        assertEquals(now.equals("ON") ? 1.001f : 0.001f, bars.get(bars.size() - 1).getVal(), 0.0001f);
    }

    @Test
    public void intervalChosenInTheCalendarIsShown() throws Exception {
        openHistory();
        tab.findViewById(R.id.button_by_interval).performClick();
        // The calendar is a DialogFragment tagged fragment_calendar, and it is looked up again
        // once it exists.
        assertTrue(Device.runUntil(() -> Device.top().getFragmentManager().findFragmentByTag("fragment_calendar") != null, 5000));
        DialogFragment dialog = (DialogFragment) Device.top().getFragmentManager().findFragmentByTag("fragment_calendar");
        CalendarPickerView calendar = (CalendarPickerView) dialog.getDialog().findViewById(R.id.calendar_view);
        // Selecting two days picks the range from two days back to yesterday, both at local
        // midnight.
        calendar.selectDate(midnight(-2));
        calendar.selectDate(midnight(-1));
        dialog.getDialog().findViewById(R.id.button_set).performClick();

        long start = midnight(-2).getTime() / 1000;
        // The poll waits for a chart whose first x value equals the range start exactly, not for
        // any chart at all.
        assertTrue(Device.runUntil(() -> chart().getData() != null
                && Long.parseLong(chart().getData().getXVals().get(0)) == start, 20000));
        List<String> times = chart().getData().getXVals();
        // The last sample is today's midnight, so the range runs to the end of yesterday. For
        // 172800 s the step is max(900, 172895 / 96) = 1800, giving 97 samples that end exactly at
        // stop.
        assertEquals(midnight(0).getTime() / 1000, Long.parseLong(times.get(times.size() - 1)));
        SimpleDateFormat day = new SimpleDateFormat("MMM d");
        // The interval button's label becomes the two chosen days formatted as "MMM d - MMM d".
        assertEquals(day.format(midnight(-2)) + " - " + day.format(midnight(-1)),
                ((Button) tab.findViewById(R.id.button_by_interval)).getText().toString());
    }

    @Test
    public void eachSeriesDrawsItsLineAndTheUsageBarsLineUp() throws Exception {
        openHistory();
        // Each row holds the spinner name, the expected line label, and the lowest and highest
        // value any point may have.
        String[][] series = {{"Pool Temperature", "Pool", "70", "90"}, {"Spa Temperature", "Spa", "70", "90"},
                {"Air Temperature", "Air Sensor", "60", "95"}, {"Solar Temperature", "Solar Sensor", "75", "105"},
                {"PH Value", app.getString(R.string.ph), "6.5", "8.5"}, {"ORP Value", app.getString(R.string.orp), "550", "800"}};
        for (String[] s : series) {
            choose(s[0], s[1]);
            LineDataSet line = chart().getData().getDataSetByIndex(0);
            // The line has one entry for each x value, because the controller samples every param
            // on the same grid.
            assertEquals(chart().getData().getXValCount(), line.getEntryCount());
            for (Entry e : line.getValues()) {
                assertTrue(s[0] + " " + e.getVal(), e.getVal() >= Float.parseFloat(s[2]) && e.getVal() <= Float.parseFloat(s[3]));
            }
            // Only the temperature series show the usage rows.
            if (s[0].contains("Temperature")) {
                // (the lights row holds every light's samples one after another)
                assertEquals(View.VISIBLE, tab.findViewById(R.id.linLayout_lightUsage).getVisibility());
                for (int id : new int[]{R.id.chart_PoolUsage, R.id.chart_SpaUsage, R.id.chart_HeaterUsage, R.id.chart_SolarUsage}) {
                    // Visibility is checked on each bar chart's parent container. Each chart has
                    // exactly as many bars as the line has points, so the bars line up with the
                    // line.
                    assertEquals(View.VISIBLE, ((View) tab.findViewById(id).getParent()).getVisibility());
                    assertEquals(line.getEntryCount(), bars(id).size());
                }
            }
        }
    }

    @Test
    public void tappingAPointShowsItsTimeAndValueInTheMarker() throws Exception {
        openHistory();
        choose("Pool Temperature", "Pool");
        LineChart chart = chart();
        int index = 3;
        // The tap lands in the middle of the slot for index 3. For a chart 900 px wide, slot =
        // (900 - 100) / 40 = 20, so x = 75 + 3.5 × 20 = 145.
        float slot = (chart.getWidth() - 100f) / 40f;
        tap(chart, 75f + (index + 0.5f) * slot, chart.getHeight() / 2f);
        // the next frame
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));

        // The marker is read through reflection, because LineChart keeps it in a private field.
        MarkerView marker = marker(chart);
        Entry e = chart.getData().getDataSetByIndex(0).getEntryForXIndex(index);
        // The marker's value text is "Pool " followed by the point's value rounded to a whole
        // number.
        assertEquals("Pool " + Math.round(e.getVal()), ((TextView) marker.findViewById(R.id.top_bargraph_value)).getText().toString());
        long time = Long.parseLong(chart.getData().getXVals().get(index));
        // The marker's time text is the point's x value, converted from seconds to milliseconds
        // and formatted as "dd MMMM hh:mma".
        assertEquals(new SimpleDateFormat("dd MMMM hh:mma").format(new Date(time * 1000)),
                ((TextView) marker.findViewById(R.id.top_text)).getText().toString());
    }

    @Test
    public void withoutTheHistoryPermissionOnlyTheLastThreeDaysShow() throws Exception {
        JsonObject admin = new JsonObject();
        // The SHOMNU param of UFFFE is replaced with this menu string before openHistory connects,
        // so the app sees it from the start.
        admin.addProperty("SHOMNU", "vogqkzacteflphmnbxiPSwrC");
        Hosts.getControllerServer().getController().override("UFFFE", admin);
        openHistory();

        // With this SHOMNU value, both date buttons stay disabled.
        assertFalse(tab.findViewById(R.id.button_today).isEnabled());
        assertFalse(tab.findViewById(R.id.button_by_interval).isEnabled());
    }

    // ---- helpers

    /** From the launcher to the dashboard, then its history row; waits for the series menu. */
    private void openHistory() throws Exception {
        connectLocal();
        ListView list = (ListView) Device.top().findViewById(android.R.id.list);
        // The dashboard list fills only after the app has synced, so the test waits until a
        // HISTORY row exists.
        assertTrue(Device.runUntil(() -> historyRow(list) >= 0, 10000));
        int row = historyRow(list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A TabActivity on top is not enough: the wait also requires the TabHistoryView to be
        // inflated in its window.
        assertTrue(Device.runUntil(() -> Device.top() instanceof TabActivity && find(Device.top().getWindow().getDecorView()) != null, 10000));
        tab = find(Device.top().getWindow().getDecorView());
        // The wait ends when all six series are in the spinner and the default chart has data.
        assertTrue(Device.runUntil(() -> menu().size() == 6 && chart().getData() != null, 20000));
    }

    /** Picks the series from the menu and waits for its line, which bears the given label. */
    private void choose(String series, String label) {
        Spinner spinner = (Spinner) tab.findViewById(R.id.spinner_graph_type);
        // The series name may reach the spinner late, so the test waits for it before selecting
        // its index.
        assertTrue(Device.runUntil(() -> menu().contains(BODY + series), 20000));
        spinner.setSelection(menu().indexOf(BODY + series));
        // Matching the first data set's label shows that the chosen series has loaded, not the
        // previous one. The series name is the failure message.
        assertTrue(series, Device.runUntil(() -> chart().getData() != null
                && label.equals(chart().getData().getDataSetByIndex(0).getLabel()), 10000));
    }

    private List<String> menu() {
        Spinner spinner = (Spinner) tab.findViewById(R.id.spinner_graph_type);
        List<String> items = new java.util.ArrayList<>();
        // The spinner's items are read as strings, in spinner order.
        for (int i = 0; i < spinner.getCount(); i++) items.add((String) spinner.getItemAtPosition(i));
        return items;
    }

    private LineChart chart() {
        return (LineChart) tab.findViewById(R.id.chart);
    }

    private List<BarEntry> bars(int id) {
        // Only the first data set of the bar chart with the given id is returned.
        return ((BarChart) tab.findViewById(id)).getData().getDataSetByIndex(0).getValues();
    }

    private static Date midnight(int days) {
        // The time fields are cleared before the day shift, so midnight(-2) is local midnight two
        // days back.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t. The up event follows 50 ms later at the same point,
        // so the chart sees a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The marker the tab gave its chart (the chart keeps it to itself). */
    private static MarkerView marker(LineChart chart) throws Exception {
        // markerView is LineChart's private field for the marker.
        Field f = LineChart.class.getDeclaredField("markerView");
        f.setAccessible(true);
        return (MarkerView) f.get(chart);
    }

    /**
     * Returns -1 until the dashboard list holds a HISTORY bucket, which is what openHistory polls
     * for.
     */
    private static int historyRow(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((EntityBucket) list.getItemAtPosition(i)).getEntityBucketType() == EntityBucketType.HISTORY) return i;
        }
        return -1;
    }

    /**
     * Searches depth first and returns the first TabHistoryView it meets, or null.
     */
    private static TabHistoryView find(View v) {
        if (v instanceof TabHistoryView) return (TabHistoryView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TabHistoryView t = find(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
