package com.bradato.model.request.geometry;

import com.bradato.model.GeoUnits;
import com.bradato.model.Point;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A base class for objects that represent the 2-D shape of something for geolocation usage.
 */
@XmlType
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlSeeAlso({Circle.class, Ellipse.class, Polygon.class, Rectangle.class})
public abstract class Shape implements Cloneable, Comparable<Shape>, Serializable {
    /** The data that represents the dimensions of this shape. Its interpretation depends on the specific subclass. Subclasses
     * should use it exclusively to store data.
     */
    @XmlTransient
    protected double[] data;

    /**
     * Determine whether the given point is contained within the bounds of this shape.
     * @param point the point
     * @return {@code true} if the point is inside the shape, {@code false} if the point is outside
     */
    public final boolean contains(final Point point) {
        // Delegates to the coordinate form, which subclasses implement.
        return contains(point.getX(), point.getY());
    }

    public abstract double getWidth();

    public abstract double getHeight();

    /**
     * @return a double[] that can be fast-decoded into an object of the same type with a call to {@link #decode(double[])}.
     */
    public abstract double[] encode();

    /**
     * Fill this shape representation using the given double[] data.
     * @param data the data previously encoded by a call to {@link #encode()}
     */
    public void decode(final double[] data) {
        // Copies the array so later changes by the caller don't reach this shape.
        this.data = copyOf(data, data.length);
    }

    /**
     * Convert this shape from one set of geo units to another. If the {@code source}
     * units are the same as {@code dest}, this method returns a clone of this object.
     * @param source the units to convert from
     * @param dest the units to convert to
     * @return a converted clone of this object
     */
    public abstract Shape convert(final GeoUnits source, final GeoUnits dest);

    /**
     * Determine whether the given point is contained within the bounds of this shape.
     * @param x the X value of the point
     * @param y the Y value of the point
     * @return {@code true} if the point is inside the shape, {@code false} if the point is outside
     */
    public abstract boolean contains(final double x, final double y);

    /**
     * Determine whether this shape has a 2-dimensional intersection with the given shape.
     * @param other the other shape
     * @return {@code true} if the shapes intersect (or contain / are contained within one another)
     */
    public final boolean intersects(final Shape other) {
        // Computes this shape's bounding box once and passes it so implementations can reuse it.
        return intersects(getBoundingBox(), other);
    }

    /**
     * Use the {@code this.box} bounding box as additional value optimization, if needed.
     * @param box the bounding box of this shape
     * @param other the other shape
     * @return see {@link #intersects(Shape)}
     */
    public abstract boolean intersects(final Rectangle box, final Shape other);

    /**
     * Determine whether this shape intersects with the given rectangle, a simpler (and potentially faster) operation
     * than {@link #intersects(Shape)}.
     * @param box a rectangular bounding box
     * @return {@code true} if this shape intersects with the box
     */
    public abstract boolean fastIntersects(final Rectangle box);

    /**
     * Retrieve a rectangle that bounds the shape.
     * @return the bounding rectangle
     */
    public abstract Rectangle getBoundingBox();

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        toString(buffer);
        return buffer.toString();
    }

    public abstract void toString(final StringBuilder buffer);

    // Writes "(x,y)" with Java's double formatting, e.g. "(1.5,2.0)".
    protected static void toString(final StringBuilder buffer, final double x, final double y) {
        buffer.append('(').append(x).append(',').append(y).append(')');
    }

    // Shallow copy: data is shared, so subclasses copy the array themselves.
    @Override
    public Shape clone() {
        try {
            return (Shape)super.clone();
        } catch (final CloneNotSupportedException e) {
            // Shape implements Cloneable, so Object.clone does not throw here.
            throw new RuntimeException(e); // never thrown
        }
    }

    /**
     * Compares two shapes by just comparing their size.
     * {@inheritDoc}
     */
    @Override
    public final int compareTo(final Shape other) {
        // A null shape sorts before every shape.
        if (other == null) {
            return 1;
        }
        // Orders by width times height, so 2x3 (6) sorts after 1x5 (5). Different shapes with
        // equal area compare as 0 even when equals is false.
        return Double.compare(getWidth() * getHeight(), other.getWidth() * other.getHeight());
    }

    // Pads with zeros when growing and truncates when shrinking: {1,2,3} to 5 gives {1,2,3,0,0},
    // and to 2 gives {1,2}.
    public static double[] copyOf(final double[] source, final int newSize) {
        final double[] dest = new double[newSize];
        System.arraycopy(source, 0, dest, 0, Math.min(newSize, source.length));
        return dest;
    }

    // Converts a copy of the first length values in place, leaving data unchanged.
    protected static double[] convert(final double[] data, final int length, final GeoUnits source, final GeoUnits dest) {
        final double[] newData = copyOf(data, length);
        dest.convert(newData, source);
        return newData;
    }

}
