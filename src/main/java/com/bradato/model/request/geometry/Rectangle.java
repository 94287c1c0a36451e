/*
 * Rectangle models an axis-aligned box as four doubles in data: minimum x, minimum y, maximum x,
 * maximum y. The public constructors sort the coordinates so each minimum is no larger than its
 * maximum, while valueOf and the private array constructor take the stored order as given. The
 * corner accessors map an index from 0 to 3 onto those four slots, so the shared polygon code can
 * visit the box as four vertices going around it. Intersection tests use plain interval overlap
 * when both shapes are rectangles. They hand off to Circle when the other shape is a circle and
 * otherwise leave it to the superclass.
 */
package com.bradato.model.request.geometry;

import com.bradato.model.GeoUnits;
import com.bradato.model.Point;
import com.bradato.util.GeometryUtils;
import com.bradato.util.ObjectUtils;

import java.awt.geom.Rectangle2D;

import javax.xml.bind.annotation.XmlElement;

/**
 * Represents an axis-aligned rectangle, i.e. a rectangle with sides parallel to the X/Y axes.
 * If you need to create a rectangle with an arbitrary angle of rotation, you should create a
 * Polygon with 4 sides and apply the appropriate rotation to its points.
 */
public final class Rectangle extends AbstractPolygon {
    /**
     * Slot indexes into data; encode and valueOf depend on this order.
     */
    private static final int XMIN = 0;
    private static final int YMIN = 1;
    private static final int XMAX = 2;
    private static final int YMAX = 3;
    /**
     * Together with Y_MAP, corner index i reads data[X_MAP[i]] and data[Y_MAP[i]], giving the
     * corners (minX,minY), (minX,maxY), (maxX,maxY), (maxX,minY) in order around the box.
     */
    private static final int[] X_MAP = {
            XMIN, XMIN, XMAX, XMAX
    };
    private static final int[] Y_MAP = {
            YMIN, YMAX, YMAX, YMIN
    };

    private Rectangle() {
        // Allocates the four slots so setMin_JAXB and setMax_JAXB have an array to write into.
        data = new double[4];
    }

    /**
     * Stores the array as given, with no sorting of min and max.
     */
    private Rectangle(final double[] data) {
        this.data = data;
    }

    /**
     * Creates a rectangle from two corner points.
     * @param min the minimum point
     * @param max the maximum point
     */
    public Rectangle(final Point min, final Point max) {
        this(min.getX(), min.getY(), max.getX(), max.getY());
    }

    /**
     * Creates a rectangle from its corner coordinates.
     * @param minX the minimum X value
     * @param minY the minimum Y value
     * @param maxX the maximum X value
     * @param maxY the maximum Y value
     */
    public Rectangle(final double minX, final double minY, final double maxX, final double maxY) {
        // Sorts each axis pair, so Rectangle(5, 1, 2, 4) stores {2, 1, 5, 4}.
        data = new double[4];
        data[XMIN] = Math.min(minX, maxX);
        data[YMIN] = Math.min(minY, maxY);
        data[XMAX] = Math.max(minX, maxX);
        data[YMAX] = Math.max(minY, maxY);
    }

    @Override
    public double getWidth() {
        return getMaximumX() - getMinimumX();
    }

    @Override
    public double getHeight() {
        return getMaximumY() - getMinimumY();
    }

    @Override
    public double[] encode() {
        return copyOf(data, 4);
    }


    @Override
    public int size() {
        return 4;
    }

    @Override
    public double fastGetX(final int index) {
        // Only the indexes 0 to 3 are valid, matching size().
        return data[X_MAP[index]];
    }

    @Override
    public double fastGetY(final int index) {
        return data[Y_MAP[index]];
    }

    public Point getMinimum() {
        return new Point(data[XMIN], data[YMIN]);
    }

    public double getMinimumX() {
        return data[XMIN];
    }

    public double getMinimumY() {
        return data[YMIN];
    }

    public Point getMaximum() {
        return new Point(data[XMAX], data[YMAX]);
    }

    public double getMaximumX() {
        return data[XMAX];
    }

    public double getMaximumY() {
        return data[YMAX];
    }

    @Override
    public Rectangle convert(final GeoUnits source, final GeoUnits dest) {
        // Converts all four slots; when the units are the same, a copy is returned so the caller
        // never gets this object.
        return source != dest ? new Rectangle(convert(data, 4, source, dest)) : clone();
    }

    @Override
    public Rectangle getBoundingBox() {
        // Returns this object itself rather than a copy.
        return this;
    }

    @Override
    public boolean contains(final double x, final double y) {
        return x >= getMinimumX() && x <= getMaximumX() && y >= getMinimumY() && y <= getMaximumY();
    }

    @Override
    public boolean intersects(final Rectangle box, final Shape other) {
        if (other instanceof Rectangle) {
            // Two rectangles need only the interval overlap test.
            return fastIntersects((Rectangle)other);
        }
        if (other instanceof Circle) {
            return ((Circle)other).intersects(this);
        }
        return super.intersects(box, other);
    }

    /**
     * @param box the rectangle to test
     */
    @Override
    public boolean fastIntersects(final Rectangle box) {
        // Checks overlap with the other box's corner values.
        return intersects(box.getMinimumX(), box.getMinimumY(), box.getMaximumX(), box.getMaximumY());
    }

    public boolean intersects(final double minX, final double minY, final double maxX, final double maxY) {
        return intersects(getMinimumX(), getMinimumY(), getMaximumX(), getMaximumY(), minX, minY, maxX, maxY);
    }

    protected static boolean intersects(
            final double minX1, final double minY1, final double maxX1, final double maxY1,
            final double minX2, final double minY2, final double maxX2, final double maxY2) {
        // Boxes overlap unless one lies entirely to one side of the other; the strict comparisons
        // make touching edges count. For example, [0,2]x[0,2] and [2,4]x[0,1] share the edge x=2,
        // no clause holds, and the result is true.
        return !(minX1 > maxX2 || maxX1 < minX2 || minY1 > maxY2 || maxY1 < minY2);
    }

    @Override
    public boolean lineIntersects(final double x1, final double y1, final double x2, final double y2) {
        // An endpoint inside the box settles it quickly; otherwise AWT's Rectangle2D, which takes
        // the origin plus width and height, tests whether the segment crosses the box.
        return contains(x1, y1) || contains(x2, y2)
                || new Rectangle2D.Double(getMinimumX(), getMinimumY(), getWidth(), getHeight())
                        .intersectsLine(x1, y1, x2, y2);
    }

    @Override
    public void toString(final StringBuilder buffer) {
        buffer.append("RECTANGLE(");
        // Writes the minimum corner and then the maximum, e.g. RECTANGLE((0.0,0.0), (2.0,3.0)).
        toString(buffer, getMinimumX(), getMinimumY());
        buffer.append(", ");
        toString(buffer, getMaximumX(), getMaximumY());
        buffer.append(')');
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(data, 0, 4);
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof Rectangle) {
            final Rectangle o = (Rectangle)other;
            return
                    GeometryUtils.equals(getMinimumX(), o.getMinimumX())
                    && GeometryUtils.equals(getMaximumX(), o.getMaximumX())
                    && GeometryUtils.equals(getMinimumY(), o.getMinimumY())
                    && GeometryUtils.equals(getMaximumY(), o.getMaximumY())
                    ;
        }
        return false;
    }

    @Override
    public Rectangle clone() {
        final Rectangle clone = (Rectangle)super.clone();
        // Gives the clone its own four-slot array so setter calls on one don't reach the other.
        clone.data = data.clone();
        return clone;
    }


    public static Rectangle valueOf(final double[] data) {
        return new Rectangle(data);
    }

    /**
     * Determine the bounding box for the given shapes.
     * @param a one of the shapes
     * @param b the other shape
     * @return the rectangle that bounds the shapes, or null if both {@code a} and {@code b} are null.
     */
    public static Rectangle getBoundingBox(final Shape a, final Shape b) {
        // A null argument is skipped, and the other shape's own bounding box is returned
        // unchanged.
        if (a == null && b == null) {
            return null;
        }
        if (a == null) {
            return b.getBoundingBox();
        }
        if (b == null) {
            return a.getBoundingBox();
        }
        final Rectangle ar = a.getBoundingBox();
        final Rectangle br = b.getBoundingBox();

        final Point amin = ar.getMinimum();
        final Point amax = ar.getMaximum();
        final Point bmin = br.getMinimum();
        final Point bmax = br.getMaximum();

        // Takes the smallest minimum and the largest maximum on each axis; boxes [0,1]x[0,1] and
        // [2,3]x[-1,0] give (0, -1, 3, 1).
        return new Rectangle(
                Math.min(amin.getX(), bmin.getX()),
                Math.min(amin.getY(), bmin.getY()),
                Math.max(amax.getX(), bmax.getX()),
                Math.max(amax.getY(), bmax.getY())
                );
    }


    @XmlElement(name = "min")
    private Point getMin_JAXB() {
        return new Point(data[XMIN], data[YMIN]);
    }

    private void setMin_JAXB(final Point min) {
        // Writes the slots directly without the min/max sorting the public constructors apply.
        data[XMIN] = min.getX();
        data[YMIN] = min.getY();
    }

    @XmlElement(name = "max")
    private Point getMax_JAXB() {
        return new Point(data[XMAX], data[YMAX]);
    }

    private void setMax_JAXB(final Point max) {
        data[XMAX] = max.getX();
        data[YMAX] = max.getY();
    }

}
