package com.galrodor.lbs.indoorpositioning.api.model;

/**
 * A beacon and its position on the floor of its location.
 */
public class WlanLocationInfo {
    private double x;
    private double y;
    private WlanInfo wlanInfo;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public WlanInfo getWlanInfo() {
        return wlanInfo;
    }
}
