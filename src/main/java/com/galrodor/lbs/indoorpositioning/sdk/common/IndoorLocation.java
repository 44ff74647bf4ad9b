/*
 * Immutable pair of a location id and a position, passed from calculator to delegate.
 */
package com.galrodor.lbs.indoorpositioning.sdk.common;

import java.math.BigInteger;

public class IndoorLocation {
	
	public final BigInteger locationId;
	public final Position2D position;
	
	public IndoorLocation(BigInteger locationId, Position2D position){
		this.position = position;
		this.locationId = locationId;
	}
	
}
