package com.galrodor.lbs.indoorpositioning.sdk.beacon;

import com.galrodor.lbs.indoorpositioning.sdk.common.Geofence;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorLocation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The beacon geofence calculator class. Handles tracking beacon measurements and calculating geofence entries and returns
 * all the geofences the device entered.
 */
public class BeaconGeofenceCalculator {
    private final BeaconGeofenceProvider geofenceProvider;
    private final BeaconLocationProvider locationProvider;
    private boolean tracking;
    private double timeoutMillis;
    private BigInteger currentLocationId;
    private Map<BigInteger, Integer> geofenceStates;
    
    private double lastMeasurementTime;
    private Map<BigInteger, Double> beaconLastSeen;
    
    /**
     * The constructor of the class.
     * @param geofenceProvider the geofence provider class
     * @param beaconLocationProvider the beacon location provider class
     */
    public BeaconGeofenceCalculator(BeaconGeofenceProvider geofenceProvider, BeaconLocationProvider beaconLocationProvider) {
        this.geofenceProvider = geofenceProvider;
        this.locationProvider = beaconLocationProvider;
        this.tracking = false;
        // -1 marks "no current location". It matches no geofence unless a geofence's location id
        // is itself -1.
        this.currentLocationId = BigInteger.valueOf(-1L);
        this.beaconLastSeen = new HashMap<BigInteger, Double>();
        this.geofenceStates = new HashMap<BigInteger, Integer>();
        // 2 * 60 * 1000 = 120000 ms. Beacons and the current location expire after two minutes
        // without a reading.
        this.timeoutMillis = 2 * 60 * 1000d;
        this.lastMeasurementTime = 0;
    }
    
    /**
     * Adds a beacon RSSI measurement. Must to be called repeatedly so entry calculations can be done.
     * @param uuid the UUID of the beacon
     * @param major the major value of the beacon
     * @param minor the minor value of the beacon
     * @param rssi the RSSI measurement
     */
    public synchronized void addBeaconMeasurement(String uuid, Integer major, Integer minor, Integer rssi) {
        // Readings from beacons the provider has no location for are dropped entirely and never
        // enter beaconLastSeen.
        if (locationProvider == null) return;
        IndoorLocation location = locationProvider.getBeaconLocation(uuid, major, minor);
        if (location == null) return;
        this.currentLocationId = location.locationId;
        this.lastMeasurementTime = System.currentTimeMillis();
        BigInteger beaconId = locationProvider.getBeaconId(uuid, major, minor);
        // Repeated sightings of the same beacon id only refresh its timestamp.
        beaconLastSeen.put(beaconId, this.lastMeasurementTime);
    }
    
    /**
     * Calculates and returns all the geofence entries. The previous inside state of each geofence is kept per instance,
     * so you must use the same instance of this class the whole app life cycle, otherwise entry calculation cannot be done
     * accurately.
     * @return a list of intersecting geofences
     */
    public synchronized List<Geofence> calculateGeofenceEntryEvents() {
        // Returns null, not an empty list, when either provider is missing.
        if (geofenceProvider == null || locationProvider == null) return null;
        double timeNow = System.currentTimeMillis();
        Iterator<Map.Entry<BigInteger, Double>> seenIterator = beaconLastSeen.entrySet().iterator();
        while (seenIterator.hasNext()) {
            Map.Entry<BigInteger, Double> lastSeen = seenIterator.next();
            // Stale beacons are pruned before any membership check, through the iterator so the
            // map can be modified while looping.
            if (lastSeen.getValue() < timeNow - timeoutMillis) {
                seenIterator.remove();
            }
        }
        // With no measurement inside the timeout, the device is treated as being at no location.
        if (this.lastMeasurementTime < timeNow - timeoutMillis) {
            this.currentLocationId = BigInteger.valueOf(-1L);
        }
        List<Geofence> insideGeofences = new ArrayList<Geofence>();
        // The provider must not return null here.
        List<Geofence> geofenceList = this.geofenceProvider.getBeaconGeofenceList();
        for (Geofence geofence : geofenceList) {
            int inside = 0;
            // Unavailable geofences count as outside. Their state is stored as 0, so becoming
            // available while inside reports an entry.
            if (geofence.isAvailable()) {
                BigInteger locationID = geofence.getLocationID();
                List<BigInteger> wlanIDs = geofence.getWlanIDs();
                // A set location id takes precedence. The wlanIDs list is consulted only when the
                // location id is null.
                if (locationID != null) {
                    if (currentLocationId.compareTo(locationID) == 0) {
                        inside = 1;
                    }
                } else if (wlanIDs != null) {
                    for (BigInteger wlanID : wlanIDs) {
                        for (BigInteger seen : beaconLastSeen.keySet()) {
                            if (wlanID.compareTo(seen) == 0) {
                                inside = 1;
                            }
                        }
                    }
                }
            }
            BigInteger id = geofence.getID();
            // An entry is reported only on an outside-to-inside change, or the first time a
            // geofence is seen inside. Staying inside reports nothing more.
            if (geofenceStates.containsKey(id)) {
                int wasInside = geofenceStates.get(id);
                if (wasInside == 0 && inside == 1) {
                    insideGeofences.add(geofence);
                }
            } else if (inside == 1) {
                insideGeofences.add(geofence);
            }
            this.geofenceStates.put(id, inside);
        }
        // Only newly entered geofences are saved, once per entry.
        if (tracking) {
            for (Geofence geofence : insideGeofences) {
                this.geofenceProvider.saveGeofenceEvent(geofence);
            }
        }
        return insideGeofences;
    }

    /**
     * Sets if the entries are tracked. If set to tracking, the geofence provider class saveGeofenceEvent() method will be
     * called when a geofence was entered. You do not need to track the entries yourself using this method.
     * @param tracking the tracking switch
     */
    public void setTrack(boolean tracking) {
        this.tracking = tracking;
    }

}
