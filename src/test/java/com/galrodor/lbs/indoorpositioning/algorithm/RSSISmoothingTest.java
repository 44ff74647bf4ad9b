/*
 * Checks the RSSI smoothing pieces: what RSSIFilter returns for a stream of readings, the
 * arithmetic of RSSIStatistics over a zero-filled window of five slots, and which smoothed values
 * a Beacon appends to its history for each combination of its four measurement flags. Every
 * expected number below follows from that window arithmetic.
 */
package com.galrodor.lbs.indoorpositioning.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrodor.lbs.indoorpositioning.sdk.beacon.Beacon;

import org.junit.Test;

import java.math.BigInteger;
import java.util.Arrays;

public class RSSISmoothingTest {

    @Test
    public void filterGivesTheWindowMeanUntilItsKalmanEstimateTakesOver() {
        RSSIFilter filter = new RSSIFilter();
        // With five window slots that start at zero, the first reading is averaged with four
        // zeros, so -60 / 5 = -12. The second gives (-60 - 70) / 5 = -26.
        assertEquals(-12, filter.correct(-60), 1e-9);
        assertEquals(-26, filter.correct(-70), 1e-9);
        for (int i = 0; i < 8; i++) {
            filter.correct(-60);
        }
        // The eight -60 readings push the earlier values out, so all five slots now hold -60.
        assertEquals(-60, filter.getStatistics().mean(), 1e-9);
        // the eleventh reading: the estimate moves less than the window mean (-64) would
        double estimate = filter.correct(-80);
        assertTrue(estimate < -60 && estimate > -64);
        assertEquals(estimate, filter.getEstimatedValue(), 0);
    }

    @Test
    public void statisticsOverTheSlidingWindow() {
        RSSIStatistics statistics = new RSSIStatistics(5, 10);
        statistics.sample(-60.0);
        statistics.sample(-70.0);
        // Two samples among five zero slots give a mean of -26. The squared deviations 1156 + 1936
        // + 3 × 676 = 5120, divided by five slots, give 1024.
        assertEquals(-26, statistics.mean(), 1e-9);
        assertEquals(1024, statistics.variance(), 1e-6);
        for (int rssi = -80; rssi >= -110; rssi -= 10) {
            statistics.sample(rssi);
        }
        // noSamples counts all six samples, while mean and variance use only the last five: the
        // mean is -90, and the variance is (400 + 100 + 0 + 100 + 400) / 5 = 200.
        assertEquals(6, statistics.noSamples());
        assertEquals(-90, statistics.mean(), 1e-9);
        assertEquals(200, statistics.variance(), 1e-6);
        assertEquals(Math.sqrt(200), statistics.sigma(), 1e-6);
        // Asking for moment 10 must raise IllegalArgumentException; if the call returns instead,
        // the next line fails the test.
        try {
            statistics.moment(10);
            throw new AssertionError("moment 10 is out of range");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void beaconKeepsTheHistoryThatItsFlagsSelect() {
        Beacon raw = beacon(), filtered = beacon(), window = beacon(), average = beacon(), all = beacon();
        for (int rssi = -60; rssi >= -110; rssi -= 10) {
            // The flags are, in order, raw, filtered, window and average, and each Beacon receives
            // the six readings from -60 to -110.
            raw.addRssiMeasurement(rssi, true, false, false, false);
            filtered.addRssiMeasurement(rssi, false, true, false, false);
            window.addRssiMeasurement(rssi, false, false, true, false);
            average.addRssiMeasurement(rssi, false, false, false, true);
            all.addRssiMeasurement(rssi, true, true, true, true);
        }
        // Only the last raw reading is kept, while the window keeps the last five readings. The
        // average is their mean: (-70 - 80 - 90 - 100 - 110) / 5 = -90. With all flags set, the
        // entries follow the flag order.
        assertEquals(Arrays.asList(-110.0), raw.getRSSIHistory());
        assertEquals(Arrays.asList(filtered.getFeedBackFilterRssi()), filtered.getRSSIHistory());
        assertEquals(Arrays.asList(-70.0, -80.0, -90.0, -100.0, -110.0), window.getRSSIHistory());
        assertEquals(Arrays.asList(-90.0), average.getRSSIHistory());
        assertEquals(Arrays.asList(-110.0, all.getFeedBackFilterRssi(), -70.0, -80.0, -90.0, -100.0, -110.0, -90.0), all.getRSSIHistory());
    }

    /**
     * Every test Beacon is built from the same constructor values, so only the flags differ
     * between them.
     */
    static Beacon beacon() {
        return new Beacon("a", -59, 0, 0, BigInteger.ONE, "U", 1, 1, BigInteger.ONE);
    }
}
