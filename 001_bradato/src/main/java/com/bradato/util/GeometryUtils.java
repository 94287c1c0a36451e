package com.bradato.util;

import java.awt.geom.Line2D;

/**
 * Planar geometry helpers. Angles are in radians.
 */
public final class GeometryUtils {

    /**
     * Values whose absolute difference is below this are taken as equal.
     */
    private static final double EPSILON = 1e-10;

    private GeometryUtils() {
    }

    /**
     * @param v the value.
     * @return true if the value is zero within a small tolerance.
     */
    public static boolean isZero(final double v) {
        return Math.abs(v) < EPSILON;
    }

    /**
     * @param a first value.
     * @param b second value.
     * @return true if the values are equal within a small tolerance.
     */
    public static boolean equals(final double a, final double b) {
        return a == b || isZero(a - b);
    }

    /**
     * Angle of the direction from (x1,y1) to (x2,y2), counter-clockwise from the positive x axis.
     *
     * @return the angle in radians, from -PI to PI.
     */
    public static double getAngle(final double x1, final double y1, final double x2, final double y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }

    /**
     * Tests whether a point on the line through (x1,y1) and (x2,y2) lies on the segment between
     * them, the endpoints included.
     *
     * @param px x of the point.
     * @param py y of the point.
     * @return true if the point is within the segment's bounds, within a small tolerance.
     */
    public static boolean lineContains(final double px, final double py,
                                       final double x1, final double y1, final double x2, final double y2) {
        return px >= Math.min(x1, x2) - EPSILON && px <= Math.max(x1, x2) + EPSILON
            && py >= Math.min(y1, y2) - EPSILON && py <= Math.max(y1, y2) + EPSILON;
    }

    /**
     * Tests whether the segment (x1,y1)-(x2,y2) intersects the segment (x3,y3)-(x4,y4). Touching
     * endpoints and collinear overlap count as intersecting.
     *
     * @return true if the segments intersect.
     */
    public static boolean linesIntersect(final double x1, final double y1, final double x2, final double y2,
                                         final double x3, final double y3, final double x4, final double y4) {
        return Line2D.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4);
    }
}
