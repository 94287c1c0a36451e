package com.bradato.model.request.geometry;

import com.bradato.model.request.filter.FieldFilter;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Filters on whether the shape in a document's shape field intersects with a given shape.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public final class ShapeFilter extends FieldFilter {
    private Shape shape;

    /**
     * JAXB needs a no-arg constructor; field and shape stay null until unmarshalling fills them.
     */
    private ShapeFilter() {
        this(null, null);
    }

    /**
     * Returns a ShapeFilter instance that will test if the field
     * shape intersects with the given shape.
     * @param field the field name to test
     * @param shape the shape to intersect with
     */
    public ShapeFilter(final String field, final Shape shape) {
        super(field);
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(final Shape value) {
        this.shape = value;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        toQueryString(buffer);
        return buffer.toString();
    }

    @Override
    public void toQueryString(final StringBuilder buffer) {
        // A null shape yields only the quoted field. Otherwise the shape's own text follows, as in
        // RECTANGLE((0.0,0.0), (1.0,1.0)).
        buffer.append("SHAPE(");
        ModelStringUtils.quote(buffer, getField());
        if (shape != null) {
            buffer.append(", ");
            shape.toString(buffer);
        }
        buffer.append(')');
    }

    @Override
    public int hashCode() {
        // Includes the shape, so filters on the same field with different shapes are not equal.
        return ObjectUtils.hashCode(super.hashCode(), shape);
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof ShapeFilter && super.equals(other)) {
            return ObjectUtils.equals(shape, ((ShapeFilter)other).shape);
        }
        return false;
    }

    @Override
    public ShapeFilter clone() {
        final ShapeFilter clone = (ShapeFilter)super.clone();
        // Deep-copies the shape so changing the clone's shape leaves this filter's shape alone.
        clone.shape = shape != null ? shape.clone() : null;
        return clone;
    }

}
