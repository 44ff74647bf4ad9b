/*
 * Gson fills locations from the "locations" key, null when absent; each entry nests its children.
 */
package com.galrodor.lbs.indoorpositioning.api.model;

import java.util.List;

/**
 * The location tree.
 */
public class GetLocationListResponse {
    private List<LocationInfo> locations;

    public List<LocationInfo> getLocations() {
        return locations;
    }
}
