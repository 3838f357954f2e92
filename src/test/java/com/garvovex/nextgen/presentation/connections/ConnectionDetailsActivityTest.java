package com.garvovex.nextgen.presentation.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;

import org.junit.Test;

import stubs.hosts.Device;

public class ConnectionDetailsActivityTest extends AppTestBase {

    @Test
    public void detailsShowTheInstallationAndLeadBackToTheList() {
        signIn("owner@example.com", "poolside1");
        assertTrue(Device.runUntil(() -> findRow("Lakeview House") != null, 10000));

        // Tapping the name, rather than the connect button, opens the details screen.
        findRow("Lakeview House").findViewById(R.id.pool_name).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ConnectionDetailsActivity, 10000));
        assertEquals("12 Lakeview Drive", text(R.id.address_line1));
        assertEquals("Springfield, TX 78701", text(R.id.address_line2));
        assertEquals("Dana Morgan", text(R.id.owner_name));
        assertEquals("555-0142", text(R.id.phone));
        assertEquals("owner@example.com", text(R.id.email));
        assertEquals("CST", text(R.id.time_zone)); // UTC-6

        Device.top().findViewById(R.id.button_back_to_connections).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ConnectionsActivity, 10000));
    }

    /**
     * Reads the text of the view with the given id on the screen that is currently on top.
     */
    private static String text(int id) {
        return ((TextView) Device.top().findViewById(id)).getText().toString();
    }
}
