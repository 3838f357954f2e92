/*
 * Opens Light groups from the installation settings and checks that the two light groups are
 * listed in order. Tapping one of them opens its light details.
 */
package com.garvovex.nextgen.presentation.settings.lightGroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.settings.SettingsTestBase;
import com.garvovex.nextgen.presentation.tabs.LightDetailsActivity;

import org.junit.Test;

import stubs.hosts.Device;

public class LightGroupsActivityTest extends SettingsTestBase {

    @Test
    public void lightGroupsAreListedAndOpenTheirDetails() throws Exception {
        openSetting("Light groups");
        assertTrue(Device.runUntil(() -> Device.top() instanceof LightGroupsActivity, 20000));
        // The rows come from the controller's answer, so the test waits for both before comparing
        // the text.
        assertTrue(Device.runUntil(() -> texts(R.id.configuration_list, R.id.text).size() == 2, 20000));
        assertEquals("[All Lights, Party Time]", texts(R.id.configuration_list, R.id.text).toString());
        row(R.id.configuration_list, R.id.text, "Party Time").performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof LightDetailsActivity, 20000));
    }
}
