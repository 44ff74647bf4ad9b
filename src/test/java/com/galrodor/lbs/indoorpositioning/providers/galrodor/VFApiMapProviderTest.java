/*
 * Runs VFApiMapProvider against an ApiServerStub that serves files from the stubs directory on a
 * free local port; a fresh server starts before each test and stops after it. The tests cover
 * flattening the location tree into named paths, provider verification, map loading and caching,
 * and route finding on one floor or across floors. They also check that IndoorPositioningService
 * hands its map calls to the same provider. A route result maps each floor id to that floor's part
 * of the Route.
 */
package com.galrodor.lbs.indoorpositioning.providers.galrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galrodor.lbs.indoormapviewer.common.Point2D;
import com.galrodor.lbs.indoormapviewer.common.Route;
import com.galrodor.lbs.indoormapviewer.maps.Map2D;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorLocation;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorPositioningService;
import com.galrodor.lbs.indoorpositioning.sdk.common.Position2D;
import com.galrodor.lbs.stubs.ApiServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class VFApiMapProviderTest {
    ApiServerStub server;
    VFApiMapProvider provider;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which getEndpoint then reports.
        server = new ApiServerStub(0, new File("stubs"));
        server.start();
        provider = new VFApiMapProvider(new VFApiConfig(new URL(server.getEndpoint()), "key", 7));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static IndoorLocation at(long floor, double x, double y) {
        return new IndoorLocation(BigInteger.valueOf(floor), new Position2D(x, y));
    }

    /**
     * Writes each route point as truncated integer coordinates, so a whole route reads as one
     * comparable string.
     */
    static String path(Route route) {
        StringBuilder text = new StringBuilder();
        for (Point2D point : route.getPoints()) {
            text.append("(").append((int) point.getXLocation()).append(",").append((int) point.getYLocation()).append(")");
        }
        return text.toString();
    }

    @Test
    public void flattensTheLocationTreeIntoPaths() {
        Set<String> names = new TreeSet<String>();
        for (Map<String, Object> location : provider.getMapList()) {
            names.add((String) location.get("name"));
        }
        // Each name is the chain of ancestor names, each preceded by '>', and the TreeSet sorts
        // them for comparison.
        assertEquals("[>Building, >Building>Floor 1, >Building>Floor 2]", names.toString());
    }

    @Test
    public void failsVerificationWhenTheMapListCannotBeFetched() {
        server.stop();
        // With no server to answer, the map list cannot be fetched, and verification fails.
        assertFalse(provider.verifyProvider());
    }

    @Test
    public void loadsAndCachesAFloorMap() {
        Map2D map = provider.getMapWithId(2L);
        assertEquals(1, map.parent_id);
        assertEquals(12.0, map.findClosestElevator(new Point2D(0, 0)).getXLocation(), 0);
        // Counting requests before and after the second lookup shows that the cached map came back
        // without a call to the server. An unknown id gives null.
        int requests = server.requests.size();
        assertSame(map, provider.getMapWithId(2L));
        assertEquals(requests, server.requests.size());
        assertNull(provider.getMapWithId(99L));
    }

    @Test
    public void routesOnOneFloorTheShorterWay() {
        Map<Long, Route> routes = provider.findRouteFrom(at(2, 0, 0), at(2, 10, 10), true);
        assertEquals(1, routes.size());
        // The start and end points each appear twice among the returned points, and the route goes
        // through the corner (10,0).
        assertEquals("(0,0)(0,0)(10,0)(10,10)(10,10)", path(routes.get(2L)));
    }

    @Test
    public void routesAcrossFloorsByElevatorOrByStairs() {
        Map<Long, Route> routes = provider.findRouteFrom(at(2, 0, 0), at(3, 0, 10), true);
        // With elevators allowed, the floor-2 part ends at the elevator at (12,5) and the floor-3
        // part starts there. With false, both parts meet at (-3,5) instead.
        assertEquals("(0,0)(0,0)(10,0)(12,5)(12,5)", path(routes.get(2L)));
        assertEquals("(12,5)(12,5)(10,10)(0,10)(0,10)", path(routes.get(3L)));

        routes = provider.findRouteFrom(at(2, 0, 0), at(3, 0, 10), false);
        assertEquals("(0,0)(0,0)(-3,5)(-3,5)", path(routes.get(2L)));
        assertEquals("(-3,5)(-3,5)(0,10)(0,10)", path(routes.get(3L)));
    }

    @Test
    public void noRouteFromARoomThatNoCorridorReaches() {
        // A start point that no corridor reaches makes the whole result null, and Map2D.findRoute
        // gives null as well.
        assertNull(provider.findRouteFrom(at(2, 30, 30), at(3, 0, 10), true));
        assertNull(provider.getMapWithId(2L).findRoute(new Point2D(30, 30), new Point2D(0, 0)));
    }

    @Test
    public void serviceRoutesThroughItsMapProvider() throws Exception {
        VFApiConfig config = new VFApiConfig(new URL(server.getEndpoint()), "key", 7);
        // The last constructor argument is null here. The service answers map list, map and route
        // calls with the results of the provider, down to the same cached Map2D.
        IndoorPositioningService service = new IndoorPositioningService(RuntimeEnvironment.getApplication(),
                new VFApiBeaconLocationProvider(config), new VFApiGeofenceProvider(config), provider, null);
        assertEquals(3, service.getMapList().size());
        assertSame(provider.getMapWithId(3L), service.getMapWithId(3L));
        assertEquals("(12,5)(12,5)(10,10)(0,10)(0,10)", path(service.findRouteFrom(at(2, 0, 0), at(3, 0, 10), true).get(3L)));
    }
}
