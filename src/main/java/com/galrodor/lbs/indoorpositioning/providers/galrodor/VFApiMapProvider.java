/*
 * Fetches the server's tree of locations, flattens it into an id-keyed table of map URLs and
 * names, and builds Map2D objects from those URLs on demand, keeping a small cache. getMapList
 * refreshes the table when it is empty or older than thirty minutes; getMapWithId reads the URLs
 * from it. findRouteFrom routes within one map, or across two maps that share a parent by linking
 * them through an elevator or stairs, returning one route per location id. getMapWithId is the
 * only synchronized method.
 */
package com.galrodor.lbs.indoorpositioning.providers.galrodor;

import com.galrodor.lbs.indoormapviewer.common.Point2D;
import com.galrodor.lbs.indoormapviewer.common.Route;
import com.galrodor.lbs.indoormapviewer.maps.Map2D;
import com.galrodor.lbs.indoorpositioning.api.api.ApiApi;
import com.galrodor.lbs.indoorpositioning.api.model.GetLocationListResponse;
import com.galrodor.lbs.indoorpositioning.api.model.LocationInfo;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorLocation;
import com.galrodor.lbs.indoorpositioning.sdk.maps.MapProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
    A map provider, which fetches map data from server and stores them for later use
 */

public class VFApiMapProvider implements MapProvider {
    VFApiConfigProvider configProvider = null;
    double lastFetchTime;
    ApiApi api;
    double refreshInterval;
    /**
     * The cache is cleared when it already holds more than five maps before an insert, so it can
     * reach six entries.
     */
    int maxMapCache;

    Map<Long,Map2D> mapCache;
    /**
     * Each value holds the keys map3durl, id, parent, name and map2durl.
     */
    Map<Long,Map<String, Object>> mapInfo;

    public VFApiMapProvider(VFApiConfigProvider cfg) {
        super();
        api = new ApiApi();
        mapCache = new HashMap<Long, Map2D>();
        mapInfo = new HashMap<Long, Map<String, Object>>();
        configProvider = cfg;
        api.setBasePath(cfg.getEndpoint().toExternalForm());
        api.getInvoker().addDefaultHeader("X-API-KEY", cfg.getAPIKey());
        api.getInvoker().addDefaultHeader("X-CLIENT-ID", cfg.getClientId().toString());
        this.refreshInterval = 30*60*1000;
        this.lastFetchTime = 0;
        this.maxMapCache = 5; // allow only this much inside in-memory map cache
    }

    /**
     * Depth first; the name is the path from the root, e.g. building "B" with child "F1" gives
     * ">B" and ">B>F1". A repeated id overwrites the earlier entry.
     */
    private void collectLocations(List<LocationInfo> locations, String parentName) throws Exception {
        for (LocationInfo location:locations) {
            Map<String,Object> locationData = new HashMap<String,Object>();
            locationData.put("map3durl", location.getMap3D());
            locationData.put("id", location.getId());
            locationData.put("parent", location.getParentId());
            locationData.put("name", parentName + ">" + location.getName());
            locationData.put("map2durl", location.getMap2D());
            mapInfo.put(location.getId(), locationData);
            if (location.getChildren() != null) {
                this.collectLocations(location.getChildren(), parentName + ">" + location.getName());
            }
        }
    }

    @Override
    public Collection<Map<String, Object>> getMapList() {
        GetLocationListResponse ret = null;
        double nowTime = System.currentTimeMillis();
        // Refresh when the table is empty or older than 1,800,000 ms.
        if (this.mapInfo.size() <= 0 ||
                this.lastFetchTime < nowTime - this.refreshInterval) {
            try {
                ret = api.getLocationList();
                // Cleared only after the server call returned; lastFetchTime moves only after
                // every location was collected.
                mapInfo.clear();
                this.collectLocations(ret.getLocations(), "");
                this.lastFetchTime = nowTime;
            }
            catch (Exception e) {
                return null; // the map table could not be fetched; verifyProvider reports this
            }
        }
        // The returned view is backed by mapInfo, so a later refresh changes what a caller holds.
        return this.mapInfo.values();
    }


    @Override
    synchronized public Map2D getMapWithId(Long mapid) {
        // Cached maps do not expire by time, only through the size clear below.
        if (mapCache.containsKey(mapid)) {
            return mapCache.get(mapid);
        }
        // Its null return is not checked; the containsKey test below decides.
        this.getMapList();// get info about mapid pois if we do not have it
        if (!mapInfo.containsKey(mapid)) {
            return null; //no such map, sorry
        }
        // The stored relative path is appended to the endpoint with a slash: endpoint E and path p
        // give "E/p"; a null path becomes "E/null".
        String map2dUrl = configProvider.getEndpoint().toString()+"/"+ mapInfo.get(mapid).get("map2durl");
        String map3dUrl = configProvider.getEndpoint().toString()+"/"+ mapInfo.get(mapid).get("map3durl");
        try {
            // The parent id stored by collectLocations is passed on to the map.
            Map2D map = Map2D.Map2DFromURL((Long) mapInfo.get(mapid).get("parent"), mapid, new URL(map3dUrl), new URL(map2dUrl));
            // Example: with six maps cached the cache is emptied, then this map is added as the
            // only entry.
            if (mapCache.size() > this.maxMapCache) {
                mapCache.clear(); // clear the full cache
            }
            // A null map is not cached, so the next call tries again.
            if (map != null) {
                mapCache.put(mapid, map);
            }
            return map;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above was logged; nothing is cached.
        return null;
    }


    @Override
    public boolean verifyProvider() {
        // May trigger a network fetch through getMapList.
        Collection<Map<String,Object>> col = this.getMapList();
        if (col == null) {
            return false; //we could not fetch map table
        }
        return true;
    }

    @Override
    public Map<Long, Route> findRouteFrom(IndoorLocation srcLocation, IndoorLocation dstLocation, boolean favorElevators) {
        if (srcLocation == null || dstLocation == null) {
            return null;
        }
        Point2D srcPos = new Point2D(srcLocation.position.x, srcLocation.position.y);
        Point2D dstPos = new Point2D(dstLocation.position.x, dstLocation.position.y);
        // Same location: a single route inside one map. If that map cannot be loaded, the code
        // below also fails and returns null.
        if (srcLocation.locationId.longValue() == dstLocation.locationId.longValue()) {
            Map2D mp = this.getMapWithId(srcLocation.locationId.longValue());
            if (mp != null) {
                Route r = mp.findRoute(srcPos, dstPos);
                Map<Long, Route> rval = new HashMap<Long, Route>();
                rval.put(srcLocation.locationId.longValue(), r);
                return rval;
            }
        }
        Map2D srcMap, dstMap;
        srcMap = this.getMapWithId(srcLocation.locationId.longValue());
        dstMap = this.getMapWithId(dstLocation.locationId.longValue());
        // Both maps must share a parent id for a connector route.
        if (srcMap == null || dstMap == null || (srcMap.parent_id != dstMap.parent_id)) {
            return null;//no such map, sorry or parent ids differ
        }
        //determine the closest elevator to source position.
        Point2D connectorOnOrigin, connectorOnDestination;
        connectorOnOrigin = connectorOnDestination = null;
        if (favorElevators) {
            // The destination connector is searched near the origin connector's coordinates, not
            // near the destination point.
            connectorOnOrigin = srcMap.findClosestElevator(srcPos);
            if (connectorOnOrigin != null) {
                connectorOnDestination = dstMap.findClosestElevator(connectorOnOrigin);
            }
            if (connectorOnOrigin == null || connectorOnDestination == null) {
                favorElevators = false; //revert to stairs, because we can not construct a route with elevators
                connectorOnDestination = connectorOnOrigin = null; //reset vars to initial state
            }
        }
        if (favorElevators == false) {
            connectorOnOrigin = srcMap.findClosestStairs(srcPos);
            if (connectorOnOrigin != null) {
                connectorOnDestination = dstMap.findClosestStairs(connectorOnOrigin);
            }
            if (connectorOnOrigin == null || connectorOnDestination == null) {
                return null; // unable to find a path to destination, even with stairs. ouch.
            }

        }
        // Two legs: source to the connector on the origin map, then the matching connector to the
        // destination on the destination map.
        Route routeSrc = srcMap.findRoute(srcPos, connectorOnOrigin);
        Route routeDst = dstMap.findRoute(connectorOnDestination, dstPos);
        if (routeSrc == null || routeDst == null) {
            return null; //no route in origin or destination maps. bummer.
        }
        // One route per location id, origin and destination.
        Map<Long, Route> rval = new HashMap<Long, Route>();
        rval.put(srcLocation.locationId.longValue(), routeSrc);
        rval.put(dstLocation.locationId.longValue(), routeDst);
        return rval;
    }
}
