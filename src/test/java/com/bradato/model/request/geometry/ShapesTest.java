/*
 * Checks the geometry shapes (circle, ellipse, rectangle and polygon) for point containment,
 * intersection in both directions, bounding boxes, unit conversion, encoding to a flat array and
 * ordering. Several cases are set up so that the only contact is an edge crossing, a point on the
 * boundary or a single corner, which decides the answer where the shapes only just meet or miss.
 * assertIntersects runs every pairwise check both ways round.
 */
package com.bradato.model.request.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradato.model.GeoUnits;
import com.bradato.model.Point;

import org.junit.Test;

/** Point containment, intersection, bounding boxes, unit conversion and encoding of the geometry shapes. */
public class ShapesTest {

    /**
     * A 2 by 2 square from the origin, shared by several checks.
     */
    private static final Polygon SQUARE = new Polygon(new Point(0, 0), new Point(2, 0), new Point(2, 2), new Point(0, 2));

    @Test
    public void containsCountsEdgesForRoundShapesAndRectanglesButPolygonsAreHalfOpen() {
        // (3,4) lies at distance exactly 5, on the circle, and counts as inside; (4,4) is about
        // 5.66 away.
        assertTrue(new Circle(new Point(0, 0), 5).contains(new Point(3, 4)));
        assertFalse(new Circle(new Point(0, 0), 5).contains(4, 4));
        // (2,0) is on the ellipse's end and counts; (1.5,0.8) gives 0.5625+0.64=1.2025, more than
        // 1, so it is outside.
        assertTrue(new Ellipse(new Point(0, 0), 2, 1).contains(2, 0));
        assertFalse(new Ellipse(new Point(0, 0), 2, 1).contains(1.5, 0.8));
        // The corners can be given in either order, and a point on an edge is inside.
        assertTrue(new Rectangle(new Point(2, 2), new Point(0, 0)).contains(2, 1));
        assertFalse(new Rectangle(0, 0, 2, 2).contains(2.1, 1));
        assertTrue(SQUARE.contains(1, 1));
        // Ray casting to the right: the bottom and left edges are outside, the top and right inside.
        assertFalse(SQUARE.contains(1, 0));
        assertFalse(SQUARE.contains(0, 1));
        assertTrue(SQUARE.contains(1, 2));
        assertTrue(SQUARE.contains(2, 1));
    }

    @Test
    public void intersectsBoundsConvertsAndEncodes() {
        Circle unit = new Circle(new Point(0, 0), 1);
        // Centers 3 apart with radii summing to 3 means touching, which counts; at 3.1 apart there
        // is a gap.
        assertTrue(unit.intersects(new Circle(new Point(3, 0), 2)));
        assertFalse(unit.intersects(new Circle(new Point(3.1, 0), 2)));
        assertTrue(unit.fastIntersects(new Rectangle(0.9, 0.9, 2, 2)));
        // The unit circle's box reaches (1,1) and overlaps the rectangle, so fastIntersects is
        // true, but the nearest corner (0.9,0.9) is about 1.27 from the center, outside the
        // circle.
        assertFalse(unit.intersects(new Rectangle(0.9, 0.9, 2, 2)));
        assertTrue(new Rectangle(0, 0, 2, 2).intersects(new Rectangle(2, 2, 3, 3)));
        // The first ellipse reaches x=2 and the second starts at 3-1.5=1.5, so they overlap.
        assertTrue(new Ellipse(new Point(0, 0), 2, 1).intersects(new Ellipse(new Point(3, 0), 1.5, 1)));
        assertTrue(SQUARE.lineIntersects(-1, 1, 3, 1));
        assertFalse(SQUARE.lineIntersects(3, 3, 4, 4));
        assertEquals(5.0, unit.distance(3, 4), 0);

        assertEquals(new Rectangle(-2, -1, 2, 1), new Ellipse(new Point(0, 0), 2, 1).getBoundingBox());
        double half = Math.sqrt(2.5);
        // At 45 degrees the box half-width is sqrt(4*0.5+1*0.5)=sqrt(2.5) on both axes.
        assertEquals(new Rectangle(-half, -half, half, half), new Ellipse(new Point(0, 0), 2, 1, Math.PI / 4).getBoundingBox());
        assertEquals(new Rectangle(0, -1, 3, 2), Rectangle.getBoundingBox(new Rectangle(0, 0, 2, 2), new Rectangle(1, -1, 3, 1)));
        // The union of two null boxes is null, as is the box of a polygon with no points.
        assertNull(Rectangle.getBoundingBox(null, null));
        assertNull(new Polygon().getBoundingBox());

        Circle degrees = new Circle(new Point(180, 90), 1);
        Circle radians = degrees.convert(GeoUnits.DEGREES, GeoUnits.RADIANS);
        // Converting to radians scales the center and the radius alike: 180 degrees becomes PI.
        assertEquals(Math.PI, radians.getCenterX(), 1e-12);
        assertEquals(Math.toRadians(1), radians.getRadius(), 1e-12);
        // Converting to the same units still returns a new object, equal to the original.
        assertNotSame(degrees, degrees.convert(GeoUnits.DEGREES, GeoUnits.DEGREES));
        assertEquals(degrees, degrees.convert(GeoUnits.DEGREES, GeoUnits.DEGREES));

        Polygon grown = new Polygon();
        grown.addPoint(1, 1);
        grown.addPoint(2, 2);
        // encode gives x,y pairs flattened in the order the points were added.
        assertArrayEquals(new double[] {1, 1, 2, 2}, grown.encode(), 0);
        Polygon decoded = new Polygon();
        decoded.decode(SQUARE.encode());
        assertEquals(SQUARE, decoded);
        // The encoded array keeps the rotation, so valueOf rebuilds an equal ellipse.
        assertEquals(new Ellipse(new Point(1, 2), 3, 1, 0.5), Ellipse.valueOf(new Ellipse(new Point(1, 2), 3, 1, 0.5).encode()));
        assertEquals(0, new Rectangle(0, 0, 2, 2).compareTo(new Rectangle(0, 0, 1, 4)));
        // The asserted results agree with ordering by area: 4 against 4 compares equal, and 4
        // against about 0.785 for the circle is greater.
        assertTrue(new Rectangle(0, 0, 2, 2).compareTo(new Circle(new Point(9, 9), 0.5)) > 0);
    }

    @Test
    public void polygonMeetsRectangleItCrossesWithNoCornerInside() {
        Polygon post = new Polygon(new Point(4, 0), new Point(6, 0), new Point(6, 10), new Point(4, 10));
        // Neither shape has a corner inside the other, so only the crossing edges show that they
        // meet.
        Rectangle bar = new Rectangle(0, 4, 10, 5);
        assertTrue(bar.lineIntersects(5, -1, 5, 11));
        assertTrue(post.intersects(bar));
        assertTrue(bar.intersects(post));
    }

    @Test
    public void axisAlignedEdgeOnlyCountsWhereItReachesTheEllipse() {
        // The edge x = 7.4 lies level with the center only beyond its end, at y = 8.3.
        Ellipse ellipse = new Ellipse(new Point(9.2, 8.3), 2.9, 2.1);
        // At x=7.4 the ellipse spans y from about 6.65 to 9.95 ((1.8/2.9)^2=0.385,
        // 2.1*sqrt(0.615)=1.65), so an edge ending at 6.4 misses it and one ending at 8.0 reaches
        // it.
        assertFalse(ellipse.intersects(new Rectangle(6.4, 2.2, 7.4, 6.4)));
        assertTrue(ellipse.intersects(new Rectangle(6.4, 2.2, 7.4, 8.0)));
    }

    @Test
    public void rotatedEllipseContainsThePointsItsOutlineAndBoxUse() {
        Ellipse tilted = new Ellipse(new Point(0, 0), 2, 1, Math.PI / 4);
        // getPoint(0) gives the outline point at the end of the long axis, here rotated 45
        // degrees.
        Point tip = tilted.getPoint(0);
        assertTrue(tilted.contains(tip.getX() * 0.99, tip.getY() * 0.99));
        // Turning the tip 90 degrees places it 2 from the center along the short axis, where the
        // ellipse reaches only 1.
        assertFalse(tilted.contains(-tip.getY(), tip.getX()));
        // Only the corner on the long axis reaches the ellipse.
        assertTrue(tilted.intersects(new Rectangle(tip.getX() - 0.1, tip.getY() - 0.1, tip.getX() + 1, tip.getY() + 1)));
        assertFalse(tilted.intersects(new Rectangle(-tip.getY() - 0.1, tip.getX() - 0.1, -tip.getY() + 1, tip.getX() + 1)));
    }

    @Test
    public void rotatedEllipsesGiveTheSameAnswerEachWayRound() {
        Ellipse flat = new Ellipse(new Point(0, 0), 3, 0.5, 0);
        Ellipse tilted = new Ellipse(new Point(2.5, 0.5), 1, 0.5, Math.PI / 3);
        // Both pairs are checked in each order, so the answer must not depend on which ellipse's
        // rotation is used.
        assertIntersects(true, flat, tilted);
        Ellipse left = new Ellipse(new Point(0, 0), 2, 0.5, Math.PI / 4);
        Ellipse right = new Ellipse(new Point(2, 0), 1, 0.5, Math.PI / 6);
        assertIntersects(false, left, right);
    }

    @Test
    public void circleMeetsEllipseAwayFromThePointFacingIt() {
        // The ellipse rotated 90 degrees reaches y=3 and the circle reaches down to 2.8; in the
        // second pair, at x=2 the ellipse spans y up to about 0.745 and the circle reaches down to
        // 0.5.
        assertIntersects(true, new Circle(new Point(0, 3.3), 0.5), new Ellipse(new Point(0, 0), 3, 1, Math.PI / 2));
        assertIntersects(true, new Circle(new Point(2, 1), 0.5), new Ellipse(new Point(0, 0), 3, 1, 0));
    }

    @Test
    public void rotatedEllipseMeetsAVerticalEdgeThatCrossesIt() {
        // Both of the thin rectangle's short edges lie outside the tilted ellipse, so only its
        // long edges crossing the ellipse show the overlap.
        assertIntersects(true, new Rectangle(0.5, -5, 0.6, 5), new Ellipse(new Point(0, 0), 2, 1, Math.PI / 4));
    }

    @Test
    public void convertingAnEllipseKeepsItsRotation() {
        Ellipse tilted = new Ellipse(new Point(10, 20), 2, 0.5, Math.PI / 4);
        Point tip = tilted.getPoint(0);
        // The point lies 90% of the way from the center to the tip, inside the tilted ellipse.
        Point inside = new Point(10 + (tip.getX() - 10) * 0.9, 20 + (tip.getY() - 20) * 0.9);
        assertTrue(tilted.contains(inside));
        Ellipse converted = tilted.convert(GeoUnits.DEGREES, GeoUnits.RADIANS);
        // The converted ellipse still contains the converted point, so conversion keeps the
        // rotation as well as scaling the position and axes.
        assertTrue(converted.contains(Math.toRadians(inside.getX()), Math.toRadians(inside.getY())));
    }

    /**
     * Checks a.intersects(b) and b.intersects(a) against the same expected answer.
     */
    private static void assertIntersects(boolean expected, Shape a, Shape b) {
        assertEquals(expected, a.intersects(b));
        assertEquals(expected, b.intersects(a));
    }
}
