/*
 * Drives a light's detail screen, reached through openLight from a row of the lights tab or of its
 * light groups list. The tests pick a colour mode in a second list screen, move the dimmer slider
 * with synthetic touches, and start a group sequence. Each then checks both the controller params
 * and the labels the screen shows once the controller reports back. The helper text reads a label
 * of the top activity. The helper touch turns a slider slot into screen coordinates.
 */
package com.garvovex.nextgen.presentation.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.LightMode;
import com.garvovex.nextgen.presentation.adapter.EntityBucketType;
import com.garvovex.nextgen.presentation.view.TabLightsView;
import com.github.channguyen.rsv.RangeSliderView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/** A light's screen, opened from the lights tab: colour mode, dimmer, a light group's sequences. */
public class LightDetailsActivityTest extends TabsTestBase {

    @Test
    public void colourModeChosenFromTheListBecomesTheLightsMode() throws Exception {
        openTab(EntityBucketType.LIGHTS);
        openLight("Pool Light");
        // Pool Light starts in White mode.
        assertEquals("White", text(R.id.light_mode_label));

        Device.top().findViewById(R.id.light_mode).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof LightColorListActivity, 5000));
        ListView modes = (ListView) Device.top().findViewById(R.id.listView);
        assertTrue(Device.runUntil(() -> modes.getAdapter().getCount() > 0, 5000));
        // The value stays -1 only if no entry is named Party; the loop keeps the last match.
        int party = -1;
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            if (((LightMode) modes.getAdapter().getItem(i)).getName().equals("Party")) party = i;
        }
        // performItemClick needs a row view, so one is built from the adapter for the Party
        // position.
        modes.performItemClick(modes.getAdapter().getView(party, null, modes), party, party);
        assertTrue(Device.runUntil(() -> Device.top() instanceof LightDetailsActivity, 5000));

        // the light takes the mode it was sent (ACT) as the one in use (USE)
        assertTrue(controllerSets("C0004", "USE", "PARTY"));
        // Choosing a mode also leaves the light ON.
        assertEquals("ON", param("C0004", "STATUS"));
        // The label changes only after the controller's report reaches the screen.
        assertTrue(Device.runUntil(() -> "Party".equals(text(R.id.light_mode_label)), 10000));
    }

    @Test
    public void dimmerSetsTheLightsLimit() throws Exception {
        openTab(EntityBucketType.LIGHTS);
        openLight("Spa Light");
        assertEquals("60%", text(R.id.dimmer_label));

        // slide from 60% (the fourth of 30..100) to 80%
        RangeSliderView dimmer = (RangeSliderView) Device.top().findViewById(R.id.dimmer_control);
        // The finger goes down at slot 3 and up at slot 5. The slots run 30, 40, 50, 60, 70, 80,
        // so slot 5 is 80%.
        touch(dimmer, MotionEvent.ACTION_DOWN, 3);
        touch(dimmer, MotionEvent.ACTION_UP, 5);
        assertEquals("80%", text(R.id.dimmer_label));
        assertTrue(controllerSets("C0005", "LIMIT", "80"));

        // opened again, the screen shows the limit the controller reported
        Device.back();
        // Reopening the screen after Device.back() makes it read the stored LIMIT again.
        openLight("Spa Light");
        assertEquals("80%", text(R.id.dimmer_label));
    }

    @Test
    public void lightGroupSequenceLocksTheScreenUntilTheGroupReportsItDone() throws Exception {
        // Collects every message the controller reports; a copy-on-write list can be streamed by
        // the checks while reports are still being added.
        List<String> reports = new CopyOnWriteArrayList<>();
        Hosts.getControllerServer().getController().attach(reports::add);
        openTab(EntityBucketType.LIGHTS);
        openLight("All Lights");
        View swim = Device.top().findViewById(R.id.button_swim);
        View progress = Device.top().findViewById(R.id.syncswimset_label);

        swim.performClick();
        // The tap at once shows the progress label and disables the swim button.
        assertEquals("Light Group Sequence in Progress...", text(R.id.syncswimset_label));
        assertFalse(swim.isEnabled());

        // the controller runs the swim sequence and reports it done; only then does the screen unlock
        assertTrue(Device.runUntil(() -> reports.stream().anyMatch(r -> r.contains("\"SWIM\":\"OFF\"")), 10000));
        // Checked after the OFF report, this shows that the sequence turned SWIM on before it
        // turned it off.
        assertTrue(reports.stream().anyMatch(r -> r.contains("\"SWIM\":\"ON\"")));
        assertTrue(Device.runUntil(() -> progress.getVisibility() == View.GONE && swim.isEnabled(), 10000));
    }

    /** Taps the row of the lights tab that shows the name. */
    private static void openLight(String name) {
        // row returns null when the list holds no row with that name, so the light groups list is
        // tried next; that is where All Lights is found.
        TabLightsView tab = find(TabLightsView.class);
        View row = row((ViewGroup) tab.findViewById(R.id.lights_list_container), name);
        if (row == null) row = row((ViewGroup) tab.findViewById(R.id.light_groups_list_container), name);
        row.performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof LightDetailsActivity, 5000));
    }

    private static String text(int id) {
        return ((TextView) Device.top().findViewById(id)).getText().toString();
    }

    /** A touch at the given slot of the slider, as a finger puts it there. */
    private static void touch(RangeSliderView slider, int action, int slot) {
        // Integer division splits the padded width into equal slots. With 800 px and 8 slots, each
        // slot is 100 px, and slot 5 lands at paddingLeft + 50 + 500, the middle of its slot. y is
        // the vertical middle.
        int width = slider.getWidthWithPadding() / slider.getRangeCount();
        float x = slider.getPaddingLeft() + width / 2 + slot * width;
        float y = slider.getPaddingTop() + slider.getHeightWithPadding() / 2;
        long now = SystemClock.uptimeMillis();
        // Down and up are sent as separate events, each stamped with the current uptime.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
