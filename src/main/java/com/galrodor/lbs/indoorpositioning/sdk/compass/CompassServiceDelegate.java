/*
 * Callback through which the compass service delivers each computed azimuth.
 */
package com.galrodor.lbs.indoorpositioning.sdk.compass;

public interface CompassServiceDelegate {
    void didReceiveAzimuth(Double azimuth);
}
