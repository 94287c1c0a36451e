package com.bradato.model.request.facet;

import com.bradato.model.request.FacetRange;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A range object defining a decimal range for a numeric range facet.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class DecimalRange extends FacetRange implements Serializable {
    /**
     * Keep this fixed so serialized ranges stay readable.
     */
    private static final long serialVersionUID = -1258938973200313174L;
    /**
     * Null means unbounded on that side. The numeric getters then return the extreme value of
     * their type.
     */
    private BigDecimal lowerValue = null;
    private BigDecimal upperValue = null;

    /**
     * Default constructor for JAXB.
     */
    @SuppressWarnings("unused")
    private DecimalRange() {
    }

    /**
     * Instantiates a decimal range with no upper or lower bounds.
     *
     * @param label The label for this range.
     */
    public DecimalRange(String label) {
        super(label);
    }

    /**
     * Instantiates a decimal range with string bounds.
     *
     * @param label The label for this range.
     * @param lower The lower bound of this range and must be a valid decimal value. If the value is {@code null}
     *              then the range has no lower bound.
     * @param upper The upper bound of this range and must be a valid decimal value. If the value is {@code null}
     *              then the range has no upper bound.
     */
    public DecimalRange(String label, String lower, String upper) {
        super(label);
        // Throws NumberFormatException for text that is not a decimal. "1.50" keeps its scale of
        // 2.
        this.lowerValue = (lower != null) ? new BigDecimal(lower) : null;
        this.upperValue = (upper != null) ? new BigDecimal(upper) : null;
    }

    /**
     * Instantiates a decimal range with upper and lower bounds.
     *
     * @param label The label for this range.
     * @param lower The lower bound of this range. If the value is {@code null} then the range has no lower bound.
     * @param upper The upper bound of this range. If the value is {@code null} then the range has no upper bound.
     */
    public DecimalRange(String label, BigDecimal lower, BigDecimal upper) {
        super(label);
        this.lowerValue = lower;
        this.upperValue = upper;
    }

    /**
     * Instantiates a decimal range with integer upper and lower bounds.
     *
     * @param label The label for this range.
     * @param lower The lower bound of this range.
     * @param upper The upper bound of this range.
     */
    public DecimalRange(String label, int lower, int upper) {
        // int and long bounds convert exactly.
        this(label, BigDecimal.valueOf(lower), BigDecimal.valueOf(upper));
    }

    /**
     * Instantiates a decimal range with long upper and lower bounds.
     *
     * @param label The label for this range.
     * @param lower The lower bound of this range.
     * @param upper The upper bound of this range.
     */
    public DecimalRange(String label, long lower, long upper) {
        this(label, BigDecimal.valueOf(lower), BigDecimal.valueOf(upper));
    }

    /**
     * Instantiates a decimal range with double upper and lower bounds.
     *
     * @param label The label for this range.
     * @param lower The lower bound of this range; must be finite.
     * @param upper The upper bound of this range; must be finite.
     */
    public DecimalRange(String label, double lower, double upper) {
        // valueOf goes through Double.toString, so 0.1 becomes 0.1 rather than its full binary
        // expansion. NaN or infinity throws NumberFormatException.
        this(label, BigDecimal.valueOf(lower), BigDecimal.valueOf(upper));
    }

    /**
     * Instantiates a decimal range with float upper and lower bounds.
     *
     * @param label The label for this range.
     * @param lower The lower bound of this range; must be finite.
     * @param upper The upper bound of this range; must be finite.
     */
    public DecimalRange(String label, float lower, float upper) {
        // The float is widened to double first, so 0.1f becomes 0.10000000149011612.
        this(label, BigDecimal.valueOf(lower), BigDecimal.valueOf(upper));
    }

    @Override
    public SchemaField.Type getType() {
        return SchemaField.Type.DECIMAL;
    }

    @Override
    public String getLowerString() {
        return (lowerValue != null) ? lowerValue.toString() : null;
    }

    @Override
    public String getUpperString() {
        return (upperValue != null) ? upperValue.toString() : null;
    }

    @Override
    public int getLowerInteger() {
        // intValue drops any fraction, so 2.9 gives 2, and values outside int range keep only
        // their low-order bits. An unbounded side gives Integer.MIN_VALUE.
        return (lowerValue != null) ? lowerValue.intValue() : Integer.MIN_VALUE;
    }

    @Override
    public int getUpperInteger() {
        return (upperValue != null) ? upperValue.intValue() : Integer.MAX_VALUE;
    }

    @Override
    public long getLowerLong() {
        // Same truncation as the int form, at long width.
        return (lowerValue != null) ? lowerValue.longValue() : Long.MIN_VALUE;
    }

    @Override
    public long getUpperLong() {
        return (upperValue != null) ? upperValue.longValue() : Long.MAX_VALUE;
    }

    @Override
    public float getLowerFloat() {
        // Values beyond float range become infinity. An unbounded side gives negative infinity, so
        // comparisons still hold.
        return (lowerValue != null) ? lowerValue.floatValue() : Float.NEGATIVE_INFINITY;
    }

    @Override
    public float getUpperFloat() {
        return (upperValue != null) ? upperValue.floatValue() : Float.POSITIVE_INFINITY;
    }

    @Override
    public double getLowerDouble() {
        return (lowerValue != null) ? lowerValue.doubleValue() : Double.NEGATIVE_INFINITY;
    }

    @Override
    public double getUpperDouble() {
        return (upperValue != null) ? upperValue.doubleValue() : Double.POSITIVE_INFINITY;
    }

    @Override
    public int hashCode() {
        // Only the bounds feed the hash, matching equals.
        return ObjectUtils.hashCode(ObjectUtils.hashCode(lowerValue), upperValue);
    }

    @Override
    public boolean equals(Object other) {
        // The label takes no part in equality: two ranges with different labels and the same
        // bounds are equal.
        if (other instanceof DecimalRange) {
            DecimalRange o = (DecimalRange)other;
            return ObjectUtils.equals(lowerValue, o.lowerValue)
                && ObjectUtils.equals(upperValue, o.upperValue);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append('(');
        buffer.append(TokenReader.quote(getLabel()));
        buffer.append(", ");
        // An unbounded side is written as '*', so a range with lower 1 and no upper ends in ", 1,
        // *)".
        if (lowerValue != null) {
            buffer.append(lowerValue);
        } else {
            buffer.append('*');
        }
        buffer.append(", ");
        if (upperValue != null) {
            buffer.append(upperValue);
        } else {
            buffer.append('*');
        }
        buffer.append(')');
        return buffer.toString();
    }
}
