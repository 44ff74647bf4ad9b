package com.galrodor.lbs.indoorpositioning.sdk.beacon;

import com.galrodor.lbs.indoorpositioning.sdk.common.Geofence;

import java.util.List;

/**
 * The Beacon Geofence provider class. Must be implemented properly for the beacon geofence tracking.
 */
public interface BeaconGeofenceProvider {
    /**
     * Verifies the data provider. There should be a check done to the database provider such as checkin if it is null.
     * @return true if database provider exists, false if not
     */
    public boolean verifyProvider();
    /**
     * Returns the list of geofences. An empty list with 0 size is preferable if there are no geofences available. Never ever null.
     * @return a list of geofence objects
     */
    public List<Geofence> getBeaconGeofenceList();
    /**
     * If track is set, the SDK will also call this method to save the geofence event.
     * @param geofence the entered geofence
     */
    public void saveGeofenceEvent(Geofence geofence);
}
