/*
 * Gson parses this from the getWlanLocations answer; wlanLocations stays null when its key is
 * missing.
 */
package com.galrodor.lbs.indoorpositioning.api.model;

import java.util.List;

/**
 * The beacons of one location.
 */
public class GetWlanLocationsResponse {
    private List<WlanLocationInfo> wlanLocations;

    public List<WlanLocationInfo> getWlanLocations() {
        return wlanLocations;
    }
}
