package com.galrodor.lbs.indoorpositioning.api.model;

/**
 * A key and value of a geofence, e.g. LOCATION_ID or WLAN_ID.
 */
public class GeofenceAttributeInfo {
    private String attributeKey;
    private String attributeValue;

    public String getAttributeKey() {
        return attributeKey;
    }

    public String getAttributeValue() {
        return attributeValue;
    }
}
