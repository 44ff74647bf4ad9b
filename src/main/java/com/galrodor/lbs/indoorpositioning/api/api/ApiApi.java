/*
 * Wraps each server endpoint in one method that appends a fixed path to basePath and hands the
 * request to a shared ApiInvoker. The invoker sends any body as JSON and parses the answer into
 * the response class. basePath starts empty, so setBasePath must come first; otherwise the URL has
 * no protocol, and the invoker reports the failure as an ApiException with code 0.
 */
package com.galrodor.lbs.indoorpositioning.api.api;

import com.galrodor.lbs.indoorpositioning.api.common.ApiException;
import com.galrodor.lbs.indoorpositioning.api.common.ApiInvoker;
import com.galrodor.lbs.indoorpositioning.api.model.GetGeofenceListResponse;
import com.galrodor.lbs.indoorpositioning.api.model.GetLocationListResponse;
import com.galrodor.lbs.indoorpositioning.api.model.GetWlanLocationIdResponse;
import com.galrodor.lbs.indoorpositioning.api.model.GetWlanLocationsResponse;
import com.galrodor.lbs.indoorpositioning.api.model.RegisterGeofenceEventsRequest;
import com.galrodor.lbs.indoorpositioning.api.model.SaveWlanMeasurementsResponse;
import com.galrodor.lbs.indoorpositioning.api.model.WlanLocationIdRequest;
import com.galrodor.lbs.indoorpositioning.api.model.WlanMeasurementRequest;

/**
 * Client of the SDK's server API under the base path, e.g. "http://host:port".
 */
public class ApiApi {
    String basePath = "";
    ApiInvoker apiInvoker = new ApiInvoker();

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Headers added through the returned invoker's addDefaultHeader go out on every call made by
     * this client.
     */
    public ApiInvoker getInvoker() {
        return apiInvoker;
    }

    /**
     * The ids of the locations that hold the beacon.
     */
    public GetWlanLocationIdResponse getWlanLocationId(WlanLocationIdRequest body) throws ApiException {
        return apiInvoker.invokeAPI(basePath + "/api/rest/wlan/getWlanLocationId", "POST", body, GetWlanLocationIdResponse.class);
    }

    /**
     * The beacons of one location, with their positions.
     */
    public GetWlanLocationsResponse getWlanLocations(long locationId) throws ApiException {
        // The locationId travels as a query parameter; the body is null, so no Content-Type header
        // is set.
        return apiInvoker.invokeAPI(basePath + "/api/rest/wlan/getWlanLocations?locationId=" + locationId, "GET", null, GetWlanLocationsResponse.class);
    }

    public SaveWlanMeasurementsResponse saveWlanMeasurements(WlanMeasurementRequest body) throws ApiException {
        return apiInvoker.invokeAPI(basePath + "/api/rest/wlan/saveWlanMeasurements", "POST", body, SaveWlanMeasurementsResponse.class);
    }

    public GetGeofenceListResponse getGeofenceList() throws ApiException {
        return apiInvoker.invokeAPI(basePath + "/api/rest/geofence/getGeofenceList", "GET", null, GetGeofenceListResponse.class);
    }

    public void registerGeofenceEvents(RegisterGeofenceEventsRequest body) throws ApiException {
        // With a null type the answer is read and discarded, so only a non-2xx status or a failed
        // connection raises.
        apiInvoker.invokeAPI(basePath + "/api/rest/geofence/registerGeofenceEvents", "POST", body, null);
    }

    /**
     * The location tree, each location holding its children.
     */
    public GetLocationListResponse getLocationList() throws ApiException {
        return apiInvoker.invokeAPI(basePath + "/api/rest/location/getLocationList", "GET", null, GetLocationListResponse.class);
    }
}
