/*
 * Models a circle by its center and diameter and answers geometric questions about it: points on
 * the rim for a given x or y, whether a point lies on the rim, gaps to lines and other circles,
 * and intersection points. The geometric instance methods forward to static counterparts that take
 * the circle as first argument. Rim points come from solving (x-cx)² + (y-cy)² = r². Line
 * intersection solves a quadratic along the line. Circle intersection reduces to the radical line,
 * then reuses rawEquation, rawInverseEquation or the circle-line routine.
 */
package com.galrodor.lbs.indoorpositioning.algorithm.geom;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Circle2D {

    /**
     * Number of rim points returned by intersects(Circle2D, Circle2D) for two identical circles.
     * It is public and not final, so changing it changes every later call. The sample angles run
     * from 0 to 2π inclusive, so with 1000 the first and last points coincide.
     */
    public static int MAX_OVERLAP_RESOLUTION = 1000;
    
    private Point2D center;
    /**
     * Stored as a diameter; getRadius halves it on each call. Zero is accepted, and negatives are
     * rejected by the constructor and setDiameter.
     */
    private double diameter;
    
    public Circle2D(double xLoc, double yLoc, double diameter ) {
        this(Point2D.create(xLoc, yLoc), diameter);
    }
    
    public Circle2D (Point2D center, double diameter) {
        if ( center == null ) {
            throw new NullPointerException("Circle2D::Circle2D - The parameter center cannot be null!");
        }

        this.center = center;

        if ( diameter < 0) {
            throw new NullPointerException("Circle2D::Circle2D - The parameter diameter cannot be smaller than zero!");
        }

        this.diameter = diameter;
    }
    
    public Point2D getCenter() {
        return this.center;
    }

    /**
     * No null check is made here, unlike in the constructor.
     */
    public void setCenter(Point2D center ) {
        this.center = center;
    }

    public void setCenter(double xLoc, double yLoc ) {
        this.center = Point2D.create(xLoc, yLoc);
    }

    public double getDiameter() {
        return this.diameter;
    }
    
    public double getRadius() {
        return ( this.diameter / 2 );
    }

    public void setDiameter(double diameter ) {
        if ( diameter < 0) {
            throw new NullPointerException("Circle2D::setDiameter - The parameter diameter cannot be smaller than zero!");
        }
        this.diameter = diameter;
    }

    public double equation(double xLoc ) {
        return Circle2D.equation(this, xLoc);
    }
    
    /**
     * rightLeft true selects the upper y (center y plus the root), false the lower one.
     */
    public double equation(double xLoc, boolean rightLeft ) {
        return Circle2D.equation(this, xLoc, rightLeft);
    }

    /**
     * Solves the circle equation for y and returns both roots, upper first. Example: center (0,0),
     * diameter 2 and x 0.5 give addendum √0.75 ≈ 0.866 and points (0.5, 0.866), (0.5, -0.866). An
     * x farther than r from cx makes the radicand negative, so Math.sqrt yields NaN for both y
     * values; exactly at the rim both points are equal.
     */
    public static List<Point2D> rawEquation(Circle2D circle, double xLoc ) {
        double zeroXLoc = circle.getCenter().getXLocation();
        double zeroYLoc = circle.getCenter().getYLocation();
        double addendum =  Math.sqrt(Math.pow(circle.getRadius(), 2) - Math.pow(xLoc - zeroXLoc, 2));
        List<Point2D> equationPoints = Arrays.asList(Point2D.create(xLoc,  zeroYLoc + addendum), 
                Point2D.create(xLoc, zeroYLoc - addendum));    
        return equationPoints;
    }

    /**
     * Same as rawEquation with the axes swapped: for a fixed y it returns the right x (cx plus the
     * root) and then the left one.
     */
    public static List<Point2D> rawInverseEquation(Circle2D circle, double yLoc ) {
        double zeroXLoc = circle.getCenter().getXLocation();
        double zeroYLoc = circle.getCenter().getYLocation();
        double addendum = Math.sqrt(Math.pow(circle.getRadius(), 2) - Math.pow(yLoc - zeroYLoc, 2) );
        List<Point2D> equationPoints = Arrays.asList(Point2D.create(zeroXLoc + addendum,  yLoc), 
                Point2D.create(zeroXLoc - addendum, yLoc));    
        return equationPoints;
    }

    public static double equation(Circle2D circle, double xLoc ) {
        return Circle2D.equation(circle, xLoc, true);
    }

    /**
     * Returns one root of the same equation as rawEquation, choosing the sign with rightOne.
     */
    public static double equation(Circle2D circle, double xLoc, boolean rightOne ) {

        double zeroXLoc = circle.getCenter().getXLocation();
        double zeroYLoc = circle.getCenter().getYLocation();
        double addendum = Math.sqrt(Math.pow(circle.getRadius(), 2) - Math.pow(xLoc - zeroXLoc, 2));
        double yLoc = rightOne ? zeroYLoc + addendum : zeroYLoc - addendum;

        return yLoc;
    }

    public boolean isIntersected(Point2D point ) {
        return this.isIntersected(point.getXLocation(), point.getYLocation() );
    }
    
    public boolean isIntersected(double xLoc, double yLoc ) {
        return Circle2D.isIntersected(this, xLoc, yLoc);
    }

    /**
     * True only when yLoc equals one of the two rim y values at xLoc exactly, with no tolerance,
     * so a point off by one rounding bit gives false. An x outside the circle gives NaN, which
     * never compares equal.
     */
    public static boolean isIntersected(Circle2D circle, double xLoc, double yLoc ) {

        List<Point2D> equationPoints = Circle2D.rawEquation(circle, xLoc);
        boolean isIntersected = false;

        for ( Point2D point : equationPoints ) {
            if ( point.getYLocation() == yLoc ) {
                isIntersected = true;
                break;
            }
        }
        return isIntersected;
    }

    public double distanceTo(Line2D line ) {
        return Circle2D.distanceTo(this, line);
    }

    /**
     * Returns the gap between the rim and the line, or 0 when the line touches or cuts the circle.
     */
    public static double distanceTo(Circle2D circle, Line2D line ) {

        double radius = circle.getRadius();

        double centerXLocation = circle.getCenter().getXLocation();
        double centerYLocation = circle.getCenter().getYLocation();

        Point2D centerPoint = Point2D.create(centerXLocation, 
                centerYLocation);

        // firstPoint lies on the line at the center's x, so distanceToCenter below is the vertical
        // gap from the center to the line. secondPoint, one unit to the right, supplies the line's
        // direction.
        double firstPointXLocation = centerXLocation;
        double firstPointYLocation = line.equation(firstPointXLocation);

        Point2D firstPoint = Point2D.create(firstPointXLocation, 
                firstPointYLocation );

        double secondPointXLocation =  centerXLocation + 1;
        double secondPointYLocation = line.equation(secondPointXLocation);

        Point2D secondPoint = Point2D.create(secondPointXLocation, 
                secondPointYLocation );

        double distanceToCenter = firstPoint.distanceTo(centerPoint);
        // The vertical gap is scaled by the absolute sine of the angle Point2D.angleTo returns for
        // the three points, and the radius is then taken off.
        double angle = Point2D.angleTo(firstPoint, centerPoint, secondPoint);
        double distance = Math.abs(distanceToCenter * Math.sin(angle));

        double adjustedDistance = distance - radius;

        // Returns 0 when the line reaches the circle. Otherwise the gap between the rim and the
        // line is returned.
        return ( adjustedDistance <= 0 ) 
        ? 0 : adjustedDistance; 
    }

    public double squaredDistanceTo(Line2D line ) {
        return Circle2D.squaredDistanceTo(this, line);
    }

    /**
     * Square of the clamped gap, so it is 0 whenever the line meets the circle.
     */
    public static double squaredDistanceTo(Circle2D circle, Line2D line ) {
        return Math.pow(Circle2D.distanceTo(circle, line), 2);
    }

    public double distanceTo(Circle2D circle ) {
        return Circle2D.distanceTo(this, circle);
    }

    /**
     * Gap between the rims: center distance minus both radii, clamped at 0 so overlapping or
     * nested circles give 0. Example: centers 5 apart with radii 1 and 2 give 2.
     */
    public static double distanceTo(Circle2D circle, Circle2D otherCircle ) {
        double distance = circle.getCenter().distanceTo(otherCircle.getCenter());
        distance -= circle.getRadius();
        distance -= otherCircle.getRadius();

        return ( distance < 0 ) ? 0 : distance;
    }

    public double squaredDistanceTo(Circle2D circle ) {
        return Circle2D.squaredDistanceTo(this, circle);
    }

    public static double squaredDistanceTo(Circle2D circle, Circle2D otherCircle ) {
        return Math.pow(Circle2D.distanceTo(circle, otherCircle), 2);
    }

    public List<Point2D> intersects(Point2D point ) {
        return Circle2D.intersects(this, point);
    }

    /**
     * Tests only the upper half, since equation(x) uses rightOne true, and compares exactly. On a
     * match the result holds a point made by Point2D.create from the argument.
     */
    public static List<Point2D> intersects(Circle2D circle, Point2D point ) {

        double pointXLocation = point.getXLocation();
        double pointYLocation = point.getYLocation();

        double locationOnEquation = circle.equation(pointXLocation);
        if ( locationOnEquation != pointYLocation ) {
            return Collections.emptyList();
        }

        return Collections.singletonList(Point2D.create(point));
    }

    public List<Point2D> intersects(Line2D line ) {
        return Circle2D.intersects(this, line);
    }

    /**
     * Treats the line as infinite through its points P0 and P1. A point P0 + t(P1-P0) is on the
     * circle when a·t² - 2b·t + c = 0, whose roots are b/a ± √d. Returns zero, one or two points.
     */
    public static List<Point2D> intersects(Circle2D circle, Line2D line ) {

        if ( line == null ) {
            return Collections.emptyList(); 
        }

        double x1 = line.getSecondPoint().getXLocation() - line.getFirstPoint().getXLocation();
        double y1 = line.getSecondPoint().getYLocation() - line.getFirstPoint().getYLocation();
        double x2 = circle.getCenter().getXLocation() - line.getFirstPoint().getXLocation();
        double y2 = circle.getCenter().getYLocation() - line.getFirstPoint().getYLocation();
        double r = circle.getRadius();

        double a = x1 * x1 + y1 * y1;
        double b = x1 * x2 + y1 * y2;
        double c = x2 * x2 + y2 * y2 - (r * r);
        // d is the discriminant divided by a²: negative means the line misses the circle, and zero
        // means it touches.
        double d = (b / a) * (b / a) - (c / a);

        if ( d < 0 ) {
            return Collections.emptyList();
        }

        double e = Math.sqrt(d);
        // Points are built as P0 - t·(P1-P0), so t1 and t2 are the negated roots. Example: line
        // (0,0)-(1,0) and a circle at (2,0) of diameter 2 give a=1, b=2, c=3, d=1, t1=-1 and
        // t2=-3, and so points (1,0) and (3,0).
        double t1 = -(b / a) + e;
        double t2 = -(b / a) - e;

        Point2D firstPoint = Point2D.create(line.getFirstPoint().getXLocation() - x1 * t1, 
                line.getFirstPoint().getYLocation() - y1 * t1);

        // A tangent line produces a single-element list.
        if ( d == 0 ) {
            return Collections.singletonList(firstPoint);
        }

        Point2D secondPoint = Point2D.create(line.getFirstPoint().getXLocation() - x1 * t2, 
                line.getFirstPoint().getYLocation() - y1 * t2);

        List<Point2D> intersectionPoints = Arrays.asList(firstPoint, secondPoint);

        return intersectionPoints;
    }

    public List<Point2D> intersects(Circle2D otherCircle ) {
        return Circle2D.intersects(this, otherCircle);
    }

    /**
     * Subtracting the two circle equations leaves the radical line x·dx + y·dy = a, which holds
     * the common points; the cases below find where it meets the first circle.
     */
    public static List<Point2D> intersects(Circle2D circle, Circle2D otherCircle ) {

        List<Point2D> intersectionPoints = null;

        double x1 = circle.getCenter().getXLocation();
        double y1 = circle.getCenter().getYLocation();
        double r1 = circle.getRadius();
        double x2 = otherCircle.getCenter().getXLocation();
        double y2 = otherCircle.getCenter().getYLocation();
        double r2 = otherCircle.getRadius();
        double dx = x1 - x2, dy = y1 - y2, dr = r1 - r2, a;

        // Identical circles: instead of infinitely many points, MAX_OVERLAP_RESOLUTION points
        // sampled around the rim are returned as an unmodifiable list.
        if (dx == 0 && dy == 0 && dr == 0) {
            /* The circles are coincident and there are an infinite number of
             * intersection points. Thre is no way to present this considering
             * the return value of the method
             */
            
            LinkedList<Point2D> resultList = new LinkedList<Point2D> ();
            

            for ( int index = 0; index < Circle2D.MAX_OVERLAP_RESOLUTION; index++) {
                double step = Math.PI * 2 * index / ( Circle2D.MAX_OVERLAP_RESOLUTION - 1 ); 
                double xLoc = x1 + r1 * Math.cos( step );
                double yLoc = y1 + r1 * Math.sin( step );
                resultList.add(Point2D.create(xLoc, yLoc));
            }

            return Collections.unmodifiableList(resultList);
        } 
        else if ( dx == 0 && dy==0 && dr != 0 ) {
            return Collections.emptyList();
        } 
        else {
            // Example: circles at (0,0) and (1,0), both of diameter 2, give dx=-1, dy=0 and
            // a=-0.5, so the radical line is x = 0.5.
            a = - (r1 * r1 - r2 * r2 - (x1 * x1 - x2 * x2) 
                    - (y1 * y1 - y2 * y2)) / 2;
        }
        
        // With dx zero the radical line is horizontal at y = a/dy, and rawInverseEquation gives
        // the x values. With dy zero it is vertical at x = a/dx, and rawEquation gives (0.5,
        // ±0.866) for the example above. Circles that do not meet yield NaN coordinates here, not
        // an empty list.
        if ( dx == 0 && dy != 0 ) {
            return Circle2D.rawInverseEquation(circle, a / dy);
        }
        else if ( dx != 0 && dy == 0) {
            return Circle2D.rawEquation(circle, a / dx);
        }

        // Otherwise the radical line is built from its axis intercepts (0, a/dy) and (a/dx, 0) and
        // passed to the circle-line routine. That routine returns an empty list when the circles
        // are apart.
        Point2D firstPoint = Point2D.create(0, a / dy);
        Point2D secondPoint = Point2D.create(a / dx, 0);
        Line2D intersectLine = new Line2D( firstPoint, secondPoint );
        intersectionPoints = Circle2D.intersects(circle, intersectLine);
        
        return intersectionPoints;
    }

    public boolean isIntersected(Circle2D otherCircle ) {
        return Circle2D.isIntersected(this, otherCircle);
    }

    /**
     * Returns false for concentric circles of different radii and when the rims are apart, and
     * true otherwise. Only the sum of radii is checked, so a smaller circle lying off-center
     * inside a larger one also counts as intersected.
     */
    public static boolean isIntersected(Circle2D circle, Circle2D otherCircle ) {
        
        boolean isIntersected = false;

        double centerDistance = circle.getCenter().distanceTo(otherCircle.getCenter());
        double circleRadius = circle.getRadius();
        double otherCircleRadius = otherCircle.getRadius();
        double distance = centerDistance - circleRadius - otherCircleRadius;

        if ( (centerDistance == 0) &&  (circleRadius != otherCircleRadius) ) {
            isIntersected = false;
        } 
        else if ( distance > 0 ) {
            isIntersected = false;
        } 
        else {
            isIntersected = true;
        }

        return isIntersected;
    }

    public static Circle2D create(Point2D center, double diameter ) {
        return new Circle2D(center, diameter);
    }
}
