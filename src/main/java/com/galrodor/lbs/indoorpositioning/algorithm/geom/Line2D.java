/*
 * Treats the line through two points as infinite and works in slope form, y = y0 + m(x - x0), with
 * m taken from the point pair. Intersections, parallel tests, angles and distances between lines
 * all derive from the two slopes and the first points. The geometric instance methods forward to
 * static ones. Vertical lines have an infinite slope: isParallel handles it, but the slope form
 * cannot give a finite y for them.
 */
package com.galrodor.lbs.indoorpositioning.algorithm.geom;

import java.util.Collections;
import java.util.List;

public class Line2D {
    
    
    /**
     * Holds both defining points. getSegmentPoints hands out this same object, so writing its
     * public fields moves the line.
     */
    private PairPoint2D segmentPoints = null;

    public Line2D(double xLoc0, double yLoc0, double xLoc1, double yLoc1) {
        this.segmentPoints = PairPoint2D.create(new Point2D(xLoc0, yLoc0),
                new Point2D(xLoc1, yLoc1));
    }

    /**
     * Stores the given points themselves in a new pair; no new points are made.
     */
    public Line2D(Point2D firstPoint, Point2D secondPoint) {
        if ( firstPoint == null || secondPoint == null ) {
            throw new NullPointerException("Line2D::Line2D - Intercept points "
                    + "cannot be null");
        }
        this.segmentPoints = new PairPoint2D(firstPoint, secondPoint);
    }

    public PairPoint2D getSegmentPoints() {
        return this.segmentPoints;
    }

    public void setFirstPoint(Point2D segmentPoint) {
        if ( segmentPoint == null ) {
            throw new NullPointerException("Line2D::setFirstPoint - "
                    + "Segment point cannot be null!");
        }
        this.segmentPoints.firstPoint = segmentPoint;
    }

    public Point2D getFirstPoint() {
        return this.segmentPoints.firstPoint;
    }

    public void setSecondPoint(Point2D segmentPoint) {
        if ( segmentPoint == null ) {
            throw new NullPointerException("Line2D::setSecondPoint - "
                    + "Segment point cannot be null!");
        }
        this.segmentPoints.secondPoint = segmentPoint;
    }

    public Point2D getSecondPoint() {
        return this.segmentPoints.secondPoint;
    }

    public double getLength() {
        return this.segmentPoints.distance();
    }

    /**
     * Returns the y location on this line for the given x location.
     * @param xLoc
     * @return 
     */
    
    public double equation(double xLoc ) {
        return Line2D.equation(this, xLoc);
    }

    /**
     * Point-slope form through the first point. Example: points (0,0) and (2,4) give slope 2, so x
     * 3 gives 6. Vertical lines have an infinite slope, so the result is not a finite number.
     */
    public static double equation(Line2D line, double xLoc ) {
        
        double p0XLoc = line.getFirstPoint().getXLocation();
        double p0YLoc = line.getFirstPoint().getYLocation();
        double a = line.slope();
        double yLoc = p0YLoc + (( xLoc - p0XLoc ) * a);

        return yLoc;
    }

    public boolean isIntersected(Point2D point ) {
        return this.isIntersected(point.getXLocation(), 
                point.getYLocation() );
    }
    
    public boolean isIntersected(double xLoc, double yLoc ) {
        return Line2D.isIntersected(this, xLoc, yLoc);
    }

    /**
     * Exact comparison with no tolerance, so rounding in equation can make a point on the line
     * test false.
     */
    public static boolean isIntersected(Line2D line, double xLoc, double yLoc ) {
        
        boolean result = false;
        double locationOnLine = line.equation(xLoc);
        
        if ( locationOnLine == yLoc ) {
            result = true;
        }

        return result;
    }

    public double slope() {
        return this.segmentPoints.slope();
    }

    public double slopeTo(Line2D otherLine ) {
        return Line2D.slopeTo(this, otherLine);
    }

    /**
     * Perpendicular lines have no finite slope between them, so positive
     * infinity is returned for them, and angleTo gives PI/2.
     * 
     * @param line
     * @param otherLine
     * @return 
     */
    
    public static double slopeTo(Line2D line, Line2D otherLine ) {
        
        // Tangent of the angle between the lines, (m0-m1)/(1+m0·m1). Example: slopes 1 and 0 give
        // 1, so angleTo gives π/4. Equal slopes go straight to 0.
        double slopeOfRect = line.slope();
        double slopeOfOtherRect = otherLine.slope();

        double signedSlope = 0;

        if ( slopeOfRect == slopeOfOtherRect ) {
            signedSlope = 0;
        } 
        else if ( (slopeOfRect * slopeOfOtherRect) == -1 ) {
            signedSlope = Double.POSITIVE_INFINITY;
        } 
        else {
            signedSlope = ( slopeOfRect - slopeOfOtherRect ) / ( 1 + ( slopeOfRect * slopeOfOtherRect ));
        }

        return signedSlope;
    }

    /**
     * atan keeps the result in (-π/2, π/2], so the angle is signed and never obtuse.
     */
    public double angleTo(Line2D otherLine ) {
        return Math.atan(this.slopeTo(otherLine));
    }

    public List<Point2D> intersects(Line2D line ) {
        return Line2D.intersects(this, line);
    }

    /**
     * Solves m0(x-x0) + y0 = m1(x-x1) + y1 for x = (m1*x1 - m0*x0 - (y1-y0)) / (m1-m0). Equal
     * slopes give an empty list, and that includes coincident lines and two vertical lines.
     */
    public static List<Point2D> intersects(Line2D line, Line2D otherLine ) {

        double slope0 = line.slope();
        double slope1 = otherLine.slope();
        double slopeDiff = slope1 - slope0;

        if ( Line2D.isParallel(slope0, slope1) ) {
            return Collections.emptyList();
        }

        // The variables are reused. yIntercept first holds m1·x1 - m0·x0. After the next lines
        // xLocation and otherXlocation hold y0 and y1, and then the solved x and the other line's
        // y at that x.
        double xLocation = line.getFirstPoint().getXLocation();
        double xCoeff = slope0 * xLocation;
        double otherXlocation = otherLine.getFirstPoint().getXLocation();
        double yIntercept = ( ( slope1 * otherXlocation ) - xCoeff );

        xLocation = line.getFirstPoint().getYLocation();
        otherXlocation = otherLine.getFirstPoint().getYLocation();
        // Example: line (0,0)-(1,1) with slope 1 and line (0,2)-(1,1) with slope -1 give slopeDiff
        // -2 and x = 0/-2 - (2-0)/-2 = 1. Both equations then give y 1, so the point is (1,1).
        xLocation = yIntercept / slopeDiff - ( otherXlocation - xLocation ) / slopeDiff;
        yIntercept = Line2D.equation(line, xLocation);
        otherXlocation = Line2D.equation(otherLine, xLocation);

        // The two evaluations may differ in their last bits, so they are compared with a relative
        // tolerance. A NaN result still throws.
        if ( !( Math.abs(yIntercept - otherXlocation) <= 1e-9 * Math.max(1.0, Math.abs(yIntercept)) ) ) {
            throw new IllegalStateException("Line2D::intersects - Location missmatch!");
        }

        Point2D point = Point2D.create(xLocation, yIntercept);

        return Collections.singletonList(point);
    }

    public boolean isIntersected(Line2D line ) {
        return Line2D.isIntersected(this, line);
    }

    /**
     * True whenever the slopes differ. Two vertical lines are parallel.
     */
    public static boolean isIntersected(Line2D line, Line2D otherLine ) {

        double slope0 = line.slope();
        double slope1 = otherLine.slope();
        
        return !Line2D.isParallel(slope0, slope1);
    }

    /**
     * Equal slopes are parallel, and so are two infinite ones, whatever their signs.
     */
    private static boolean isParallel(double slope0, double slope1 ) {
        return ( slope1 - slope0 == 0 || ( Double.isInfinite(slope0) && Double.isInfinite(slope1) ) );
    }

    /**
     * Distance between two parallel lines; zero for lines that are not parallel.
     * @param line
     * @return 
     */
    
    public double distanceTo(Line2D line ) {
        return Line2D.distanceTo(this, line);
    }

    /**
     * Uses the first point of each line: |m(x0-x1) - (y0-y1)| / √(1+m²). Example: y=x through
     * (0,0) and y=x+2 through (0,2) give 2/√2 ≈ 1.414.
     */
    public static double distanceTo(Line2D line, Line2D otherLine ) {

        double value = 0.0;

        double slope0 = line.slope();
        double slope1 = otherLine.slope();

        if ( slope0 != slope1 ) {
            return value;
        }

        Point2D p0 = line.getFirstPoint();
        Point2D p1 = otherLine.getFirstPoint();

        double p0XLoc = p0.getXLocation();
        double p0YLoc = p0.getYLocation();
        double p1XLoc = p1.getXLocation();
        double p1YLoc = p1.getYLocation();

        double slopeSquared = 1+ (slope0 * slope0);

        value = (Math.abs(slope0 * (p0XLoc - p1XLoc) - (p0YLoc - p1YLoc))) / 
                (Math.sqrt(slopeSquared));

        return value;
    }

    public double squaredDistanceTo(Line2D line ) {
        return Line2D.squaredDistanceTo(this, line);
    }

    public static double squaredDistanceTo(Line2D line, Line2D otherLine ) {
        return Math.pow(Line2D.distanceTo(line, otherLine), 2);
    }

    public static Line2D create(double xLoc0, double yLoc0, 
            double xLoc1, double yLoc1) {

        Line2D line = new Line2D(xLoc0, yLoc0, xLoc1, yLoc1);
        return line;
    }

    public static Line2D create(Point2D firstPoint, Point2D secondPoint) {
        return new Line2D(firstPoint, secondPoint);
    }

    /**
     * Creates the line through the centers of the two circles.
     * @param circle
     * @param otherCircle
     * @return 
     */
    
    public static Line2D toLineFromTwoCircles(Circle2D circle, Circle2D otherCircle ) {

        // The line stores the circles' own center objects. A later setCenter on either circle
        // replaces that circle's reference and leaves the line where it was.
        Line2D line = create(circle.getCenter(), otherCircle.getCenter());

        return line;
    }
}
