package com.galrodor.lbs.indoorpositioning.sdk.beacon;

import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorLocation;

import java.math.BigInteger;

/**
 * The BeaconLocationProvider class. Used for querying beacon location information.
 */
public interface BeaconLocationProvider {

    /**
     * This method should check the connection between client and the data source, such as querying to the database.
     * @return true if connection is ok, false not
     */
    public boolean verifyProvider();
    /**
     * Returns the IndoorLocation object which represents the found location of the beacon.
     * @param uuid the UUID of the beacon
     * @param major the major value of the beacon
     * @param minor the minor value of the beacon
     * @return the IndoorLocation object, containing the x and y positions and location id of the beacon. Must return the location of the
     * beacon.
     */
    public IndoorLocation getBeaconLocation(String uuid, Integer major, Integer minor);
    /**
     * Returns the beacon transmit power of the beacon in dBm.
     * @param uuid the UUID of the beacon
     * @param major the major value of the beacon
     * @param minor the minor value of the beacon
     * @return the tx power in dbm
     */
    public double getBeaconTxPower(String uuid, Integer major, Integer minor);
    /**
     * Returns the BigInteger of the beacon. Used for tracking.
     * @param uuid the UUID of the beacon
     * @param major the major value of the beacon
     * @param minor the minor value of the beacon
     * @return the BigInteger of the beacon
     */
    public BigInteger getBeaconId(String uuid, Integer major, Integer minor);
    /**
     * Sends a measurement track.
     * @param trackObject the measurement track object.
     */
    public void sendMeasurementTrack(Object trackObject);
}
