/*
 * Checks EnergyBasedAlgorithm through the Algorithm interface, using beacons built by beacon().
 * Each beacon gets -59, the same value the tests pass to calculateProximity and
 * dBmToBeaconDistance as their second argument.
 */
package com.galrodor.lbs.indoorpositioning.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrodor.lbs.indoorpositioning.Algorithm;
import com.galrodor.lbs.indoorpositioning.Wlan;
import com.galrodor.lbs.indoorpositioning.algorithm.geom.Point2D;
import com.galrodor.lbs.indoorpositioning.algorithm.signal.Converter;
import com.galrodor.lbs.indoorpositioning.sdk.beacon.Beacon;

import org.junit.Test;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnergyBasedAlgorithmTest {
    Algorithm algorithm = EnergyBasedAlgorithm.getInstance();

    /**
     * Adds the readings in the given order; a NaN x marks a beacon without a location, and passing
     * no readings leaves the history empty.
     */
    static Beacon beacon(String id, double x, double y, double... readings) {
        Beacon beacon = new Beacon(id, -59, x, y, BigInteger.ONE, "U", 1, 1, BigInteger.ONE);
        for (double rssi : readings) {
            beacon.addRssiMeasurement(rssi, false, false, true, false);
        }
        return beacon;
    }

    @Test
    public void positionsNearerTheStrongestBeaconAndRefreshesTheUsedOnes() {
        // The three beacons form a triangle with legs of 10. The estimate must fall inside it and
        // lie nearest the strongest beacon, whose readings -60 and -62 beat the -75 of the other
        // two.
        Beacon strong = beacon("a", 0, 0, -60, -62);
        Beacon east = beacon("b", 10, 0, -75);
        Beacon north = beacon("c", 0, 10, -75);
        Map<String, Wlan> used = new HashMap<String, Wlan>();
        Point2D position = algorithm.performPositioning(Arrays.<Wlan>asList(strong, east, north), used);

        double x = position.getXLocation(), y = position.getYLocation();
        assertTrue(x >= 0 && y >= 0 && x + y <= 10);
        assertTrue(position.distanceTo(0, 0) < position.distanceTo(10, 0));
        assertTrue(position.distanceTo(0, 0) < position.distanceTo(0, 10));
        assertEquals(3, used.size());
        // After positioning, the strong beacon's distance equals the distance from the estimate to
        // it, and its quality is that distance over 16, e.g. 2 m gives 0.125.
        assertEquals(position.distanceTo(0, 0), strong.getDistance(), 1e-9);
        assertEquals(position.distanceTo(0, 0) / 16, strong.getQuality(), 1e-9);
        // The strong beacon averages -61, giving near; a single -75 gives far, matching the bands
        // in proximityBands.
        assertEquals(Wlan.PROXIMITY_NEAR, strong.getProximity());
        assertEquals(Wlan.PROXIMITY_FAR, east.getProximity());
    }

    @Test
    public void aPrioriLocationIsTheCentroidOfTheBeaconsWithALocation() {
        Map<String, Wlan> used = new HashMap<String, Wlan>();
        // The cast reaches computeAprioriLocation on AbstractAlgorithm. The null entry and the NaN
        // beacon are skipped, so the centroid of (0,0), (6,0) and (0,3) is (2,1).
        Point2D centroid = ((AbstractAlgorithm) algorithm).computeAprioriLocation(Arrays.<Wlan>asList(
                beacon("a", 0, 0), null, beacon("b", 6, 0), beacon("c", 0, 3), beacon("d", Double.NaN, 1)), used);
        assertEquals(Point2D.create(2, 1), centroid);
        // The TreeSet sorts the keys, so the comparison does not depend on HashMap order.
        assertEquals("[a, b, c]", new java.util.TreeSet<String>(used.keySet()).toString());
    }

    @Test
    public void noBeaconWithALocationGivesAnUnknownPosition() {
        Map<String, Wlan> used = new HashMap<String, Wlan>();
        // With its only beacon lacking a location, the result is invalid and used stays empty.
        assertTrue(!algorithm.performPositioning(Arrays.<Wlan>asList(beacon("d", Double.NaN, 1, -60)), used).isValid());
        assertTrue(used.isEmpty());
    }

    @Test
    public void proximityBands() {
        // A reading of 0 gives unknown. Against -59, -50 is immediate, -59 and -70 are near, and
        // -75 is far. The average of -60 and -80 is -70, hence near, while a beacon without a
        // location is unknown even with readings.
        assertEquals(Wlan.PROXIMITY_UNKNOWN, algorithm.calculateProximity(0, -59));
        assertEquals(Wlan.PROXIMITY_IMMEDIATE, algorithm.calculateProximity(-50, -59));
        assertEquals(Wlan.PROXIMITY_NEAR, algorithm.calculateProximity(-59, -59));
        assertEquals(Wlan.PROXIMITY_NEAR, algorithm.calculateProximity(-70, -59));
        assertEquals(Wlan.PROXIMITY_FAR, algorithm.calculateProximity(-75, -59));
        assertEquals(Wlan.PROXIMITY_NEAR, algorithm.calculateAveragedProximity(beacon("a", 0, 0, -60, -80)));
        assertEquals(Wlan.PROXIMITY_UNKNOWN, algorithm.calculateAveragedProximity(beacon("a", Double.NaN, 0, -60)));
    }

    @Test
    public void averagesAndDistancesOverTheHistory() {
        Beacon beacon = beacon("a", 0, 0, -60, -80);
        assertEquals(-70, algorithm.averagedRSSI(beacon), 1e-9);
        // The expected distance averages the distance of each reading rather than converting the
        // averaged RSSI of -70.
        double expected = (Converter.dBmToBeaconDistance(-60, -59) + Converter.dBmToBeaconDistance(-80, -59)) / 2;
        assertEquals(expected, algorithm.averagedDistance(beacon), 1e-9);

        // The null entry and beacon b, which has no readings, get no entry; averagedDistance over
        // an empty history gives 0.0.
        Map<String, Double> distances = algorithm.computeDistances(Arrays.<Wlan>asList(beacon, beacon("b", 1, 1), null));
        assertEquals(1, distances.size());
        assertEquals(expected, distances.get("a"), 1e-9);
        assertEquals(0.0, algorithm.averagedDistance(beacon("b", 1, 1)), 0);
    }
}
