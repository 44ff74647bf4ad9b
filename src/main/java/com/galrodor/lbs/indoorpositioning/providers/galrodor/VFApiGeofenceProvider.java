/*
 * Keeps a list of geofences fetched from the server and turns each server record into a
 * VFApiGeofence. The whole list is fetched again on the first call and whenever more than an hour
 * has passed since the last successful fetch. Geofence events are queued and posted in batches.
 * Both public methods are synchronized, so the geofence list and the event queue share the
 * instance lock.
 */
package com.galrodor.lbs.indoorpositioning.providers.galrodor;

import com.galrodor.lbs.indoorpositioning.api.api.ApiApi;
import com.galrodor.lbs.indoorpositioning.api.common.ApiException;
import com.galrodor.lbs.indoorpositioning.api.model.GeofenceAttributeInfo;
import com.galrodor.lbs.indoorpositioning.api.model.GeofenceDataInfo;
import com.galrodor.lbs.indoorpositioning.api.model.GeofenceEventInfo;
import com.galrodor.lbs.indoorpositioning.api.model.GeofenceInfo;
import com.galrodor.lbs.indoorpositioning.api.model.RegisterGeofenceEventsRequest;
import com.galrodor.lbs.indoorpositioning.sdk.beacon.BeaconGeofenceProvider;
import com.galrodor.lbs.indoorpositioning.sdk.common.Geofence;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
    A trivial geofence provider, which creates a list from server and returns it.
    This list should consist of geofences belonging to whole pertinent map set!
 */
public class VFApiGeofenceProvider implements BeaconGeofenceProvider {
    VFApiConfigProvider configProvider = null;
    List<Geofence> geofences;
    /**
     * Zero forces a fetch on the first call; it only moves after a successful fetch, so a failed
     * one is retried on the next call.
     */
    double lastFetchTime;
    double refreshInterval;
    ApiApi api;

    public VFApiGeofenceProvider(VFApiConfigProvider cfg) {
        geofences = new ArrayList<Geofence>();
        api = new ApiApi();
        configProvider = cfg;
        api.setBasePath(cfg.getEndpoint().toExternalForm());
        api.getInvoker().addDefaultHeader("X-API-KEY", cfg.getAPIKey());
        api.getInvoker().addDefaultHeader("X-CLIENT-ID", cfg.getClientId().toString());
        // One hour: 3,600,000 ms.
        this.refreshInterval = 60*60*1000;
        this.lastFetchTime = 0;
    }

    /**
     * This will tell whether the internal logic is initialized, all required resources are available, ready to be used, etc..
     * @return true if it's good to go, false if it is not valid
     */
    @Override
    synchronized public boolean verifyProvider() {
        // Always true; the server is not contacted.
        return true;
    }

    /*
    Returns the geofence list, fetching it again from the server once the refresh interval has passed.
     */
    @Override
    synchronized public List<Geofence> getBeaconGeofenceList() {
        double nowTime = System.currentTimeMillis();
        // Example: last fetch at T, call at T + 3,600,001 ms, so the list is fetched again.
        if (this.lastFetchTime < nowTime - this.refreshInterval) {
            try {
                List<GeofenceInfo> list = api.getGeofenceList().getGeofences();
                // Cleared only after the server call returned, so an ApiException keeps the
                // previous geofences.
                this.geofences.clear();
                for (GeofenceInfo info:list) {
                    VFApiGeofence geofence = new VFApiGeofence();
                    geofence.id = BigInteger.valueOf(info.getId());
                    geofence.cronDayOfMonth = info.getCronDayOfMonth();
                    geofence.cronDayOfWeek = info.getCronDayOfWeek();
                    geofence.cronMonth = info.getCronMonth();
                    String strDate = info.getStartDate();
                    // The server may send the literal text "null"; the default start is now minus
                    // 86,400,000 ms, recomputed at each refresh.
                    if (strDate == null || strDate.compareTo("null") == 0) {
                        geofence.startDate = System.currentTimeMillis() - 24*60*60*1000; //no start date defaults to one day ago
                    } else {
                        // Otherwise a decimal epoch-millisecond string; a non-numeric value throws
                        // NumberFormatException, which is not an ApiException and leaves this
                        // method.
                        geofence.startDate = Long.valueOf(info.getStartDate());
                    }
                    strDate = info.getStopDate();
                    if (strDate == null || strDate.compareTo("null") == 0) {
                        geofence.stopDate = System.currentTimeMillis() + 24*60*60*1000; //no stop date defaults to one day later
                    }
                    else {
                        geofence.stopDate = Long.valueOf(info.getStopDate());
                    }
                    geofence.startTime = info.getStartTime();
                    geofence.stopTime = info.getStopTime();
                    geofence.title = info.getName();
                    geofence.status = info.getStatus();
                    List<GeofenceAttributeInfo> attributes = info.getAttributes();
                    for (GeofenceAttributeInfo attr : attributes) {
                        // Example: a WLAN_ID value of "12,34" adds ids 12 and 34.
                        if (attr.getAttributeKey().compareTo("WLAN_ID") == 0) {
                            List<String> ids = Arrays.asList(attr.getAttributeValue().split(","));
                            for (String x : ids) {
                                geofence.wlanids.add(BigInteger.valueOf(Long.parseLong(x)));
                            }
                        } else if (attr.getAttributeKey().compareTo("LOCATION_ID") == 0) {
                            // Only the first comma-separated value counts: "7,9" gives location 7.
                            geofence.locationid = BigInteger.valueOf(Long.valueOf(attr.getAttributeValue().split(",")[0]));
                        }
                    }
                    List<GeofenceDataInfo> dataInfos = info.getData();
                    for (GeofenceDataInfo data : dataInfos) {
                        // If several embedURL entries exist, the last one wins.
                        if (data.getdataKey().compareTo("embedURL") == 0) {
                            geofence.embedUrl = data.getdataValue();
                        }

                    }
                    this.geofences.add(geofence);
                }
                // Uses the time taken before the server call.
                this.lastFetchTime = nowTime;
            }
            catch (ApiException e) {
                e.printStackTrace();
            }
        }
        // The same list object is returned on every call, so a caller's reference is cleared and
        // refilled by the next refresh.
        return geofences;
    }

    /**
     * Events not yet accepted by the server.
     */
    List<GeofenceEventInfo> pendingEvents = new ArrayList<>();

    /*
    Queues the event and sends the queued events to the server once more than one is pending.
     */
    @Override
    synchronized public void saveGeofenceEvent(Geofence geofence) {
        GeofenceEventInfo geofenceEvent = new GeofenceEventInfo();
        geofenceEvent.setEventDate(System.currentTimeMillis());
        // The geofence must have a non-null id.
        geofenceEvent.setGeofenceID(geofence.getID().longValue());
        this.pendingEvents.add(geofenceEvent);
        // The first event only waits; the second call sends both. On failure the queue is kept and
        // sent again, grown, with the next event.
        if (this.pendingEvents.size() > 1) {
            RegisterGeofenceEventsRequest ev = new RegisterGeofenceEventsRequest();
            ev.setGeofenceEventInfos(this.pendingEvents);
            try {
                api.registerGeofenceEvents(ev);
                // Cleared only after the server accepted the batch.
                this.pendingEvents.clear();
            }
            catch (Exception e) {
                e.printStackTrace(); //nothing to do here
            }

        }
    }
}
