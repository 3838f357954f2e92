/*
 * Checks the pumps tab against the controller's pump data, and a circuit switch on a pump's
 * screen. Turning the Pool circuit off must set it OFF on the controller. Once the tab is shown
 * again, both pumps must read OFF. The helper pumpRow finds a tab row by pump name, and pumpText
 * reads one of that row's text views.
 */
package com.garvovex.nextgen.presentation.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.adapter.EntityBucketType;
import com.garvovex.nextgen.presentation.view.TabPumpsNewView;

import org.junit.Test;

import stubs.hosts.Device;

/** The pumps tab and a pump's screen, against the controller stand-in. */
public class PumpDetailActivityTest extends TabsTestBase {

    @Test
    public void pumpsShowAndAPumpsCircuitSwitchesFromItsScreen() throws Exception {
        openTab(EntityBucketType.PUMPS);
        assertEquals("ON", pumpText("Pool Pump", R.id.pump_status));
        // The description joins speed and power as "2400 RPM , 850 Watts".
        assertEquals("2400 RPM , 850 Watts", pumpText("Pool Pump", R.id.pump_description));
        assertEquals("ON", pumpText("Booster Pump", R.id.pump_status));

        pumpRow("Pool Pump").performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof PumpDetailActivity, 5000));
        // Pool Pump is the first of the two pumps.
        assertEquals("(Pump 1 of 2)", ((TextView) Device.top().findViewById(R.id.pumpCnt)).getText().toString());
        Switch pool = (Switch) row((ViewGroup) Device.top().findViewById(R.id.circuitRecyclerView), "Pool").findViewById(R.id.on_off_switch);
        assertTrue(pool.isChecked());

        pool.performClick();
        // The Pool circuit is C0006 on the controller.
        assertTrue(controllerSets("C0006", "STATUS", "OFF"));
        // the controller stops the pool with its circuit: back on the tab both pumps show off
        Device.back();
        assertTrue(Device.runUntil(() -> "OFF".equals(pumpText("Pool Pump", R.id.pump_status))
                && "OFF".equals(pumpText("Booster Pump", R.id.pump_status)), 10000));
    }

    private static View pumpRow(String name) {
        return row((ViewGroup) find(TabPumpsNewView.class).findViewById(R.id.recycler_view), name);
    }

    private static String pumpText(String name, int id) {
        return ((TextView) pumpRow(name).findViewById(id)).getText().toString();
    }
}
