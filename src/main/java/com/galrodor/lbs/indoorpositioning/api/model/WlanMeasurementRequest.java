/*
 * The POST body of saveWlanMeasurements; by Gson's default, a null list is left out of the JSON.
 */
package com.galrodor.lbs.indoorpositioning.api.model;

import java.util.List;

/**
 * Readings to store on the server.
 */
public class WlanMeasurementRequest {
    private List<WlanMeasurmentInfo> wlanMeasurements;

    public void setWlanMeasurements(List<WlanMeasurmentInfo> wlanMeasurements) {
        this.wlanMeasurements = wlanMeasurements;
    }
}
