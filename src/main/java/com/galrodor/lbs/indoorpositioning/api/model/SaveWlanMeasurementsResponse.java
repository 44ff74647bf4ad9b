package com.galrodor.lbs.indoorpositioning.api.model;

/**
 * How many readings the server stored.
 */
public class SaveWlanMeasurementsResponse {
    private Integer inserted;

    public Integer getInserted() {
        return inserted;
    }
}
