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
