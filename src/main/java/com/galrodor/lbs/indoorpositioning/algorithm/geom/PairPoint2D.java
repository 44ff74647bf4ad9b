/*
 * Holds two points in public, writable fields and derives the distance, slope and direction angle
 * between them; Line2D keeps its defining points in one of these. Order matters for equals and
 * angle but not for slope.
 */
package com.galrodor.lbs.indoorpositioning.algorithm.geom;

public class PairPoint2D {
    
    public Point2D firstPoint   = null;
    public Point2D secondPoint  = null;

    public PairPoint2D(Point2D firstPoint, Point2D secondPoint) {
        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PairPoint2D)) {
            return false;
        }
        PairPoint2D otherPointPair = (PairPoint2D) object;
        // Two pairs are the same if both of their points are equal
        return otherPointPair.firstPoint.equals(firstPoint) && 
                otherPointPair.secondPoint.equals(secondPoint);
    }

    @Override
    public int hashCode() {
        // XOR is symmetric, so a pair and its swap hash alike even though equals tells them apart;
        // a null point counts as 0.
        return ( (firstPoint == null) ? 0 : firstPoint.hashCode() ) ^ 
                    ( (secondPoint == null) ? 0 : secondPoint.hashCode() );
    }

    public double distance() {
        return this.firstPoint.distanceTo(this.secondPoint);
    }

    public double slope() {
        
        // Δy/Δx taken as first minus second, which equals second minus first. A vertical pair
        // gives an infinite slope, and identical points give NaN.
        double tempX = this.firstPoint.getXLocation() - this.secondPoint.getXLocation();
        double tempY = this.firstPoint.getYLocation() - this.secondPoint.getYLocation();
        
        return ( tempY / tempX );
    }
    public double angle() {
        
        // atan2 of first minus second gives the direction from the second point to the first, in
        // (-π, π]. Example: first (0,0) and second (1,1) give -3π/4.
        double tempX = this.firstPoint.getXLocation() - this.secondPoint.getXLocation();
        double tempY = this.firstPoint.getYLocation() - this.secondPoint.getYLocation();
        
        return Math.atan2(tempY, tempX);
    }

    public static PairPoint2D create(Point2D firstPoint, Point2D secondPoint ) {
        return new PairPoint2D(firstPoint, secondPoint);
    }
}
