package com.galrodor.lbs.indoormapviewer.common;

/**
 * A position on a floor map, in the map's own coordinates; the positioning's 2D point.
 */
public class Point2D extends com.galrodor.lbs.indoorpositioning.algorithm.geom.Point2D {

    public Point2D(double x, double y) {
        super(x, y);
    }
}
