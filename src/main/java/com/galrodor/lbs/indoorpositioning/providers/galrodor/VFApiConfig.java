/*
 * Holds a fixed endpoint, API key and client id given at construction and returns them unchanged
 * from the config provider getters.
 */
package com.galrodor.lbs.indoorpositioning.providers.galrodor;

import java.net.URL;

public class VFApiConfig implements VFApiConfigProvider {
    String apiKey;
    Integer clientId;
    URL endpoint;

    /**
     * Values are stored as given, without null or format checks.
     */
    public VFApiConfig(URL endpoint, String apikey, Integer clientid) {
        this.apiKey = apikey;
        this.clientId = clientid;
        this.endpoint = endpoint;
    }

    @Override
    public String getAPIKey() {
        return this.apiKey;
    }

    @Override
    public URL getEndpoint() {
        return this.endpoint;
    }

    @Override
    public Integer getClientId() {
        return this.clientId;
    }
}
