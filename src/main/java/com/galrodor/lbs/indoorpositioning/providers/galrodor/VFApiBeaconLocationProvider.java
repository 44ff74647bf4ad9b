/*
 * Resolves BLE beacon identifiers (uuid, major, minor) to indoor positions, tx powers and
 * server-side beacon ids through a remote API, and posts measurement tracks back to it. Four maps
 * share one composite key and are filled together and cleared together. On a miss,
 * getBeaconLocation asks the server for the beacon's location id, then loads every beacon of that
 * location in one call. The tx power and id lookups read their maps first and fall back to
 * getBeaconLocation to fill them. The public lookups are synchronized on the instance, so the maps
 * are guarded by one lock.
 */
package com.galrodor.lbs.indoorpositioning.providers.galrodor;

import android.util.Log;

import com.galrodor.lbs.indoorpositioning.Wlan;
import com.galrodor.lbs.indoorpositioning.api.api.ApiApi;
import com.galrodor.lbs.indoorpositioning.api.common.ApiException;
import com.galrodor.lbs.indoorpositioning.api.model.WlanLocationIdRequest;
import com.galrodor.lbs.indoorpositioning.api.model.WlanLocationInfo;
import com.galrodor.lbs.indoorpositioning.api.model.WlanMeasurementRequest;
import com.galrodor.lbs.indoorpositioning.sdk.beacon.BeaconLocationProvider;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorLocation;
import com.galrodor.lbs.indoorpositioning.sdk.common.Position2D;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VFApiBeaconLocationProvider implements BeaconLocationProvider {
    /**
     * Set from the constructor argument, which the constructor already dereferences; the null
     * checks in the lookups test this field.
     */
    VFApiConfigProvider configProvider = null;
    /**
     * The maps below use the key from buildKey, are written together in loadLocations and cleared
     * together in getBeaconLocation.
     */
    Map<String, IndoorLocation> locationCache;
    Map<String, Double> timestamps,txPowers;
    Map<String, BigInteger> beaconIds;

    /**
     * Nothing is evicted one by one: once the location map holds more than this many entries, the
     * whole cache is dropped on the next lookup.
     */
    int maxCacheSize = 5000;

    /**
     * Milliseconds, compared against each key's load time from System.currentTimeMillis.
     */
    double cacheTtl = 864000000; //10 days

    ApiApi api;

    public VFApiBeaconLocationProvider(VFApiConfigProvider cfg) {
        super();
        api = new ApiApi();
        configProvider = cfg;
        locationCache = new HashMap<String, IndoorLocation>();
        timestamps = new HashMap<String, Double>();
        txPowers = new HashMap<String, Double>();
        beaconIds = new HashMap<String, BigInteger>();
        // Base path and both headers are sent with every request made through this client.
        api.setBasePath(cfg.getEndpoint().toExternalForm());
        api.getInvoker().addDefaultHeader("X-API-KEY", cfg.getAPIKey());
        api.getInvoker().addDefaultHeader("X-CLIENT-ID", cfg.getClientId().toString());
    }

    /**
     * Example: ("abc", 1, 2) gives "abc:1:2"; a null major or minor becomes the text "null".
     */
    private String buildKey(String uuid, Integer major, Integer minor) {
        return uuid + ":" + String.valueOf(major) + ":" + String.valueOf(minor);
    }

    @Override
    public boolean verifyProvider() {
        // Always true; the server is not contacted here.
        return true;
    }


    /*
        Fetch the location of a specified beacon.
        If the provider does not find a certain beacon, it should return null, that's it.
     */
    @Override
    synchronized public IndoorLocation getBeaconLocation(String uuid, Integer major, Integer minor) {
        if (configProvider == null) {
            return null;
        }
        String key = buildKey(uuid, major, minor);
        IndoorLocation result = null;
        if (locationCache.containsKey(key)) {
            result = locationCache.get(key);
        } else {
            BigInteger locationId = fetchLocationId(uuid, major, minor);
            // A null id covers any failure in fetchLocationId, including an empty id list.
            if (locationId == null ||
                    locationId.compareTo(BigInteger.ZERO) < 0) {
                return null;
            }
            // Loads all beacons of that location, so later lookups of neighbouring beacons hit the
            // cache.
            loadLocations(locationId);
            // Still missing when the location list did not include this beacon or the load failed
            // and was only logged.
            if (locationCache.containsKey(key) == false) {
                return null;
            }
            result = locationCache.get(key);
        }
        // Unboxed directly; it relies on loadLocations having written a timestamp for every key it
        // put into locationCache.
        double storeTs = timestamps.get(key);
        double nowTs = System.currentTimeMillis();
        // The result is taken before this check, so the caller still gets it even when the cache
        // is dropped. Example: loaded at T, checked at T + 864000001 ms, the whole cache is
        // cleared.
        if (locationCache.size() > maxCacheSize || storeTs < (nowTs - cacheTtl)) {
            locationCache.clear();
            txPowers.clear();
            timestamps.clear();
            beaconIds.clear();
        }
        return result;
    }

    private void loadLocations(BigInteger locationId) {

        try {
            List<WlanLocationInfo> list = api.getWlanLocations(locationId.longValue()).getWlanLocations();
            for (WlanLocationInfo item : list) {
                String key = buildKey(item.getWlanInfo().getUuid(), item.getWlanInfo().getMajor(), item.getWlanInfo().getMinor());
                IndoorLocation cached = new IndoorLocation(locationId, new Position2D(item.getX(), item.getY()));
                locationCache.put(key, cached);
                txPowers.put(key, item.getWlanInfo().getTxPower());
                // Every beacon of one location gets the same load time, so they all expire
                // together.
                timestamps.put(key, 	Double.valueOf(System.currentTimeMillis()));
                beaconIds.put(key,  BigInteger.valueOf(item.getWlanInfo().getId()));
            }
        }
        catch (ApiException e) {
            // The maps stay untouched, and the caller then sees the beacon as missing.
            e.printStackTrace();
        }
    }





    /**
     * Returns the first id the server lists; any exception, including get(0) on an empty list,
     * yields null.
     */
    private BigInteger fetchLocationId(String uuid, Integer major, Integer minor) {
        WlanLocationIdRequest request = new WlanLocationIdRequest();
        request.setUuid(uuid);
        request.setMajor(major);
        request.setMinor(minor);
        request.setType(Wlan.WLAN_BLE);
        try {
            List<Long> ids = api.getWlanLocationId(request).getLocationIds();
            return BigInteger.valueOf(ids.get(0));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    synchronized public double getBeaconTxPower(String uuid, Integer major, Integer minor) {
        if (configProvider == null) {
            // -65 is the fallback tx power for a missing config, an unknown beacon or a null
            // value.
            return -65;
        }
        String key = buildKey(uuid, major, minor);
        // try to get it from cache obviously
        if (this.txPowers.containsKey(key)) {
            Double txPower = this.txPowers.get(key);
            return (txPower == null) ? -65 : txPower;
        }
        // if it is not in our cache, we'll ask for the location, which will fill our tx powers too.
        IndoorLocation position = this.getBeaconLocation(uuid, major, minor);
        if (position == null) {
            return -65; // unable to retrieve location: beacon probably not in our map
        } else {
            // getBeaconLocation may have cleared the cache after the lookup, in which case this
            // falls back to -65.
            Double rval = this.txPowers.get(key);
            return (rval == null) ? -65 : rval;
        }
    }


    @Override
    synchronized public BigInteger getBeaconId(String uuid, Integer major, Integer minor) {
        if (configProvider == null) {
            // ZERO serves as the not-found value.
            return BigInteger.ZERO;
        }
        String key = buildKey(uuid, major, minor);
        if (beaconIds.containsKey(key)) {
            return beaconIds.get(key);
        }
        IndoorLocation ret = this.getBeaconLocation(uuid, major, minor);
        if (ret == null) {
            return BigInteger.ZERO;
        } else {
            // getBeaconLocation may have dropped the whole cache after the lookup.
            BigInteger rval = this.beaconIds.get(key);
            return (rval == null) ? BigInteger.ZERO : rval;
        }
    }

    @Override
    synchronized public void sendMeasurementTrack(Object trackData) {
        // trackData must be a List; any other type throws ClassCastException here, outside the
        // try.
        List trackList = (List) trackData;
        WlanMeasurementRequest request = new WlanMeasurementRequest();
        request.setWlanMeasurements(trackList);
        try {
            // Logs the server's inserted count at error level; on failure the track is only logged
            // and not kept for a retry.
            Log.e("MS",api.saveWlanMeasurements(request).getInserted().toString());
        }
        catch (Exception e) {
                e.printStackTrace();
        }
    }
}
