/*
 * Gson fills this class from the getGeofenceList answer, matching JSON keys to field names. It has
 * only getters, so its values come solely from parsing. A key missing from the answer leaves the
 * field at its Java default: 0 for id and status, null for the strings and lists.
 */
package com.galrodor.lbs.indoorpositioning.api.model;

import java.util.List;

/**
 * A geofence as the server lists it. Dates are epoch milliseconds as text, or null.
 */
public class GeofenceInfo {
    private long id;
    private String name;
    private int status;
    private String startDate;
    private String stopDate;
    private String startTime;
    private String stopTime;
    private String cronDayOfMonth;
    private String cronDayOfWeek;
    private String cronMonth;
    /**
     * Null, not empty, when the answer has no attributes key, so callers must check before
     * iterating; data behaves the same way.
     */
    private List<GeofenceAttributeInfo> attributes;
    private List<GeofenceDataInfo> data;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getCronDayOfMonth() {
        return cronDayOfMonth;
    }

    public String getCronDayOfWeek() {
        return cronDayOfWeek;
    }

    public String getCronMonth() {
        return cronMonth;
    }

    public List<GeofenceAttributeInfo> getAttributes() {
        return attributes;
    }

    public List<GeofenceDataInfo> getData() {
        return data;
    }
}
