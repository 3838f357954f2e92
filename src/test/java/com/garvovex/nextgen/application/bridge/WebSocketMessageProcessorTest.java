/*
 * Feeds controller JSON messages through WebSocketMessageProcessor into the application's
 * NextGenDB and checks what the DB's readers return. setUp stores a GETPARAMLIST reply with two
 * bodies and one circuit. Each test then reads that state back, or sends one more message and
 * checks how the state changed. tearDown unregisters the Application from the static bus, so it
 * does not carry over to the next test.
 */
package com.garvovex.nextgen.application.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import com.garvovex.nextgen.application.bus.BusProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Controller messages as the socket hands them on: through WebSocketMessageProcessor into the
 * application's NextGenDB, and out of its readers.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketMessageProcessorTest {

    /**
     * Lists the spa (LISTORD 2) before the pool (LISTORD 1), so the read order is shown to follow
     * LISTORD and not arrival order. The circuit C0003 lets the tests check that body reads leave
     * it out, and gives the write test an object to delete.
     */
    private static final String PARAM_LIST_REPLY = "{\"command\":\"GETPARAMLIST\",\"messageID\":\"m1\","
            + "\"response\":\"200\",\"objectList\":["
            + "{\"objnam\":\"B1202\",\"objtyp\":\"BODY\",\"params\":{\"OBJTYP\":\"BODY\",\"SUBTYP\":\"SPA\","
            + "\"SNAME\":\"Spa\",\"STATUS\":\"OFF\",\"LISTORD\":\"2\"}},"
            + "{\"objnam\":\"B1101\",\"objtyp\":\"BODY\",\"params\":{\"OBJTYP\":\"BODY\",\"SUBTYP\":\"POOL\","
            + "\"SNAME\":\"Pool\",\"STATUS\":\"ON\",\"TEMP\":\"80\",\"LISTORD\":\"1\"}},"
            + "{\"objnam\":\"C0003\",\"objtyp\":\"CIRCUIT\",\"params\":{\"OBJTYP\":\"CIRCUIT\",\"SUBTYP\":\"GENERIC\","
            + "\"SNAME\":\"Waterfall\",\"STATUS\":\"OFF\"}}]}";

    private NextGenDB db;
    private WebSocketMessageProcessor processor;

    @Before
    public void setUp() {
        // The processor writes into the same DB that the app reads, so the assertions see exactly
        // what was stored.
        db = ((NextGenApplication) RuntimeEnvironment.getApplication()).getDB();
        processor = new WebSocketMessageProcessor(db);
        processor.processMessage(PARAM_LIST_REPLY, null, null);
    }

    @After
    public void tearDown() {
        // The buses are static, the Application is new for each test.
        BusProvider.getInstance().unregister(RuntimeEnvironment.getApplication());
    }

    @Test
    public void paramListReplyIsStoredAndReadBackInListOrder() {
        List<Entity> bodies = db.getAllBodies();
        // Three objects were stored, but only the two of type BODY come back.
        assertEquals(2, bodies.size());
        // Pool comes first because its LISTORD is 1, even though it arrived second.
        assertEquals("B1101", bodies.get(0).getObjectName());
        assertEquals("Pool", bodies.get(0).getName());
        assertEquals("80", bodies.get(0).getParamString("TEMP"));
        assertEquals("Spa", db.getEntity("B1202").getName());
    }

    @Test
    public void notifyListMergesChangedParamsIntoStoredObject() {
        // The notification carries only the changed params and no objtyp, as a partial update.
        processor.processMessage("{\"command\":\"NOTIFYLIST\",\"objectList\":["
                + "{\"objnam\":\"B1101\",\"params\":{\"STATUS\":\"OFF\",\"TEMP\":\"82\"}}]}", null, null);

        Entity pool = db.getEntity("B1101");
        assertEquals("OFF", pool.getParamString("STATUS"));
        assertEquals("82", pool.getParamString("TEMP"));
        // The name and type were not in the notification, so they still being there shows that the
        // params were merged into the stored object rather than replacing it.
        assertEquals("Pool", pool.getName());
        assertEquals("BODY", pool.getObjectType());
    }

    @Test
    public void writeParamListDeletesAndChangesObjects() {
        // A single message both deletes C0003 and renames B1202 with a change that holds SNAME
        // alone.
        processor.processMessage("{\"command\":\"WRITEPARAMLIST\",\"messageID\":\"m2\",\"response\":\"200\","
                + "\"objectList\":[{\"deleted\":[\"C0003\"],\"changes\":["
                + "{\"objnam\":\"B1202\",\"objtyp\":\"BODY\",\"params\":{\"SNAME\":\"Hot tub\"}}]}]}", null, null);

        assertNull(db.getEntity("C0003"));
        assertEquals("Hot tub", db.getEntity("B1202").getName());
    }

    @Test
    public void refusedReplyStoresNothing() {
        // The 400 response marks the reply as refused, even though its objectList is well formed.
        processor.processMessage("{\"command\":\"GETPARAMLIST\",\"messageID\":\"m3\",\"response\":\"400\","
                + "\"objectList\":[{\"objnam\":\"C0009\",\"objtyp\":\"CIRCUIT\",\"params\":{\"SNAME\":\"Slide\"}}]}",
                null, null);

        assertNull(db.getEntity("C0009"));
        // The earlier circuit surviving shows that a refused reply neither adds objects nor clears
        // the stored ones.
        assertNotNull(db.getEntity("C0003"));
    }
}
