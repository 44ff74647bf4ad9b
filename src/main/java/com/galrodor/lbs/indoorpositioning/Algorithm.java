package com.galrodor.lbs.indoorpositioning;

import com.galrodor.lbs.indoorpositioning.algorithm.geom.Point2D;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * @file "Algorithm.java"
 *
 * Interface for IndoorPositioning Algorithm implementations.
 */

public interface Algorithm extends Serializable {

    /**
     * Perform Indoor Positioning with the provided list of Wlan scanning results
     * @param detectedWlans contains all WLan network list
     * @param usedWlans will be fill with the used WLANs
     * @return the computed two-dimensional point in the a-priori coordinate system
     */
    public Point2D performPositioning(Collection<Wlan> detectedWlans, Map<String, Wlan> usedWlans);

    /**
    * Compute distances from the wlans detected
     * @param detectedWlans list of wlan networks
     * @return computed distances for each given access point
     */
    public Map<String, Double> computeDistances(List<Wlan> detectedWlans);

    /**
     * Calculate the mean of the RSSI history
     * @param wlan wlan object
     * @return RSSI mean value
     */
    public double averagedRSSI(Wlan wlan);

    /**
     * Calculate average distance to the given wlan
     * @param wlan wlan object
     * @return average distance value
     */
    public double averagedDistance(Wlan wlan);

    /**
     * Calculate proximity of the given wlan based on the given transmission
     * power and calculated mean rssi
     *
     * @param rssi received signal strength index
     * @param txPower transmission power
     * @return 0 : unknown | 1 : immediate | 2 : near | 3 : far
     */
    public int calculateProximity(double rssi, double txPower);

    /**
     * Calculated proximity for the given wlan network
     * @param wlan wlan object
     * @return 0 : unknown | 1 : immediate | 2 : near | 3 : far
     */
    public int calculateAveragedProximity(Wlan wlan);
}
