/*
 * Groups the readings of one beacon at one location; locationId is sent as 0 if never set.
 */
package com.galrodor.lbs.indoorpositioning.api.model;

import java.util.List;

/**
 * The readings of one beacon at one location.
 */
public class WlanMeasurmentInfo {
    private long locationId;
    private WlanInfo wlanInfo;
    private List<MeasurmentInfo> measurments;

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public void setWlanInfo(WlanInfo wlanInfo) {
        this.wlanInfo = wlanInfo;
    }

    public void setMeasurments(List<MeasurmentInfo> measurments) {
        this.measurments = measurments;
    }
}
