/*
 * Holds a mutable 2D point and supplies the vector arithmetic the positioning code runs on it:
 * distances, midpoint, turning angle, component-wise products and quotients, and offsets. Most
 * operations come as a static form taking both operands plus an instance form that passes this as
 * the first. Static forms that return a point build a new one. Instance forms with an assign flag
 * instead copy that new result back into this point through assignLocation and return this, so the
 * caller sees the receiver change. A NaN coordinate marks an unknown location, which
 * createUnknownPoint builds and isValid detects.
 */
package com.galrodor.lbs.indoorpositioning.algorithm.geom;

import java.util.List;

/**
 * Represents a 2D geometric location
 */
public class Point2D {

	/**
	 * NaN marker for either coordinate; isValid rejects any point holding it, and since NaN is
	 * never == to anything, equals also reports such a point unequal even to itself.
	 */
	public static double UNKNOWN_LOCATION = Double.NaN;
	
	private double xLocation;

	private double yLocation;

	public Point2D(double xLoc, double yLoc) {

		this.xLocation = xLoc;
		this.yLocation = yLoc;

	}

	/**
	 * Copies both coordinates, so later changes to position do not affect this point; a null
	 * argument throws NullPointerException.
	 */
	public Point2D(Point2D position) {
		if (position == null) {
			throw new NullPointerException("Point2D::Point2D - Position annot be null!");
		}
		this.xLocation = position.getXLocation();
		this.yLocation = position.getYLocation();
	}

	public double getXLocation() {
		return xLocation;
	}

	public double getYLocation() {
		return yLocation;
	}

	/**
	 * Returns a fresh copy, so changes the caller makes to it do not reach this point.
	 */
	public Point2D getLocation() {
		return new Point2D(this);
	}

	public void setXLocation(double xLoc) {
		xLocation = xLoc;
	}

	public void setYLocation(double yLoc) {
		yLocation = yLoc;
	}

	public void setLocation(double xLoc, double yLoc) {
		xLocation = xLoc;
		yLocation = yLoc;
	}

	public void setLocation(Point2D position) {
		if (position == null) {
			throw new NullPointerException("Point2D::setLocation - Position annot be null!");
		}
		xLocation = position.getXLocation();
		yLocation = position.getYLocation();
	}

	/**
	 * Wraps the coordinates in a temporary point and measures the Euclidean distance to it.
	 */
	public double distanceTo(double xLocation, double yLocation) {
		return distanceTo(create(xLocation, yLocation));
	}

	public double distanceTo(Point2D otherPosition) {
		return distanceTo(this, otherPosition);
	}

	public static double distanceTo(Point2D firstPosition, Point2D secondPosition) {
		return Math.sqrt(squaredDistanceTo(firstPosition, secondPosition));
	}

	public double squaredDistanceTo(Point2D otherPosition) {
		return squaredDistanceTo(this, otherPosition);
	}

	/**
	 * Sum of squared coordinate differences without the square root, cheaper when only comparing
	 * distances; (0,0) to (3,4) gives 25, and distanceTo returns its root, 5.
	 */
	public static double squaredDistanceTo(Point2D firstPosition, Point2D secondPosition) {
		return (firstPosition.xLocation - secondPosition.xLocation) * (firstPosition.xLocation - secondPosition.xLocation) + (firstPosition.yLocation - secondPosition.yLocation)
				* (firstPosition.yLocation - secondPosition.yLocation);
	}

	public Point2D midPointTo(Point2D otherPosition) {
		return midPointTo(this, otherPosition);
	}

	/**
	 * Coordinate-wise average; (0,0) and (4,2) give (2,1).
	 */
	public static Point2D midPointTo(Point2D firstPosition, Point2D secondPosition) {
		double xLocation = firstPosition.getXLocation();
		double yLocation = firstPosition.getYLocation();

		double xLocation1 = secondPosition.getXLocation();
		double yLocation1 = secondPosition.getYLocation();

		return new Point2D((xLocation + xLocation1) / 2, (yLocation + yLocation1) / 2);
	}

	/**
	 * Calculates the rotation angle in radians [0, 2.0 * PI] around this point
	 * from targetPosition to testPosition.
	 * 
	 * @param targetPosition point giving the reference direction
	 * @param testPosition point giving the rotated direction
	 * @return angle in radians
	 */
	public double angleTo(Point2D targetPosition, Point2D testPosition) {
		return angleTo(this, targetPosition, testPosition);
	}

	/**
	 * Calculates the rotation angle in radians [0, 2.0 * PI] around sourcePosition
	 * from targetPosition to testPosition.
	 */
	public static double angleTo(Point2D sourcePosition, Point2D targetPosition, Point2D testPosition) {
		double targetDx = targetPosition.getXLocation() - sourcePosition.getXLocation();
		double targetDy = targetPosition.getYLocation() - sourcePosition.getYLocation();
		double testDx = testPosition.getXLocation() - sourcePosition.getXLocation();
		double testDy = testPosition.getYLocation() - sourcePosition.getYLocation();
		// acos of the normalised dot product gives only [0, PI]. The ratio is kept within [-1, 1],
		// which rounding can pass for collinear points. If either vector has zero length the
		// division is 0/0, and the result is NaN.
		double angle = Math.acos(Math.max(-1.0, Math.min(1.0, (targetDx * testDx + targetDy * testDy) / (Math.sqrt((targetDx * targetDx + targetDy * targetDy) * (testDx * testDx + testDy * testDy))))));

		// The sign of the 2D cross product gives the turn direction: negative means testPosition
		// lies clockwise of targetPosition, so the angle is reflected into the upper half of the
		// range. With source (0,0) and target (1,0), test (0,1) has cross 1 and keeps PI/2, while
		// test (0,-1) has cross -1 and becomes 3*PI/2.
		if (targetDx * testDy - testDx * targetDy < 0.0) {
			angle = 2 * Math.PI - angle;
		}
		return angle;
	}

	/**
	 * Overwrites this point with position and returns this, so the assign variants hand back the
	 * receiver rather than the new point.
	 */
	private Point2D assignLocation(Point2D position) {
		xLocation = position.getXLocation();
		yLocation = position.getYLocation();
		return this;
	}

	public Point2D productTo(Point2D position) {
		return productTo(this, position);
	}

	/**
	 * Component-wise product, not a dot product: (2,3) and (4,5) give (8,15).
	 */
	public static Point2D productTo(Point2D firstPosition, Point2D secondPosition) {
		return new Point2D(firstPosition.getXLocation() * secondPosition.getXLocation(), firstPosition.getYLocation() * secondPosition.getYLocation());
	}

	public double innerProductTo(Point2D position) {
		return innerProduct(this, position);
	}

	/**
	 * Dot product; (2,3) and (4,5) give 2*4 + 3*5 = 23.
	 */
	public static double innerProduct(Point2D firstPosition, Point2D secondPosition) {
		return firstPosition.getXLocation() * secondPosition.getXLocation() + firstPosition.getYLocation() * secondPosition.getYLocation();
	}

	public Point2D differenceTo(Point2D position) {
		return differenceTo(this, position);
	}

	/**
	 * First minus second, so the result is the vector pointing from secondPosition to
	 * firstPosition.
	 */
	public static Point2D differenceTo(Point2D firstPosition, Point2D secondPosition) {
		double xLocation = firstPosition.getXLocation();
		double yLocation = firstPosition.getYLocation();

		double xLocation1 = secondPosition.getXLocation();
		double yLocation1 = secondPosition.getYLocation();

		return new Point2D(xLocation - xLocation1, yLocation - yLocation1);
	}

	public Point2D scaleBy(Point2D position) {
		return scaleBy(position, false);
	}

	public Point2D scaleBy(Point2D position, boolean assign) {
		if (assign) {
			return assignLocation(scaleBy(this, position));
		}

		return scaleBy(this, position);
	}

	/**
	 * Divides each coordinate of firstPosition by the matching one of secondPosition: (4,6) by
	 * (2,3) gives (2,2). A zero divisor yields an infinite or NaN coordinate under floating-point
	 * rules, not an exception.
	 */
	public static Point2D scaleBy(Point2D firstPosition, Point2D secondPosition) {
		double xLocation = firstPosition.getXLocation();
		double yLocation = firstPosition.getYLocation();

		double xLocation1 = secondPosition.getXLocation();
		double yLocation1 = secondPosition.getYLocation();

		return new Point2D(xLocation / xLocation1, yLocation / yLocation1);
	}

	public Point2D scaleBy(double value) {
		return scaleBy(value, false);
	}

	public Point2D scaleBy(double value, boolean assign) {
		if (assign) {
			return assignLocation(scaleBy(this, value));
		}

		return scaleBy(this, value);
	}

	/**
	 * Divides both coordinates by value: (4,6) with value 2 gives (2,3); multiplyBy is the way to
	 * enlarge.
	 */
	public static Point2D scaleBy(Point2D firstPosition, double value) {
		return create(firstPosition.getXLocation() / value, firstPosition.getYLocation() / value);
	}

	public Point2D scaleBy(double xValue, double yValue) {
		return scaleBy(xValue, yValue, false);
	}

	public Point2D scaleBy(double xValue, double yValue, boolean assign) {
		if (assign) {
			return assignLocation(scaleBy(this, xValue, yValue));
		}

		return scaleBy(this, xValue, yValue);
	}

	public static Point2D scaleBy(Point2D firstPosition, double xValue, double yValue) {
		return create(firstPosition.getXLocation() / xValue, firstPosition.getYLocation() / yValue);
	}

	public Point2D multiplyBy(double xValue, double yValue) {
		return multiplyBy(xValue, yValue, false);
	}

	public Point2D multiplyBy(double xValue, double yValue, boolean assign) {
		if (assign) {
			return assignLocation(multiplyBy(this, xValue, yValue));
		}

		return multiplyBy(this, xValue, yValue);
	}

	/**
	 * Multiplies each coordinate by its own factor, the inverse of the two-value scaleBy.
	 */
	public static Point2D multiplyBy(Point2D firstPosition, double xValue, double yValue) {
		return create(firstPosition.getXLocation() * xValue, firstPosition.getYLocation() * yValue);
	}

	public Point2D moveBy(Point2D location) {
		return moveBy(location, false);
	}

	public Point2D moveBy(Point2D location, boolean assign) {
		if (assign) {
			return assignLocation(moveBy(this, location));
		}

		return moveBy(this, location);
	}

	public static Point2D moveBy(Point2D firstPosition, Point2D secondPosition) {
		double xLocation = firstPosition.getXLocation();
		double yLocation = firstPosition.getYLocation();

		double xLocation1 = secondPosition.getXLocation();
		double yLocation1 = secondPosition.getYLocation();

		return new Point2D(xLocation + xLocation1, yLocation + yLocation1);
	}

	public Point2D moveBy(double valueX, double valueY) {
		return moveBy(valueX, valueY, false);
	}

	public Point2D moveBy(double valueX, double valueY, boolean assign) {
		if (assign) {
			return assignLocation(moveBy(this, valueX, valueY));
		}

		return moveBy(this, valueX, valueY);
	}

	public static Point2D moveBy(Point2D position, double valueX, double valueY) {
		double xLocation = position.getXLocation();
		double yLocation = position.getYLocation();
		return new Point2D(xLocation + valueX, yLocation + valueY);
	}

	public Point2D moveBy(double value) {
		return moveBy(value, false);
	}

	public Point2D moveBy(double value, boolean assign) {
		if (assign) {
			return assignLocation(moveBy(this, value));
		}

		return moveBy(this, value);
	}

	/**
	 * Adds the same offset to both coordinates: (1,2) moved by 3 gives (4,5).
	 */
	public static Point2D moveBy(Point2D position, double value) {
		double xLocation = position.getXLocation();
		double yLocation = position.getYLocation();
		return new Point2D(xLocation + value, yLocation + value);
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so null needs no separate check.
		if (!(obj instanceof Point2D)) {
			return false;
		}
		Point2D other = (Point2D) obj;
		// Exact comparison with no tolerance: -0.0 and 0.0 match, NaN coordinates never do, and
		// points reached by different arithmetic may differ in the last bit.
		if (xLocation == other.xLocation && yLocation == other.yLocation) {
			return true;
		}
		return false;
	}

	public boolean isValid() {
		return isValid(this);
	}

	/**
	 * Only NaN counts as invalid; infinite coordinates pass.
	 */
	public static boolean isValid(Point2D point) {
		return !Double.isNaN(point.xLocation) && !Double.isNaN(point.yLocation);
	}

	@Override
	public String toString() {
		return "(" + xLocation + ", " + yLocation + ")";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
		temp = Double.doubleToLongBits(xLocation + 0.0);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(yLocation + 0.0);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	public static Point2D create(double xLoc, double yLoc) {
		return new Point2D(xLoc, yLoc);
	}

	/**
	 * A null point throws NullPointerException when its coordinates are read.
	 */
	public static Point2D create(Point2D point) {
		return create(point.getXLocation(), point.getYLocation());
	}

	public Point2D chooseClosestPoint(List<Point2D> allPoints) {
		return chooseClosestPoint(this, allPoints);
	}

	/**
	 * Linear scan for the list element nearest referencePoint; the element itself is returned, not
	 * a copy.
	 */
	public static Point2D chooseClosestPoint(Point2D referencePoint, List<Point2D> allPoints) {
		if (allPoints == null || allPoints.isEmpty()) {
			throw new IllegalArgumentException("Point2D::ToClosestPoint cannot be null or empty");
		}

		Point2D closestPoint = null;
		double minDistance = Double.MAX_VALUE;

		for (Point2D point : allPoints) {
			double distance = referencePoint.distanceTo(point);

			// Strict less-than keeps the first of equally near points. NaN distances never compare
			// less, so points with NaN coordinates are skipped, and if the reference point is
			// unknown none qualifies and null is returned.
			if (distance < minDistance) {
				minDistance = distance;
				closestPoint = point;
			}
		}

		return closestPoint;
	}
	
	/**
	 * Both coordinates are UNKNOWN_LOCATION, so isValid on the result is false.
	 */
	public static Point2D createUnknownPoint() {
		return new Point2D(UNKNOWN_LOCATION, UNKNOWN_LOCATION);
	}
}
