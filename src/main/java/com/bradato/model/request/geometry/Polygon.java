/*
 * Polygon stores its vertices as a flat array of x,y pairs in the inherited data field and answers
 * the shape queries from it. The array can hold more vertices than are in use: size counts the
 * vertices that are live, capacity counts the slots, and addPoint grows the array ten vertices at
 * a time. Methods that encode, compare, hash or convert the polygon read only the first size*2
 * entries, so spare slots never leak out. The bounds, containment and line tests walk the vertices
 * in order and treat the last vertex as joined back to the first.
 */
package com.bradato.model.request.geometry;

import com.bradato.model.GeoUnits;
import com.bradato.model.Point;
import com.bradato.util.GeometryUtils;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Represents a multi-sided shape with an arbitrary number of sides.
 */
public final class Polygon extends AbstractPolygon {
    /**
     * Always counts vertices, not doubles; vertex i sits at data[2i] and data[2i+1].
     */
    private int size = 0;
    /** The capacity of this shape, that is, how many points can be stored in {@link #data} without resizing. */
    private int capacity;

    /**
     * Uses the given array as the backing store, so a length of 6 yields 3 vertices with no spare
     * room; an odd length drops the trailing value (5 doubles give size 2).
     */
    private Polygon(final double[] data) {
        this.data = data;
        size = data.length / 2;
        capacity = size;
    }

    /**
     * Creates an empty shape.
     */
    public Polygon() {
        // Ten vertex slots, that is 20 doubles, before the first resize.
        this(10);
    }

    /**
     * Creates a polygon from the given points.
     * @param points
     */
    public Polygon(final Point... points) {
        // Sizes the array exactly to the points; size starts at 0 and addPoint fills it, so no
        // resize happens here.
        capacity = points.length;
        data = new double[capacity * 2];
        for (final Point p : points) {
            addPoint(p);
        }
    }

    /**
     * Creates a polygon from the given points.
     * @param points
     */
    public Polygon(final List<Point> points) {
        // Relies on size still being 0 from its initializer, because setPoints_JAXB appends rather
        // than resets.
        setPoints_JAXB(points);
    }

    @Override
    public void decode(final double[] data) {
        super.decode(data);
        // Re-derives size from the decoded length, so the decoded array is taken as full with no
        // spare capacity.
        size = data.length / 2;
        capacity = size;
    }

    public Polygon(final int capacity) {
        this.capacity = capacity;
        data = new double[capacity * 2];
    }

    @Override
    public double[] encode() {
        // Trims the spare capacity, so the result round-trips through decode or valueOf with size
        // = length / 2.
        return copyOf(data, size * 2);
    }

    @Override
    public int size() {
        return size;
    }


    @Override
    public double fastGetX(final int index) {
        return data[(index * 2)];
    }


    @Override
    public double fastGetY(final int index) {
        return data[(index * 2) + 1];
    }

    public void addPoint(final Point point) {
        addPoint(point.getX(), point.getY());
    }

    public void addPoint(final double x, final double y) {
        // When full, adds ten vertex slots; a polygon built from an empty list has capacity 0 and
        // gets 10 slots on its first add.
        if (size == capacity) {
            capacity += 10;
            data = copyOf(data, capacity * 2);
        }
        // Post-increment takes the current size as the new vertex index; for size 3, offset is 6
        // and size becomes 4.
        final int offset = (size++) * 2;
        data[offset] = x;
        data[offset + 1] = y;
    }

    @Override
    public Polygon convert(final GeoUnits source, final GeoUnits dest) {
        // Passes only the live length, so spare slots are dropped and the result's capacity equals
        // its size.
        return source != dest ? new Polygon(convert(data, size * 2, source, dest)) : clone();
    }

    @Override
    public double getWidth() {
        // Seeds the range with vertex 0, so at least one vertex is needed.
        double minX = fastGetX(0);
        double maxX = minX;
        for (int i = 1; i < size; ++ i) {
            minX = Math.min(minX, fastGetX(i));
            maxX = Math.max(maxX, fastGetX(i));
        }
        return maxX - minX;
    }

    @Override
    public double getHeight() {
        double minY = fastGetY(0);
        double maxY = minY;
        for (int i = 1; i < size; ++ i) {
            minY = Math.min(minY, fastGetY(i));
            maxY = Math.max(maxY, fastGetY(i));
        }
        return maxY - minY;
    }

    @Override
    public Rectangle getBoundingBox() {
        if (size > 0) {
            double minX = fastGetX(0);
            double maxX = minX;
            double minY = fastGetY(0);
            double maxY = minY;
            for (int i = 1; i < size; ++ i) {
                minX = Math.min(minX, fastGetX(i));
                maxX = Math.max(maxX, fastGetX(i));
                minY = Math.min(minY, fastGetY(i));
                maxY = Math.max(maxY, fastGetY(i));
            }
            return new Rectangle(minX, minY, maxX, maxY);
        }
        // Null for an empty polygon, which has no bounds to report.
        return null;
    }

    @Override
    public boolean fastIntersects(final Rectangle box) {
        // Builds the same min/max range as getBoundingBox without allocating a Rectangle, then
        // tests it against the box.
        double minX = fastGetX(0);
        double maxX = minX;
        double minY = fastGetY(0);
        double maxY = minY;
        for (int i = 1; i < size; ++ i) {
            minX = Math.min(minX, fastGetX(i));
            maxX = Math.max(maxX, fastGetX(i));
            minY = Math.min(minY, fastGetY(i));
            maxY = Math.max(maxY, fastGetY(i));
        }
        return box.intersects(minX, minY, maxX, maxY);
    }

    @Override
    public final boolean contains(final double x, final double y) {
        // standard ray casting
        int counter = 0;
        // Starts with the closing edge from the last vertex back to the first.
        double x1 = fastGetX(size - 1);
        double y1 = fastGetY(size - 1);
        for (int i = 0; i < size; i++) {
            final double x2 = fastGetX(i);
            final double y2 = fastGetY(i);
            // The half-open y test counts a vertex lying exactly on the ray once rather than
            // twice. For the square (0,0),(2,0),(2,2),(0,2) and the point (1,1), only the edge
            // (2,0)-(2,2) passes, so counter is 1 and the point is inside.
            if (y > Math.min(y1, y2) && y <= Math.max(y1, y2) && x <= Math.max(x1, x2)) {
                // The x where the edge crosses the horizontal line at y; the division is safe
                // because y1 equals y2 can't pass the range test above.
                final double xinters = (y - y1) * (x2 - x1) / (y2 - y1) + x1;
                // A vertical edge counts without the crossing test, since x <= max(x1, x2) already
                // holds.
                if ((x1 == x2 | x <= xinters)) {
                    counter++;
                }
            }
            x1 = x2;
            y1 = y2;
        }
        return (counter & 1) == 1;
    }

    @Override
    public boolean lineIntersects(final double x1, final double y1, final double x2, final double y2) {
        double x3 = fastGetX(size - 1);
        double y3 = fastGetY(size - 1);
        for (int i = 0; i < size; i++) {
            final double x4 = fastGetX(i);
            final double y4 = fastGetY(i);
            // Each polygon edge, including the closing one, is checked against the segment.
            if (GeometryUtils.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4)) {
                return true;
            }
            x3 = x4;
            y3 = y4;
        }
        // With no edge crossing, the segment lies wholly inside or wholly outside, so both
        // endpoints inside means it is enclosed.
        return contains(x1, y1) && contains(x2, y2);
    }

    @Override
    public void toString(final StringBuilder buffer) {
        buffer.append("POLYGON(");
        if (size > 0) {
            toString(buffer, fastGetX(0), fastGetY(0));
            for (int i = 1; i < size; ++ i) {
                buffer.append(", ");
                toString(buffer, fastGetX(i), fastGetY(i));
            }
        }
        buffer.append(')');
    }

    public void toString(final StringBuilder buffer, final int i) {
        toString(buffer, fastGetX(i), fastGetY(i));
    }

    @Override
    public int hashCode() {
        // Hashes only the live coordinates, matching equals, so capacity never affects equality.
        return ObjectUtils.hashCode(data, 0, size * 2);
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof Polygon) {
            final Polygon poly = (Polygon)other;
            if (size == poly.size) {
                final int end = size * 2;
                for (int i = 0; i < end; ++ i) {
                    // Compares coordinate by coordinate in vertex order; the same ring with a
                    // different starting vertex is not equal.
                    if (!GeometryUtils.equals(data[i], poly.data[i])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public Polygon clone() {
        final Polygon clone = (Polygon)super.clone();
        // Gives the clone its own array so adding points to one doesn't change the other; size and
        // capacity are copied by the superclass clone.
        clone.data = data.clone();
        return clone;
    }

    public static Polygon valueOf(final double[] data) {
        return new Polygon(data);
    }


    @XmlElement(name = "points")
    private List<Point> getPoints_JAXB() {
        final List<Point> points = new ArrayList<>();
        for (int i = 0; i < data.length; i += 2) {
            // Stops at the live length so spare capacity slots are not emitted as points.
            if (size * 2 == i) {
                break;
            }
            final Point p = new Point(data[i], data[i + 1]);
            points.add(p);
        }

        return points;
    }

    private void setPoints_JAXB(final List<Point> points) {
        // Capacity matches the list exactly, so adding every point never triggers a resize.
        capacity = points.size();
        data = new double[capacity * 2];
        for (final Point p : points) {
            addPoint(p);
        }
    }

}
