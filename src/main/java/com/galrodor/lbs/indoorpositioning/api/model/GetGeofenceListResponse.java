/*
 * Gson fills geofences from the "geofences" key; the field stays null when that key is absent.
 */
package com.galrodor.lbs.indoorpositioning.api.model;

import java.util.List;

/**
 * The server's geofences.
 */
public class GetGeofenceListResponse {
    private List<GeofenceInfo> geofences;

    public List<GeofenceInfo> getGeofences() {
        return geofences;
    }
}
