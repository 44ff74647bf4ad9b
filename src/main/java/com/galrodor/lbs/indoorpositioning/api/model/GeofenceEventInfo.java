/*
 * Gson serializes both fields by name inside RegisterGeofenceEventsRequest, so renaming either
 * changes the JSON sent.
 */
package com.galrodor.lbs.indoorpositioning.api.model;

/**
 * An entry into a geofence.
 */
public class GeofenceEventInfo {
    private long eventDate;
    private long geofenceID;

    public void setEventDate(long eventDate) {
        this.eventDate = eventDate;
    }

    public void setGeofenceID(long geofenceID) {
        this.geofenceID = geofenceID;
    }
}
