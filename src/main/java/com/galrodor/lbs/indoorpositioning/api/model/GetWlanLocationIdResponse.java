package com.galrodor.lbs.indoorpositioning.api.model;

import java.util.List;

/**
 * The ids of the locations that hold the asked beacon.
 */
public class GetWlanLocationIdResponse {
    private List<Long> locationIds;

    public List<Long> getLocationIds() {
        return locationIds;
    }
}
