/*
 * Supplies endpoint, API key and client id for the API clients.
 */
package com.galrodor.lbs.indoorpositioning.providers.galrodor;

import java.net.URL;

public interface VFApiConfigProvider {
    String getAPIKey();
    URL getEndpoint();
    Integer getClientId();
}
