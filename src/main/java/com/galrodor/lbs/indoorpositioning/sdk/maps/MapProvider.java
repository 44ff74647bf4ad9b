package com.galrodor.lbs.indoorpositioning.sdk.maps;

import com.galrodor.lbs.indoormapviewer.common.Route;
import com.galrodor.lbs.indoormapviewer.maps.Map2D;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorLocation;

import java.util.Collection;
import java.util.Map;

/**
 * Supplies indoor map data: routes between locations, single maps by id, and the list of available
 * maps.
 */
public interface MapProvider {
    /**
     * Find route between given start and destination locations.
     *
     * @param start   Start location
     * @param dest    Destination location
     * @param useVias Include vias in finding routes
     * @return Calculated route map
     */
    public Map<Long, Route> findRouteFrom(final IndoorLocation start, final IndoorLocation dest, final boolean useVias);

    /**
     * Verifies the map provider.
     *
     * @return Verification result
     */
    public boolean verifyProvider();

    /**
     * Return map object for user specified id
     *
     * @param mapId Map id
     * @return Map2D object
     */
    public Map2D getMapWithId(final Long mapId);

    /**
     * Get available maps collection
     *
     * @return maps collection
     */
    public Collection<Map<String,Object>> getMapList();
}
