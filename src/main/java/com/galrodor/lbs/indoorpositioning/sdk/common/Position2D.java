/*
 * Immutable x/y pair used as the position of an IndoorLocation.
 */
package com.galrodor.lbs.indoorpositioning.sdk.common;

public class Position2D {
	public final double x;
	public final double y;
	public Position2D(double x, double y){
		this.x=x;
		this.y=y;
	}
}
