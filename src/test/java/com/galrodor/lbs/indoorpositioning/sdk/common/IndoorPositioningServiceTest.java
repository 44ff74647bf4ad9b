/*
 * Runs IndoorPositioningService end to end with the VFApi providers against a local ApiServerStub.
 * A PhoneStandIn feeds beacon scans, compass readings and Bluetooth state, and a Recorder collects
 * every delegate callback. Each test builds the service through create, starts it and drives the
 * phone, then uses await to idle the main looper until the expected callbacks appear. The tests
 * cover positioning, geofence entry and its events, batched measurement uploads, restarting,
 * heading, connectivity and Bluetooth changes, failed verification, and the location passed as the
 * last constructor argument.
 */
package com.galrodor.lbs.indoorpositioning.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrodor.lbs.indoorpositioning.providers.galrodor.VFApiBeaconLocationProvider;
import com.galrodor.lbs.indoorpositioning.providers.galrodor.VFApiConfig;
import com.galrodor.lbs.indoorpositioning.providers.galrodor.VFApiGeofenceProvider;
import com.galrodor.lbs.indoorpositioning.providers.galrodor.VFApiMapProvider;
import com.galrodor.lbs.stubs.ApiServerStub;
import com.galrodor.lbs.stubs.PhoneStandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IndoorPositioningServiceTest {
    static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    ApiServerStub server;
    PhoneStandIn phone;
    VFApiConfig config;
    IndoorPositioningService service;
    /**
     * Kept in a field so that the delegate WeakReference has a live target for the whole test.
     */
    Recorder recorder = new Recorder();

    /** Records every callback as one line. */
    static class Recorder implements IndoorPositioningServiceDelegate {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<IndoorLocation> locations = Collections.synchronizedList(new ArrayList<IndoorLocation>());
        final List<Geofence> geofences = Collections.synchronizedList(new ArrayList<Geofence>());
        final List<Double> headings = Collections.synchronizedList(new ArrayList<Double>());

        public void didLostConnectivity() { events.add("lostConnectivity"); }
        public void didGainConnectivity() { events.add("gainConnectivity"); }
        public void didLostBluetooth() { events.add("lostBluetooth"); }
        public void didGainBluetooth() { events.add("gainBluetooth"); }
        public void didLostLocation() { events.add("lostLocation"); }
        public void didEnterGeofence(Geofence geofence) { geofences.add(geofence); }
        public void didReceiveLocation(IndoorLocation location) { locations.add(location); }
        public void didReceiveHeading(double azimuth) { headings.add(azimuth); }
        public void failedWithProviderVerificationError() { events.add("verificationError"); }
    }

    @Before
    public void setUp() throws Exception {
        server = new ApiServerStub(0, new File("stubs"));
        server.start();
        phone = new PhoneStandIn(RuntimeEnvironment.getApplication());
        config = new VFApiConfig(new URL(server.getEndpoint()), "key", 7);
        service = create(new VFApiBeaconLocationProvider(config), null);
    }

    /**
     * Every service here is built through this method, so its delegate is the recorder and its
     * reach check targets the local server, which is listening and therefore reachable.
     */
    IndoorPositioningService create(VFApiBeaconLocationProvider beacons, IndoorLocation mock) {
        IndoorPositioningService created = new IndoorPositioningService(RuntimeEnvironment.getApplication(), beacons,
                new VFApiGeofenceProvider(config), new VFApiMapProvider(config), mock);
        created.delegate = new WeakReference<IndoorPositioningServiceDelegate>(recorder);
        created.reachHost = "127.0.0.1";
        created.reachPort = server.getPort();
        return created;
    }

    @After
    public void tearDown() {
        service.stop();
        server.stop();
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            phone.idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    void seeFloor1() {
        // Sends one scan with three floor-1 beacons, of which 33581 at -60 is the strongest.
        phone.see(UUID, 34269, 33581, -60).see(UUID, 34269, 33582, -75).see(UUID, 34269, 33583, -75).scan();
    }

    @Test
    public void positionsOnTheFloorOfTheStrongestBeacon() throws Exception {
        service.start();
        phone.enterRegion();
        // Before any beacon is seen, a pass reports lostLocation.
        await(() -> recorder.events.contains("lostLocation"));

        seeFloor1();
        await(() -> !recorder.locations.isEmpty());
        IndoorLocation location = recorder.locations.get(0);
        // The floor-1 beacons lie on location 2. The position must fall inside the triangle x, y ≥
        // 0, x + y ≤ 10, and closer to (0,0) than to (10,0) or (0,10).
        assertEquals(BigInteger.valueOf(2), location.locationId);
        double x = location.position.x, y = location.position.y;
        assertTrue(x >= 0 && y >= 0 && x + y <= 10);
        assertTrue(Math.hypot(x, y) < Math.hypot(x - 10, y));
        assertTrue(Math.hypot(x, y) < Math.hypot(x, y - 10));
    }

    @Test
    public void entersEachAvailableGeofenceOnceAndTracksTheEntries() throws Exception {
        service.setTrack(true);
        service.start();
        phone.enterRegion();
        seeFloor1();
        // Geofence 1 is entered once; the second scan and the 2.5 s wait show that it is not
        // entered again.
        await(() -> recorder.geofences.size() == 1);
        assertEquals(BigInteger.valueOf(1), recorder.geofences.get(0).getID());
        seeFloor1();
        Thread.sleep(2500);

        // beacon 201 is one of the WLAN_ID geofence's; floor 2's own geofence has status 0
        phone.see(UUID, 34270, 1, -60).see(UUID, 34270, 3, -70).scan();
        // After a further 2.5 s, exactly one more entry, geofence 2, has been recorded. The server
        // has received one event per entry, in entry order.
        await(() -> recorder.geofences.size() >= 2);
        Thread.sleep(2500);
        phone.idle();
        assertEquals(2, recorder.geofences.size());
        assertEquals(BigInteger.valueOf(2), recorder.geofences.get(1).getID());
        assertEquals(2, server.geofenceEvents.size());
        assertEquals(1, server.geofenceEvents.get(0).get("geofenceID").getAsLong());
        assertEquals(2, server.geofenceEvents.get(1).get("geofenceID").getAsLong());
    }

    @Test
    public void sendsMeasurementsOnceMoreThanTwentyArePending() throws Exception {
        sendMeasurements(false);
        for (JsonObject entry : server.measurements) {
            assertEquals(1, entry.getAsJsonArray("measurments").size());
        }
    }

    @Test
    public void setFilterAddsTheFilteredReadingToEachEntry() throws Exception {
        // With setFilter on, each uploaded entry carries two measurements, the raw one and the
        // filtered one.
        sendMeasurements(true);
        for (JsonObject entry : server.measurements) {
            assertEquals(2, entry.getAsJsonArray("measurments").size());
        }
    }

    void sendMeasurements(boolean filter) throws Exception {
        service.setTrack(true);
        service.setFilter(filter);
        service.start();
        phone.enterRegion();
        // six live beacons give six readings a pass
        seeFloor1();
        phone.see(UUID, 34270, 1, -80).see(UUID, 34270, 2, -80).see(UUID, 34270, 3, -80).scan();
        // Two located passes give 12 readings, which is not yet more than 20, so nothing has been
        // sent. A later pass crosses 20, and more than 20 entries then arrive.
        await(() -> recorder.locations.size() >= 2);
        assertTrue(server.measurements.isEmpty());
        await(() -> !server.measurements.isEmpty());
        assertTrue(server.measurements.size() > 20);
    }

    @Test
    public void restartingWithinAPassLeavesOneLoop() throws Exception {
        service.start();
        await(() -> recorder.events.contains("lostLocation"));
        service.stop();
        service.start();
        // a loop reports every 2 s: three passes in 5 s after the first one
        Thread.sleep(5000);
        phone.idle();
        // A second loop would add its own reports and push the count above four.
        assertEquals(4, Collections.frequency(recorder.events, "lostLocation"));
    }

    @Test
    public void reportsTheHeadingInDegrees() throws Exception {
        service.start();
        // lying flat, with the magnetic field along the device's -x axis: facing east
        phone.compass(new float[]{0f, 0f, 9.81f}, new float[]{-20f, 0f, -40f});
        await(() -> !recorder.headings.isEmpty());
        // The heading is reported in degrees, so facing east gives 90.
        assertEquals(90.0, recorder.headings.get(0), 0.01);
    }

    @Test
    public void reportsEachChangeOfConnectivityAndBluetoothOnce() throws Exception {
        // A listening ServerSocket makes the reach check succeed.
        ServerSocket open = new ServerSocket(0);
        service.reachHost = "127.0.0.1";
        service.reachPort = open.getLocalPort();
        phone.bluetooth(true);
        // Ten passes with the port open and Bluetooth on add no events.
        for (int pass = 0; pass < 10; pass++) {
            service.checkReach();
            service.checkBluetooth();
        }
        // Closing the socket and turning Bluetooth off is reported once for each, however many
        // passes follow.
        open.close();
        phone.bluetooth(false);
        for (int pass = 0; pass < 20; pass++) {
            service.checkReach();
            service.checkBluetooth();
        }
        // Reopening the same port restores reachability, and with Bluetooth back on each gain is
        // reported once.
        ServerSocket reopened = new ServerSocket(service.reachPort);
        phone.bluetooth(true);
        for (int pass = 0; pass < 10; pass++) {
            service.checkReach();
            service.checkBluetooth();
        }
        reopened.close();
        // Idling runs any callbacks still queued on the main looper before the check.
        phone.idle();
        assertEquals(List.of("lostConnectivity", "lostBluetooth", "gainConnectivity", "gainBluetooth"), recorder.events);
    }

    @Test
    public void failedVerificationStartsNothing() throws Exception {
        // With verifyProvider returning false, start reports a single verificationError and leaves
        // the service stopped.
        service = create(new VFApiBeaconLocationProvider(config) {
            @Override
            public boolean verifyProvider() {
                return false;
            }
        }, null);
        service.start();
        phone.idle();
        assertEquals(List.of("verificationError"), recorder.events);
        assertFalse(service.isRunning());
    }

    @Test
    public void reportsTheMockLocation() throws Exception {
        IndoorLocation mock = new IndoorLocation(BigInteger.valueOf(3), new Position2D(4, 5));
        service = create(new VFApiBeaconLocationProvider(config), mock);
        service.start();
        await(() -> !recorder.locations.isEmpty());
        // Compares identity, not equality: the service reports the very instance passed to its
        // constructor.
        assertTrue(recorder.locations.get(0) == mock);
    }
}
