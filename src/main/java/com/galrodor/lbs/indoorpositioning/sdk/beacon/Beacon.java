package com.galrodor.lbs.indoorpositioning.sdk.beacon;

import com.galrodor.lbs.indoorpositioning.Wlan;
import com.galrodor.lbs.indoorpositioning.algorithm.RSSIFilter;
import com.galrodor.lbs.indoorpositioning.algorithm.geom.Point2D;
import com.galrodor.lbs.indoorpositioning.algorithm.signal.statistics.StatisticsUtils;
import com.galrodor.lbs.indoorpositioning.api.model.WlanInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a beacon in the measurement.
 */
public class Beacon implements Wlan {

    private static final long serialVersionUID = 7733342577397772185L;

    /** Number of measured RSSI values to keep in history. */
    public static final int BEACON_RSSI_HISTORY_SIZE = 5;

    private String uniqueId;
    private double txPower;
    private Point2D location;
    private BigInteger locationId;
    /**
     * Rebuilt from scratch on every measurement. It holds only the values selected by the flags
     * passed to addRssiMeasurement.
     */
    List<Double> rssiHistory;
    private double lastUpdate;
    WlanInfo wlanInfo;

    private double feedbackRssi;
    private double feedbackFilterRssi;
    
    public double getFeedbackRssi() {
        return feedbackRssi;
    }

    /**
     * Returns the feedback filtered RSSI
     * 
     * @return the filtered RSSI
     */
    public double getFeedBackFilterRssi() {
        return feedbackFilterRssi;
    }

    RSSIFilter rssiFilter = new RSSIFilter();

    /**
     * Last BEACON_RSSI_HISTORY_SIZE raw readings, oldest first.
     */
    List<Double> rssiWindow;      

    /**
     * Constructor with unique ID, txPower and location.
     * 
     * @param bid
     *            unique id associated with the beacon
     * @param tx
     *            reference tx power in dBm
     * @param lx
     *            the beacon location x coordinate
     * @param ly
     *            the beacon location y coordinate
     * @param lid
     *            the beacon location id
     */
    public Beacon(String bid, double tx, double lx, double ly, BigInteger lid, String uuid, Integer major, Integer minor, BigInteger wid) {
        this.uniqueId = bid;
        this.txPower = tx;
        this.location = new Point2D(lx, ly);
        this.locationId = lid;

        this.rssiHistory = new ArrayList<Double>();
        this.lastUpdate = System.currentTimeMillis();
        this.rssiWindow = new ArrayList<Double>();


        wlanInfo = new WlanInfo();
        // wid must not be null. Only its low 64 bits are kept as the WlanInfo id.
        wlanInfo.setId(wid.longValue());
        wlanInfo.setMajor(major);
        wlanInfo.setMinor(minor);
        wlanInfo.setTxPower(tx);
        wlanInfo.setUuid(uuid);
        wlanInfo.setType(WLAN_BLE);
    }

    public WlanInfo getWlanInfo() {
        return wlanInfo;
    }

    /**
     * Returns the unique ID of the beacon
     * @return String
     */
    public String getUuid(){
        // Returns the unique id given as bid, not the uuid stored in wlanInfo.
        return uniqueId;
    }
    
    /**
     * Returns the time of the last RSSI reading
     */
    public double getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Returns 0.0 for an empty list instead of dividing by zero.
     */
    private double average(List<Double> list) {
        return StatisticsUtils.mean(list);
    }

    /**
     * Adds a new RSSI measurement for this beacon.
     * 
     * @param rssi
     *            measured RSSI value
     */
    public void addRssiMeasurement(double rssi, boolean useRssi, boolean useFilter, boolean useSlideWindow, boolean useAverage) {
        this.lastUpdate = System.currentTimeMillis();

        // The filter is fed on every call, whatever useFilter is, so its state tracks every
        // reading.
        double filteredRssi = rssiFilter.correct(rssi);

        feedbackFilterRssi = filteredRssi;
        feedbackRssi = rssi;

        // Maintain sliding window
        rssiWindow.add(rssi);
        // Keeps at most 5 entries: the sixth reading evicts the oldest.
        if (rssiWindow.size() > BEACON_RSSI_HISTORY_SIZE) {
            rssiWindow.remove(0);
        }
        
        //Clear History
        rssiHistory.clear();

        //Load parameters
        if(useRssi)
            rssiHistory.add(rssi);
        
        if(useFilter)
            rssiHistory.add(filteredRssi);


        if(useSlideWindow)
            rssiHistory.addAll(rssiWindow);

        if(useAverage)
            rssiHistory.add(average(rssiWindow));
        
    }

    public BigInteger getLocationId() {
        return locationId;
    }

    /**
     * Always returns null.
     */
    public Object getMeasurementInfo(double calculatedx, double calculatedy, BigInteger gmtm){

        return null;

    }

    @Override
    public String getUniqueID() {
        return uniqueId;
    }

    @Override
    public int getType() {
        return WLAN_BLE;
    }

    @Override
    public List<Double> getRSSIHistory() {
        return rssiHistory;
    }

    @Override
    public double getTxPower() {
        return txPower;
    }

    @Override
    public int getFrequency() {
        return 0;
    }

    @Override
    public Point2D getLocation() {
        return location;
    }
    
    private double distance;
    
    @Override
    public void setDistance(double distance) {
        this.distance = distance;
    }
    
    @Override
    public double getDistance() {
        return this.distance;
    }
    
    private double quality;
    
    @Override
    public void setQuality(double quality) {
        this.quality = quality;
    }
    
    @Override
    public double getQuality() {
        return this.quality;
    }
    
    private int proximity;
    
    @Override
    public void setProximity(int proximity) {
        this.proximity = proximity;
    }
    
    @Override
    public int getProximity() {
        return this.proximity;
    }
}
