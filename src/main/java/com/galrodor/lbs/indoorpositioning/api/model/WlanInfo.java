/*
 * Used in both directions: Gson fills it inside WlanLocationInfo answers, and callers set it for
 * WlanMeasurmentInfo requests. major, minor and txPower are boxed, so an absent JSON value reads
 * as null, and code that unboxes them must check first.
 */
package com.galrodor.lbs.indoorpositioning.api.model;

/**
 * One beacon as the server knows it.
 */
public class WlanInfo {
    private long id;
    private String uuid;
    private Integer major;
    private Integer minor;
    private Double txPower;
    /**
     * type has a setter but no getter.
     */
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public Integer getMinor() {
        return minor;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public Double getTxPower() {
        return txPower;
    }

    public void setTxPower(Double txPower) {
        this.txPower = txPower;
    }

    public void setType(int type) {
        this.type = type;
    }
}
