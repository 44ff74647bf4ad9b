package com.galrodor.lbs.indoorpositioning;

import com.galrodor.lbs.indoorpositioning.algorithm.geom.Point2D;

import java.io.Serializable;
import java.util.List;

/**
 * One detected access point or beacon, as consumed by the positioning algorithms. The
 * getRSSIHistory list is iterated directly by averagedRSSI and by the energy-based search.
 * getLocation is dereferenced with isValid() without a null check. Implementations should
 * therefore return a list and a location. The proximity codes 0 to 3 are what calculateProximity
 * returns. setDistance, setQuality and setProximity are written back by EnergyBasedAlgorithm for
 * every access point it used.
 */
public interface Wlan extends Serializable {

    /** WLAN network Interface Type: WiFi; */
    public static final int WLAN_WIFI       = 0;

    /** WLAN network Interface Type: Beacon (Bluetooth 4.0 (BLE)); */
    public static final int WLAN_BLE   = 1;

    /** Proximity level: Immediate distance */
    public static final int PROXIMITY_IMMEDIATE = 1;

    /** Proximity level: Near distance, but more than immediate */
    public static final int PROXIMITY_NEAR = 2;

    /** Proximity level: Far distance (far from immediate distance) */
    public static final int PROXIMITY_FAR = 3;

    /** Proximity level: Unknown proximity */
    public static final int PROXIMITY_UNKNOWN = 0;

    /**
     * Access Point unique id
     *
     * @return the unique identifier of the access point
     */
    public String getUniqueID();

    /**
     * Returns the Wlan network interface type
     * @return integer identifying the wlan type (WLAN_WIFI or WLAN_BLE)
     */
    public int getType();

    /**
     * Returns the RSSI history
     *
     * @return RSSI history
     */
    public List<Double> getRSSIHistory();

    /**
     * Returns transmission power.
     * @return the transmission power value of the link
     */
    public double getTxPower();

    /**
     * Returns the frequency of the channel on which the network signal is transmitted
     * @return the frequency of the channel
     */
    public int getFrequency();

    /**
     * Returns the fixed location of the access point, that is supposed to be known a priori,
     * in a local cartesian 2D coordinate system relative to a certain floor
     *
     * @return the a-priori location of the access point
     */
    public Point2D getLocation();

    /**
     * Sets the estimated distance to the access point
     * @param distance estimated distance
     */
    public void setDistance(double distance);

    /**
     * Returns the estimated distance
     * @return distance
     */
    public double getDistance();

    /**
     * Sets the quality of the access point
     * @param quality quality value
     */
    public void setQuality(double quality);

    /**
     * Returns the quality of the link
     * @return the quality of the link quality
     */
    public double getQuality();

    /**
     * Sets the proximity specifier of the scanned wlan
     * @param proximity proximity level
     */
    public void setProximity(int proximity);

    /**
     * Returns the proximity specifier of the scanned wlan
     * @return proximity level
     */
    public int getProximity();
}
