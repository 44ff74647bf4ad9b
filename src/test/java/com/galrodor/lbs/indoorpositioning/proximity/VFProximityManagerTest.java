/*
 * Tests VFProximityManager, a single shared instance, against a local ApiServerStub and a
 * PhoneStandIn. Starting fails when the server refuses the credentials, and a stop during
 * verification silences the outcome. Ranged readings become proximity classes for tracked beacons
 * only. Callbacks show up only after the main looper is idled through phone, and the listener
 * records each one as a string in events.
 */
package com.galrodor.lbs.indoorpositioning.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrodor.lbs.stubs.ApiServerStub;
import com.galrodor.lbs.stubs.PhoneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VFProximityManagerTest {
    static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    ApiServerStub server;
    PhoneStandIn phone;
    /**
     * getInstance hands every test the same manager, so setUp removes all tracked beacons and
     * replaces the listener.
     */
    VFProximityManager manager = VFProximityManager.getInstance();
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new ApiServerStub(0, new File("stubs"));
        server.start();
        phone = new PhoneStandIn(RuntimeEnvironment.getApplication());
        for (VFProximityBeacon beacon : manager.getTrackedBeacons()) {
            manager.removeBeacon(beacon);
        }
        manager.setProximityListener(new VFProximityManager.VFProximityListener() {
            public void onStarted() { events.add("started"); }
            public void onNotStarted(String reason) { events.add(reason); }
            public void onBeaconUpdate(VFProximityBeacon beacon, int proximity) { events.add(beacon.key + " " + proximity); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serverRefusesTheCredentials() throws Exception {
        manager.start(server.getEndpoint(), "key", 7L, RuntimeEnvironment.getApplication());
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper each time so that the result of
        // verification can be delivered.
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            phone.idle();
        }
        assertEquals(List.of("ApiKey or ClientId could not be verified."), events);
        assertFalse(manager.isRunning());
        // The refusal follows a request to the WLAN vendor endpoint.
        assertTrue(server.requests.contains("GET /api/rest/wlan/getWlanVendor"));
    }

    @Test
    public void stopWhileVerifyingStartsNothing() throws Exception {
        manager.start(server.getEndpoint(), "key", 7L, RuntimeEnvironment.getApplication());
        // stop is called before verification can finish, so neither a start nor a refusal callback
        // may arrive.
        manager.stop();
        // a refusal would arrive well within 2 s, as it does in serverRefusesTheCredentials
        long deadline = System.currentTimeMillis() + 2000;
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            phone.idle();
        }
        assertEquals(List.of(), events);
        assertFalse(manager.isRunning());
    }

    @Test
    public void reportsTheProximityClassOfTrackedBeaconsOnly() {
        // The lower-case UUID still matches upper-case readings, and the events show the key with
        // the upper-case UUID, the major and the minor joined by colons.
        manager.addBeacon(new VFProximityBeacon(UUID.toLowerCase(), 1, 1));
        manager.addBeacon(new VFProximityBeacon(UUID, 1, 2));
        manager.addBeacon(new VFProximityBeacon(UUID, 1, 3));
        // A fresh object with the same UUID, major and minor removes the tracked one, which leaves
        // two beacons.
        manager.removeBeacon(new VFProximityBeacon(UUID, 1, 3));
        assertEquals(2, manager.getTrackedBeacons().size());

        // -52 maps to PROXIMITY_IMMEDIATE, -65 to PROXIMITY_NEAR and -80 to PROXIMITY_FAR. The
        // removed 1:3 and the never-added 9:9 produce no events.
        manager.rangeDelegate.didRangeBeacon(UUID, 1, 1, -52);
        manager.rangeDelegate.didRangeBeacon(UUID, 1, 1, -65);
        manager.rangeDelegate.didRangeBeacon(UUID, 1, 2, -80);
        manager.rangeDelegate.didRangeBeacon(UUID, 1, 3, -52);
        manager.rangeDelegate.didRangeBeacon(UUID, 9, 9, -52);
        // Updates reach the listener only after the main looper is idled.
        phone.idle();
        assertEquals(List.of(UUID + ":1:1 " + VFProximityManager.PROXIMITY_IMMEDIATE, UUID + ":1:1 " + VFProximityManager.PROXIMITY_NEAR,
                UUID + ":1:2 " + VFProximityManager.PROXIMITY_FAR), events);
    }
}
