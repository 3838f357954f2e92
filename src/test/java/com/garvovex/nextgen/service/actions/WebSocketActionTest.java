/*
 * Sets B1101's HITMP to 91 through the app's helper. It then waits for the controller to store the
 * value, and for the NOTIFYLIST it pushes to bring the value back into the app's database.
 */
package com.garvovex.nextgen.service.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.util.DUtils;

import org.junit.Test;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class WebSocketActionTest extends AppTestBase {

    /** A SETPARAMLIST the app sends reaches the controller, and its NOTIFYLIST comes back into the DB. */
    @Test
    public void setParamListReachesTheControllerAndComesBack() throws Exception {
        connectLocal();
        NextGenDB db = ((NextGenApplication) app).getDB();

        DUtils.setParamOnEntityHelper(app, db.getEntity("B1101"), "HITMP", "91");

        assertTrue(Device.runUntil(() -> "91".equals(Hosts.getControllerServer().getController().param("B1101", "HITMP")), 10000));
        // The database update comes only from the controller's NOTIFYLIST, and the entity must
        // still read as a BODY afterwards.
        assertTrue(Device.runUntil(() -> "91".equals(db.getEntity("B1101").getParamString("HITMP")), 10000));
        assertEquals("BODY", db.getEntity("B1101").getObjectType());
    }
}
