package com.galrodor.lbs.indoorpositioning.api.model;

/**
 * A data entry of a geofence, e.g. embedURL.
 */
public class GeofenceDataInfo {
    private String dataKey;
    private String dataValue;

    public String getdataKey() {
        return dataKey;
    }

    public String getdataValue() {
        return dataValue;
    }
}
