/*
 * Exercises the 2D geometry types: distances, angles and scaling for Point2D, crossings and
 * distances for Line2D, Circle2D against circles and lines, and PairPoint2D. Lines act as
 * infinite, so a crossing may fall beyond the two given points. The expected numbers show that the
 * third Circle2D constructor argument acts as a diameter, so a value of 10 gives radius 5.
 */
package com.galrodor.lbs.indoorpositioning.algorithm.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class GeometryTest {

    /**
     * Compares both coordinates with a 1e-9 tolerance.
     */
    static void assertPoint(double x, double y, Point2D point) {
        assertEquals(x, point.getXLocation(), 1e-9);
        assertEquals(y, point.getYLocation(), 1e-9);
    }

    @Test
    public void pointDistancesAnglesAndClosestPoint() {
        Point2D origin = Point2D.create(0, 0);
        assertEquals(5, origin.distanceTo(3, 4), 1e-9);
        assertEquals(25, origin.squaredDistanceTo(Point2D.create(3, 4)), 1e-9);
        assertPoint(2, 1, origin.midPointTo(Point2D.create(4, 2)));
        // Going from (1,0) to (0,-1) around the origin yields 3π/2, while two points on the same
        // ray, y = 7x, yield 0.
        assertEquals(3 * Math.PI / 2, origin.angleTo(Point2D.create(1, 0), Point2D.create(0, -1)), 1e-9);
        assertEquals(0, origin.angleTo(Point2D.create(0.1, 0.7), Point2D.create(0.3, 2.1)), 1e-9);
        // scaleBy divides component by component: 6 / 2 = 3 and 8 / 4 = 2.
        assertPoint(3, 2, Point2D.create(6, 8).scaleBy(Point2D.create(2, 4)));
        List<Point2D> points = Arrays.asList(Point2D.create(5, 5), Point2D.create(1, 1), Point2D.create(-1, -1));
        // (1,1) and (-1,-1) lie at the same distance from the origin, and the earlier one in the
        // list is expected.
        assertPoint(1, 1, origin.chooseClosestPoint(points));
        assertFalse(Point2D.createUnknownPoint().isValid());
    }

    @Test
    public void linesCrossingParallelAndTheirDistance() {
        Line2D diagonal = Line2D.create(0, 0, 1, 1);
        List<Point2D> crossing = diagonal.intersects(Line2D.create(0, 2, 2, 0));
        assertEquals(1, crossing.size());
        assertPoint(1, 1, crossing.get(0));
        // y = 3x meets y = 1 - x/3 where 10x/3 = 1, which gives (0.3, 0.9).
        assertPoint(0.3, 0.9, Line2D.create(0, 0, 1, 3).intersects(Line2D.create(0, 1, 3, 0)).get(0));
        assertEquals(Math.PI / 2, diagonal.angleTo(Line2D.create(0, 2, 2, 0)), 1e-9);
        Line2D vertical = Line2D.create(1, 0, 1, 1);
        assertFalse(vertical.isIntersected(Line2D.create(2, 0, 2, 1)));
        assertTrue(vertical.intersects(Line2D.create(2, 0, 2, 1)).isEmpty());
        Line2D parallel = Line2D.create(0, 2, 1, 3);
        assertTrue(diagonal.intersects(parallel).isEmpty());
        assertFalse(diagonal.isIntersected(parallel));
        // y = x and y = x + 2 lie 2 / √2 = √2 apart; crossing lines are 0 apart.
        assertEquals(Math.sqrt(2), diagonal.distanceTo(parallel), 1e-9);
        assertEquals(0, diagonal.distanceTo(Line2D.create(0, 2, 2, 0)), 0);
        // The line through (1,2) and (2,5) is y = 3x - 1, so x = 4 gives 11.
        assertEquals(11, Line2D.create(1, 2, 2, 5).equation(4), 1e-9);
        assertEquals(Math.sqrt(2), new PairPoint2D(Point2D.create(0, 0), Point2D.create(1, 1)).distance(), 1e-9);
    }

    @Test
    public void twoCirclesMeetWhereTheyAreBothTheirRadiusAway() {
        Point2D center = Point2D.create(6, 2);
        // Both radii are 5 and the centres lie √40 apart, so there are two crossings, each 5 from
        // both centres.
        List<Point2D> points = new Circle2D(0, 0, 10).intersects(new Circle2D(center, 10));
        assertEquals(2, points.size());
        for (Point2D point : points) {
            assertEquals(5, point.distanceTo(0, 0), 1e-9);
            assertEquals(5, point.distanceTo(center), 1e-9);
        }
    }

    @Test
    public void tangentApartAndConcentricCircles() {
        Circle2D circle = new Circle2D(0, 0, 10);
        // Centres 10 apart with radii 5 touch at one point, and that point comes back twice.
        List<Point2D> touching = circle.intersects(new Circle2D(10, 0, 10));
        assertPoint(5, 0, touching.get(0));
        assertPoint(5, 0, touching.get(1));
        assertTrue(circle.isIntersected(new Circle2D(10, 0, 10)));

        Circle2D apart = new Circle2D(20, 0, 10);
        assertFalse(circle.isIntersected(apart));
        // A centre distance of 20 minus the two radii of 5 leaves a gap of 10.
        assertEquals(10, circle.distanceTo(apart), 1e-9);

        // A radius-2 circle inside a concentric radius-5 circle never meets it, while an identical
        // circle yields MAX_OVERLAP_RESOLUTION points.
        assertTrue(circle.intersects(new Circle2D(0, 0, 4)).isEmpty());
        assertFalse(circle.isIntersected(new Circle2D(0, 0, 4)));
        assertEquals(Circle2D.MAX_OVERLAP_RESOLUTION, circle.intersects(new Circle2D(0, 0, 10)).size());
    }

    @Test
    public void circleAndLine() {
        Circle2D circle = new Circle2D(0, 0, 10);
        // The line y = 5 touches the radius-5 circle once at (0,5), y = 3 cuts it twice, and y = 6
        // misses it.
        List<Point2D> tangent = circle.intersects(Line2D.create(-1, 5, 1, 5));
        assertEquals(1, tangent.size());
        assertPoint(0, 5, tangent.get(0));
        assertEquals(2, circle.intersects(Line2D.create(-1, 3, 1, 3)).size());
        assertTrue(circle.intersects(Line2D.create(-1, 6, 1, 6)).isEmpty());
        // The line y = 8 lies 8 - 5 = 3 outside the circle, and a cutting line gives a distance of
        // 0.
        assertEquals(3, circle.distanceTo(Line2D.create(-1, 8, 1, 8)), 1e-9);
        assertEquals(0, circle.distanceTo(Line2D.create(-1, 3, 1, 3)), 0);
    }
}
