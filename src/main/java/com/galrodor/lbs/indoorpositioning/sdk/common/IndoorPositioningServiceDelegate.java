/*
 * Callbacks that the positioning service posts to the main looper for reachability, Bluetooth,
 * location, geofence, heading and provider-check events.
 */
package com.galrodor.lbs.indoorpositioning.sdk.common;

public interface IndoorPositioningServiceDelegate {

	public void didLostConnectivity();
	public void didGainConnectivity();

	public void didLostBluetooth();
	public void didGainBluetooth();


	public void didLostLocation();
	public void didEnterGeofence(Geofence geofence);
	void didReceiveLocation(IndoorLocation location);

	public void didReceiveHeading(double azimuth);

	void failedWithProviderVerificationError();

	
}
