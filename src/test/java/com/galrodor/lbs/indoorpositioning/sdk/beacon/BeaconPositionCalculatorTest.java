/*
 * Checks how BeaconPositionCalculator chooses a floor and its candidate beacons from recent
 * measurements; beacon locations come from VFApiBeaconLocationProvider, served by a local
 * ApiServerStub. The floor belongs to the strongest beacon that both has a known location and was
 * heard within timeoutMillis. Every such beacon on that floor becomes a candidate, and beacons
 * without a location are not kept.
 */
package com.galrodor.lbs.indoorpositioning.sdk.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galrodor.lbs.indoorpositioning.providers.galrodor.VFApiBeaconLocationProvider;
import com.galrodor.lbs.indoorpositioning.providers.galrodor.VFApiConfig;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorLocation;
import com.galrodor.lbs.stubs.ApiServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class BeaconPositionCalculatorTest {
    static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    ApiServerStub server;
    BeaconPositionCalculator calculator;

    @Before
    public void setUp() throws Exception {
        server = new ApiServerStub(0, new File("stubs"));
        server.start();
        calculator = new BeaconPositionCalculator(new VFApiBeaconLocationProvider(new VFApiConfig(new URL(server.getEndpoint()), "key", 7)));
    }

    @Test
    public void takesEveryLiveBeaconOfTheStrongestLiveBeaconsFloor() throws Exception {
        // each lookup hands out its own location id object
        calculator = new BeaconPositionCalculator(new VFApiBeaconLocationProvider(new VFApiConfig(new URL(server.getEndpoint()), "key", 7)) {
            @Override
            public synchronized IndoorLocation getBeaconLocation(String uuid, Integer major, Integer minor) {
                IndoorLocation location = super.getBeaconLocation(uuid, major, minor);
                // Rebuilding the BigInteger from its text gives an equal value in a different
                // object. Both floor-3 beacons therefore count only if floors are compared by
                // value.
                return location == null ? null : new IndoorLocation(new BigInteger(location.locationId.toString()), location.position);
            }
        });
        calculator.addBeaconMeasurement(UUID, 34269, 33581, -50, true, false, false, false);
        // Shortening the timeout after the first reading and then sleeping 100 ms makes the -50
        // beacon on floor 2 stale, so the weaker floor-3 beacons decide the floor.
        calculator.timeoutMillis = 50;
        Thread.sleep(100);
        calculator.addBeaconMeasurement(UUID, 34270, 1, -60, true, false, false, false);
        calculator.addBeaconMeasurement(UUID, 34270, 2, -70, true, false, false, false);
        assertEquals(BigInteger.valueOf(3), calculator.calculateLocation().locationId);
        assertEquals(2, calculator.candidates.size());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void locatesOnTheStrongestBeaconsFloorUntilItsBeaconsTimeOut() throws Exception {
        calculator.addBeaconMeasurement(UUID, 34269, 33581, -80, true, false, false, false);
        calculator.addBeaconMeasurement(UUID, 34270, 1, -60, true, false, false, false);
        calculator.addBeaconMeasurement(UUID, 34270, 2, -70, true, false, false, false);
        calculator.addBeaconMeasurement(UUID, 1, 1, -50, true, false, false, false);
        // The fourth beacon, 1:1, has no location on the server and is not kept, even though its
        // reading is the strongest.
        assertEquals(3, calculator.beacons.size());
        assertEquals(BigInteger.valueOf(3), calculator.calculateLocation().locationId);
        // The two floor-3 beacons become candidates; the floor-2 beacon at -80 is left out.
        assertEquals(2, calculator.candidates.size());

        calculator.timeoutMillis = 50;
        Thread.sleep(100);
        // Once every beacon is older than timeoutMillis, no location is returned.
        assertNull(calculator.calculateLocation());
    }
}
