/*
 * Pins down the mappings in Converter from dBm to quality, weight, other power units and distance.
 * This includes the clamping at each range end, the values at the Friis band edges, and the -1
 * that each distance method returns for a 0 dBm reading.
 */
package com.galrodor.lbs.indoorpositioning.algorithm.signal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConverterTest {

    @Test
    public void qualityAndWeightsClampAtTheirRangeEnds() {
        assertEquals(0, Converter.dBmToQuality(-100), 0);
        // Quality rises linearly from 0 at -100 dBm to 100 at -50 dBm, so -75 sits midway at 50,
        // and values beyond either end clamp.
        assertEquals(50, Converter.dBmToQuality(-75), 1e-9);
        assertEquals(100, Converter.dBmToQuality(-50), 0);
        assertEquals(1, Converter.dBm2WeightCoefficient(-20), 0);
        // -47.5 lies midway between -20 and -75, which gives 0.5. At the low end the weight floors
        // at 1e-11 rather than reaching 0.
        assertEquals(0.5, Converter.dBm2WeightCoefficient(-47.5), 1e-9);
        assertEquals(1e-11, Converter.dBm2WeightCoefficient(-75), 0);
        assertEquals(0.5, Converter.dBm2WeightCoefficientBeacon(-60), 1e-9);
        assertEquals(1e-11, Converter.dBm2WeightCoefficientBeacon(-100), 0);
    }

    @Test
    public void unitConversions() {
        // dB and dBm differ by 30, and 0 dBm is 1 mW.
        assertEquals(-30, Converter.dBmTodB(0), 0);
        assertEquals(0, Converter.dBTodBm(-30), 0);
        assertEquals(1e-3, Converter.dBmToWatt(0), 1e-15);
        assertEquals(0, Converter.wattTodBm(1e-3), 1e-9);
        assertEquals(10, Converter.dBToWatt(10), 1e-9);
        assertEquals(10, Converter.wattTodB(10), 1e-9);
    }

    @Test
    public void friisDistanceBandsTakeTheEarlierBranchAtTheirEdges() {
        assertEquals(0.01, Converter.dBmToFriisDistance(-15, 2400), 0);
        assertEquals(0.1, Converter.dBmToFriisDistance(-18, 2400), 0);
        assertEquals(0.5, Converter.dBmToFriisDistance(-27, 2400), 0);
        assertEquals(1, Converter.dBmToFriisDistance(-32, 2400), 0);
        // Beyond the fixed bands, the Friis formula uses the magnitude of the reading: 27.55 -
        // 20·log10(2400) + 60, divided by 20, taken as a power of ten.
        assertEquals(Math.pow(10, (27.55 - 20 * Math.log10(2400) + 60) / 20), Converter.dBmToFriisDistance(-60, 2400), 1e-9);
    }

    @Test
    public void beaconAndWifiDistancesWithNoEstimateForNonNegativeReadings() {
        assertEquals(-1, Converter.dBmToBeaconDistance(0, -59), 0);
        // The reading enters the formula by its magnitude, 60, and the transmit power does not
        // appear in the expected value.
        assertEquals(0.00000000009676 * Math.pow(60, 5.679), Converter.dBmToBeaconDistance(-60, -59), 1e-12);
        assertEquals(-1, Converter.dBmToWiFiDistance(0, -40, 2400), 0);
        assertEquals(-1, Converter.dBmToRadiusNetworkBeaconDistance(0, 2400, -59), 0);
        // The reading over the transmit power, 50 / 59, is raised to the tenth power.
        assertEquals(Math.pow(50.0 / 59, 10), Converter.dBmToRadiusNetworkBeaconDistance(-50, 2400, -59), 1e-12);
        assertEquals(-1, Converter.dBmToEstimoteBeaconDistance(0, -59), 0);
        // ratio 1, and 59^3 ends in 9: factor 0.96 + 9/150
        assertEquals(1.02, Converter.dBmToEstimoteBeaconDistance(-59, -59), 1e-9);
    }
}
