package com.galrodor.lbs.indoorpositioning.api.model;

import java.util.List;

/**
 * Geofence entries to store on the server.
 */
public class RegisterGeofenceEventsRequest {
    private List<GeofenceEventInfo> geofenceEventInfos;

    public void setGeofenceEventInfos(List<GeofenceEventInfo> geofenceEventInfos) {
        this.geofenceEventInfos = geofenceEventInfos;
    }
}
