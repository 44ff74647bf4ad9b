/*
 * Describes a geofence that the polling loop passes to the delegate on entry.
 */
package com.galrodor.lbs.indoorpositioning.sdk.common;

import java.math.BigInteger;
import java.util.List;

public interface Geofence {
	
	BigInteger getID();
	boolean isAvailable();
	BigInteger getLocationID();
	List<BigInteger> getWlanIDs();
	String getTitle();
	String getEmbedUrl();
	
}
