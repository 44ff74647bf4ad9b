package com.galrodor.lbs.indoorpositioning.sdk.beacon;

/**
 * A delegate protocol to be notified about beacon range updates.
 */
public interface BeaconListeneningServiceDelegate {
    /**
     * Called approx. once a second to update the RSSI of a given beacon.
     * @param uuid the UUID of the beacon
     * @param major the major value of the beacon
     * @param minor the minor value of the beacon
     * @param rssi the RSSI reading
     */
    public void didRangeBeacon(String uuid, Integer major, Integer minor, Integer rssi);
}
