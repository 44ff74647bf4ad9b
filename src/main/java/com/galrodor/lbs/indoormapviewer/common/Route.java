package com.galrodor.lbs.indoormapviewer.common;

import java.util.Collections;
import java.util.List;

/**
 * The points of a route on one floor in walking order: the start, the map's nodes on the way and
 * the destination.
 */
public class Route {
    private final List<Point2D> points;

    public Route(List<Point2D> points) {
        this.points = Collections.unmodifiableList(points);
    }

    public List<Point2D> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return points.toString();
    }
}
