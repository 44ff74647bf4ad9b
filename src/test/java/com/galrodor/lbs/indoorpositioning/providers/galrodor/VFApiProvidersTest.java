/*
 * Runs VFApiBeaconLocationProvider and VFApiGeofenceProvider against a local ApiServerStub, which
 * serves the stubs directory and records what it receives in requests, measurements and
 * geofenceEvents. The tests cover beacon lookups and their cache, the defaults for unknown
 * beacons, behaviour with the server down, and sending measurement tracks. They also cover parsing
 * the geofence list and deciding availability. Geofence events are held back until two are pending
 * and are kept when a send fails.
 */
package com.galrodor.lbs.indoorpositioning.providers.galrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrodor.lbs.indoorpositioning.api.model.MeasurmentInfo;
import com.galrodor.lbs.indoorpositioning.api.model.WlanMeasurmentInfo;
import com.galrodor.lbs.indoorpositioning.sdk.common.Geofence;
import com.galrodor.lbs.indoorpositioning.sdk.common.IndoorLocation;
import com.galrodor.lbs.stubs.ApiServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VFApiProvidersTest {
    /**
     * Beacons are looked up by this UUID together with a major and a minor.
     */
    static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    ApiServerStub server;
    VFApiConfig config;

    @Before
    public void setUp() throws Exception {
        server = new ApiServerStub(0, new File("stubs"));
        server.start();
        config = new VFApiConfig(new URL(server.getEndpoint()), "key", 7);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void looksUpBeaconsAndCachesTheirLocation() {
        VFApiBeaconLocationProvider provider = new VFApiBeaconLocationProvider(config);
        IndoorLocation location = provider.getBeaconLocation(UUID, 34269, 33582);
        assertEquals(BigInteger.valueOf(2), location.locationId);
        assertEquals(10.0, location.position.x, 0);
        assertEquals(0.0, location.position.y, 0);
        assertEquals(-59.0, provider.getBeaconTxPower(UUID, 34269, 33582), 0);
        assertEquals(BigInteger.valueOf(102), provider.getBeaconId(UUID, 34269, 33582));

        // A second beacon from data already fetched comes from the cache, so no new request
        // reaches the server.
        int requests = server.requests.size();
        assertEquals(-62.0, provider.getBeaconTxPower(UUID, 34269, 33583), 0);
        assertEquals(0.0, provider.getBeaconLocation(UUID, 34269, 33583).position.x, 0);
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void unknownBeaconGivesNoLocation() {
        VFApiBeaconLocationProvider provider = new VFApiBeaconLocationProvider(config);
        // A beacon the server does not know gives no location, a transmit power of -65 and an id
        // of zero.
        assertNull(provider.getBeaconLocation(UUID, 1, 1));
        assertEquals(-65.0, provider.getBeaconTxPower(UUID, 1, 1), 0);
        assertEquals(BigInteger.ZERO, provider.getBeaconId(UUID, 1, 1));
    }

    @Test
    public void stoppedServerIsMetAsAnUnknownBeaconAndAnEmptyGeofenceList() {
        server.stop();
        // A stopped server looks the same as an unknown beacon and an empty geofence list; no
        // exception reaches the caller.
        assertNull(new VFApiBeaconLocationProvider(config).getBeaconLocation(UUID, 34269, 33582));
        assertTrue(new VFApiGeofenceProvider(config).getBeaconGeofenceList().isEmpty());
    }

    @Test
    public void sendsMeasurementTracks() {
        MeasurmentInfo reading = new MeasurmentInfo();
        reading.setSignalStrength(-70);
        WlanMeasurmentInfo track = new WlanMeasurmentInfo();
        track.setLocationId(2);
        track.setMeasurments(Arrays.asList(reading, reading));
        // The same reading object appears twice in the track, so the posted entry carries two
        // measurements with signalStrength -70.
        new VFApiBeaconLocationProvider(config).sendMeasurementTrack(new ArrayList<WlanMeasurmentInfo>(Arrays.asList(track)));
        assertEquals(1, server.measurements.size());
        assertEquals(2, server.measurements.get(0).getAsJsonArray("measurments").size());
        assertEquals(-70, server.measurements.get(0).getAsJsonArray("measurments").get(0).getAsJsonObject().get("signalStrength").getAsInt());
    }

    @Test
    public void readsTheGeofenceList() {
        List<Geofence> geofences = new VFApiGeofenceProvider(config).getBeaconGeofenceList();
        assertEquals(3, geofences.size());
        Geofence lobby = geofences.get(0);
        // The first geofence is tied to location 2 and is available now.
        assertEquals(BigInteger.valueOf(2), lobby.getLocationID());
        assertEquals("http://localhost/lobby.html", lobby.getEmbedUrl());
        assertEquals("Floor 1 lobby", lobby.getTitle());
        assertTrue(lobby.isAvailable());

        // WLAN_ID list; no start date and the text "null" as stop date: available from a day ago
        // to a day ahead
        VFApiGeofence corner = (VFApiGeofence) geofences.get(1);
        assertEquals(Arrays.asList(BigInteger.valueOf(201), BigInteger.valueOf(202)), corner.getWlanIDs());
        assertNull(corner.getLocationID());
        assertNull(corner.getEmbedUrl());
        long now = System.currentTimeMillis();
        // Allowing two days on each side keeps the check independent of the exact clock.
        assertTrue(corner.startDate < now && corner.startDate > now - 2 * 24 * 3600 * 1000L);
        assertTrue(corner.stopDate > now && corner.stopDate < now + 2 * 24 * 3600 * 1000L);
        assertTrue(corner.isAvailable());
        // a time of day that starts two hours from now
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Taking the hour modulo 24 keeps the string a valid hour near midnight. A window from
        // hour+2:00 to hour+2:30 never contains the current time. With daysofweek cleared, only
        // the time window is left set.
        corner.startTime = (hour + 2) % 24 + ":00";
        corner.stopTime = (hour + 2) % 24 + ":30";
        corner.daysofweek = null;
        assertFalse(corner.isAvailable());

        // The third geofence is not available.
        assertFalse(geofences.get(2).isAvailable());
    }

    @Test
    public void sendsGeofenceEventsFromTheSecondPendingOneAndKeepsThemAfterAFailedSend() throws Exception {
        VFApiGeofenceProvider provider = new VFApiGeofenceProvider(config);
        List<Geofence> geofences = provider.getBeaconGeofenceList();
        // A single pending event is held back, and the second save sends both.
        provider.saveGeofenceEvent(geofences.get(0));
        assertTrue(server.geofenceEvents.isEmpty());
        provider.saveGeofenceEvent(geofences.get(1));
        assertEquals(2, server.geofenceEvents.size());

        // The port is kept so that the restarted server listens at the same endpoint the provider
        // already uses.
        int port = server.getPort();
        server.stop();
        // Both saves fail while the server is down, and the provider keeps them pending.
        provider.saveGeofenceEvent(geofences.get(0));
        provider.saveGeofenceEvent(geofences.get(1));
        server = new ApiServerStub(port, new File("stubs"));
        server.start();
        // The next save sends the two kept events plus the new one, in the order they were saved,
        // so the second event is for geofence 2.
        provider.saveGeofenceEvent(geofences.get(0));
        assertEquals(3, server.geofenceEvents.size());
        assertEquals(2, server.geofenceEvents.get(1).get("geofenceID").getAsLong());
    }
}
