/*
 * Sent as the POST body of getWlanLocationId. Gson leaves out null fields by default, so an unset
 * uuid, major or minor is omitted, while type is always sent (0 if unset).
 */
package com.galrodor.lbs.indoorpositioning.api.model;

/**
 * The beacon whose locations are asked for.
 */
public class WlanLocationIdRequest {
    private String uuid;
    private Integer major;
    private Integer minor;
    private int type;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public void setType(int type) {
        this.type = type;
    }
}
