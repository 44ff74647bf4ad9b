/*
 * Runs the library end to end in a Robolectric test. It starts an API server stub from files under
 * "stubs" and builds an IndoorPositioningService whose three providers share one VFApiConfig.
 * PhoneStandIn then feeds the service beacon sightings and compass readings, and after each batch
 * pass() idles the main thread so the service's callbacks reach PrintingDelegate. The test then
 * asks the service for maps and routes and stops it. Last, it starts VFProximityManager against
 * the same stub, waits until its listener answers or about ten seconds pass, and stops the server.
 */
package com.galrodor.lbs.example;

import android.app.Application;

import com.galrodor.lbs.indoormapviewer.common.Route;
import com.galrodor.lbs.indoorpositioning.providers.galrodor.VFApiBeaconLocationProvider;
import com.galrodor.lbs.indoorpositioning.providers.galrodor.VFApiConfig;
import com.galrodor.lbs.indoorpositioning.providers.galrodor.VFApiGeofenceProvider;
import com.galrodor.lbs.indoorpositioning.providers.galrodor.VFApiMapProvider;
import com.galrodor.lbs.indoorpositioning.proximity.VFProximityBeacon;
import com.galrodor.lbs.indoorpositioning.proximity.VFProximityManager;
import com.galrodor.lbs.indoorpositioning.sdk.common.Geofence;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorLocation;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorPositioningService;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorPositioningServiceDelegate;
import com.galrodor.lbs.indoorpositioning.sdk.common.Position2D;
import com.galrodor.lbs.stubs.ApiServerStub;
import com.galrodor.lbs.stubs.PhoneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.URL;
import java.util.Map;

/**
 * Uses the library as an app would, against the server stand-in, with the phone's radio and
 * sensors played by PhoneStandIn, and prints what comes back. Run it with `mvn -B test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorPositioningExample {
    /**
     * Every simulated sighting and the proximity beacon share this UUID, so major and minor alone
     * tell the beacons apart.
     */
    static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    /**
     * Assigned at the start of run(); pass() dereferences it, so pass() can only be called after
     * that.
     */
    PhoneStandIn phone;

    /** Prints every callback of the service. */
    static class PrintingDelegate implements IndoorPositioningServiceDelegate {
        public void didLostConnectivity() { System.out.println("app: connectivity lost"); }
        public void didGainConnectivity() { System.out.println("app: connectivity gained"); }
        public void didLostBluetooth() { System.out.println("app: Bluetooth lost"); }
        public void didGainBluetooth() { System.out.println("app: Bluetooth gained"); }
        public void didLostLocation() { System.out.println("app: no location"); }
        public void didEnterGeofence(Geofence geofence) {
            System.out.println("app: entered geofence " + geofence.getID() + " \"" + geofence.getTitle() + "\"");
        }
        public void didReceiveLocation(IndoorLocation location) {
            System.out.printf("app: location %s at (%.2f, %.2f)%n", location.locationId, location.position.x, location.position.y);
        }
        /**
         * Adding 0.0 turns a negative zero into positive zero, so a heading of -0.0 prints as 0.0.
         */
        public void didReceiveHeading(double azimuth) { System.out.printf("app: heading %.1f degrees%n", azimuth + 0.0); }
        public void failedWithProviderVerificationError() { System.out.println("app: providers could not be verified"); }
    }

    /** Lets the service make one pass (about 2 s), running what it posts to the main thread. */
    void pass() throws InterruptedException {
        // Twenty-one steps of 100 ms give about 2.1 s, a little more than one pass. Idling after
        // each step lets callbacks posted to the main thread run as they arrive.
        for (int i = 0; i < 21; i++) {
            Thread.sleep(100);
            phone.idle();
        }
    }

    /**
     * The first argument becomes the location id of the IndoorLocation, as a BigInteger.
     */
    static IndoorLocation at(long floor, double x, double y) {
        return new IndoorLocation(BigInteger.valueOf(floor), new Position2D(x, y));
    }

    @Test
    public void run() throws Exception {
        // The endpoint and the port given to the service below are read back from this server
        // rather than fixed in the test.
        ApiServerStub server = new ApiServerStub(0, new File("stubs"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        phone = new PhoneStandIn(app);

        // One config is shared by all three providers, so they all call the same stub endpoint
        // with the same key.
        VFApiConfig config = new VFApiConfig(new URL(server.getEndpoint()), "example-key", 1);
        IndoorPositioningService service = new IndoorPositioningService(app, new VFApiBeaconLocationProvider(config),
                new VFApiGeofenceProvider(config), new VFApiMapProvider(config), null);
        PrintingDelegate delegate = new PrintingDelegate();
        // The service holds the delegate only weakly; the local variable delegate keeps it
        // reachable for all of run(), otherwise garbage collection could clear the reference and
        // silence the callbacks.
        service.delegate = new WeakReference<IndoorPositioningServiceDelegate>(delegate);
        // Points the service's reach host and port at the local stub.
        service.reachHost = "127.0.0.1";
        service.reachPort = server.getPort();
        service.setTrack(true);
        service.start();
        phone.enterRegion();

        System.out.println("phone: on floor 1, near the beacon at (0, 0), facing east");
        for (int i = 0; i < 3; i++) {
            // Each iteration queues three sightings and delivers them in one scan, followed by one
            // compass reading and one pass. Minor 33581 has the strongest signal (-60).
            phone.see(UUID, 34269, 33581, -60).see(UUID, 34269, 33582, -75).see(UUID, 34269, 33583, -78).scan();
            phone.compass(new float[]{0f, 0f, 9.81f}, new float[]{-20f, 0f, -40f});
            pass();
        }
        System.out.println("phone: on floor 2, near the beacon at (10, 10), facing north");
        for (int i = 0; i < 3; i++) {
            // On the second floor the strongest sighting is minor 3 at -58, so the leading beacon
            // changes from the first batch.
            phone.see(UUID, 34270, 3, -58).see(UUID, 34270, 2, -72).see(UUID, 34270, 1, -80).scan();
            phone.compass(new float[]{0f, 0f, 9.81f}, new float[]{0f, 20f, -40f});
            pass();
        }

        for (Map<String, Object> map : service.getMapList()) {
            System.out.println("app: map " + map.get("id") + " " + map.get("name"));
        }
        // The boolean chooses elevator (true) or stairs (false), as the printed messages label the
        // three calls. Each result maps a Long key to a Route.
        Map<Long, Route> routes = service.findRouteFrom(at(2, 0, 0), at(2, 10, 10), true);
        System.out.println("app: route on floor 1 from (0, 0) to (10, 10): " + routes);
        routes = service.findRouteFrom(at(2, 0, 0), at(3, 0, 10), true);
        System.out.println("app: route from floor 1 (0, 0) to floor 2 (0, 10) by elevator: " + routes);
        routes = service.findRouteFrom(at(2, 0, 0), at(3, 0, 10), false);
        System.out.println("app: the same route by stairs: " + routes);
        service.stop();

        // The manager is obtained through getInstance() rather than constructed.
        VFProximityManager proximity = VFProximityManager.getInstance();
        proximity.addBeacon(new VFProximityBeacon(UUID, 34269, 33581));
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // variable cannot be reassigned.
        final boolean[] answered = {false};
        proximity.setProximityListener(new VFProximityManager.VFProximityListener() {
            public void onStarted() {
                System.out.println("app: proximity manager started");
                answered[0] = true;
            }
            public void onNotStarted(String reason) {
                System.out.println("app: proximity manager not started: " + reason);
                answered[0] = true;
            }
            public void onBeaconUpdate(VFProximityBeacon beacon, int proximityClass) {
                System.out.println("app: beacon " + beacon.key + " proximity " + proximityClass);
            }
        });
        proximity.start(server.getEndpoint(), "example-key", 1L, app);
        // Waits at most 100 steps of 100 ms, about 10 s, and stops early once either start
        // callback sets the flag. Idling lets any callback posted to the main thread run.
        for (int i = 0; i < 100 && !answered[0]; i++) {
            Thread.sleep(100);
            phone.idle();
        }
        // The proximity manager is stopped before the server it was started against.
        proximity.stop();
        server.stop();
    }
}
