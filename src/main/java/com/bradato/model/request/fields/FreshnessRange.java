package com.bradato.model.request.fields;

import com.bradato.model.TimeResolution;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * FreshnessRange
 * This class is used as range definitions for the Freshness Expression class.
 * It defines the scoring to use if the difference between the given date and
 * the center date is less than the max delta value, using a quadratic coefficient 'a',
 * a linear coefficient 'b' and a constant 'c'.
 *
 */

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class FreshnessRange implements Cloneable, Serializable {
    /**
     * toString compares against SECONDS directly, so a change here must be mirrored there.
     */
    public static final TimeResolution DEFAULT_RESOLUTION = TimeResolution.SECONDS;

    /** Units of the maximum delta. */
    @XmlAttribute
    private TimeResolution timeUnit = DEFAULT_RESOLUTION;
    @XmlAttribute
    private long maxDelta = 0;
    @XmlAttribute
    private double a = 0;
    @XmlAttribute
    private double b = 0;
    @XmlAttribute
    private double c = 0;


    /**
     * Builds an all-zero range in seconds; JAXB also uses this public constructor.
     */
    public FreshnessRange() {
        this(0, DEFAULT_RESOLUTION, 0, 0, 0);
    }

    /**
     * Creates a range with the given parameters.
     *
     * @param maxDelta
     *            max difference between center and passed in date.
     */
    public FreshnessRange(long maxDelta) {
        // The delta is taken in seconds and all coefficients are zero, so this range contributes
        // nothing to the score.
        this(maxDelta, DEFAULT_RESOLUTION, 0, 0, 0);
    }

    /**
     * Creates a range with the given parameters.
     *
     * @param maxAge
     *            max difference between center and passed in date. (set to
     *            0 to apply to everything)
     * @param a
     *            Quadratic coefficient. (Generally 0.0)
     * @param b
     *            Linear coefficient. (Generally 0.0)
     * @param c
     *            Constant coefficient. (Use this to boost everything evenly).
     */
    public FreshnessRange(long maxAge, double a, double b, double c) {
        this(maxAge, DEFAULT_RESOLUTION, a, b, c);
    }

    /**
     * Creates a range with the given parameters.
     *
     * @param maxAge
     *            max difference between center and passed in date. (set to
     *            0 to apply to everything)
     * @param timeUnit
     *            resolution of the maxAge value.
     * @param a
     *            Quadratic coefficient. (Generally 0.0)
     * @param b
     *            Linear coefficient. (Generally 0.0)
     * @param c
     *            Constant coefficient. (Use this to boost everything evenly).
     */
    public FreshnessRange(long maxAge, TimeResolution timeUnit, double a,
            double b, double c) {
        // No argument is validated; a null timeUnit makes toString throw NullPointerException when
        // it calls timeUnit.toString().
        this.maxDelta = maxAge;
        this.timeUnit = timeUnit;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return string representation of this object.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Only non-default parts are printed; e.g. maxDelta 30 in seconds with c=2 gives
        // "range(30,c=2.0)".
        buffer.append("range(").append(this.maxDelta);
        if (this.timeUnit != TimeResolution.SECONDS) {
            buffer.append(",unit=").append(this.timeUnit.toString().toLowerCase());
        }

        if (this.a != 0.0) {
            buffer.append(",a=").append(this.a);
        }
        if (this.b != 0) {
            buffer.append(",b=").append(this.b);
        }
        if (this.c != 0) {
            buffer.append(",c=").append(this.c);
        }
        buffer.append(')');
        return buffer.toString();
    }

    /**
     * Returns the maximum delta during which this range's defined score applies.
     *
     * @return max difference between center and passed in date. (set to
     *         0 to apply to everything)
     */
    public long getMaxDelta() {
        return this.maxDelta;
    }

    /**
     * Set the maximum delta. During this difference, the defined range score applies.
     *
     * @param maxDelta new maximum delta.
     */
    public void setMaxDelta(long maxDelta) {
        this.maxDelta = maxDelta;
    }

    /**
     * Returns the quadratic coefficient for this range, which
     * is what the variable squared is multiplied by for scoring.
     *
     * @return the a parameter of the range.
     */
    public double getQuadraticCoefficient() {
        return this.a;
    }

    /**
     * Set the quadratic coefficient used by this range.
     *
     * @param value new value to set this to.
     */
    public void setQuadraticCoefficient(double value) {
        this.a = value;
    }

    /**
     * Returns the value of the linear coefficient, which
     * is what the variable is multiplied by for scoring.
     *
     * @return the b parameter of the range.
     */
    public double getLinearCoefficient() {
        return this.b;
    }

    /**
     * Sets the value to use for the linear coefficient. Defines
     * by how much the variable is multiplied by for scoring.
     *
     * @param value new coefficient.
     */
    public void setLinearCoefficient(double value) {
        this.b = value;
    }

    /**
     * Returns the constant added during the scoring process.
     *
     * @return the c parameter.
     */
    public double getConstant() {
        return this.c;
    }

    /**
     * Sets the value to use for the constant. This value is added. When added
     * between range elements, it will boost all scores within that range.
     *
     * @param value value to add.
     */
    public void setConstant(double value) {
        this.c = value;
    }

    /**
     * Returns the units used for the delta resolution values
     * for this range element.
     *
     * @return units used for delta comparisons.
     */
    public TimeResolution getTimeUnit() {
        return this.timeUnit;
    }

    /**
     * Set the units to use the delta comparison, and delta to use
     * it the polynomial.
     *
     * @param timeUnit units to use for deltas.
     */
    public void setTimeUnit(TimeResolution timeUnit) {
        this.timeUnit = timeUnit;
    }

    /**
     * Hash code for this range.
     *
     * @return hash value.
     */
    @Override
    public int hashCode() {
        // Only the coefficient sum is hashed and its 64 bits are folded to 32; maxDelta and
        // timeUnit are ignored, so a=1,b=2 and a=2,b=1 collide, while equal ranges still hash
        // alike.
        long x = Double.doubleToLongBits(this.a + this.b + this.c);
        return (int)x ^ (int)(x >> 32);
    }

    /**
     * Tests this range against another for equality. They are equal if they have the
     * same unit, maximum delta and coefficients.
     *
     * @param other object to test for matching this.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof FreshnessRange)) {
            return false;
        }
        FreshnessRange ov = (FreshnessRange) other;
        // Doubles are compared with ==, so a NaN coefficient makes a range unequal even to itself,
        // and Freshness expressions holding it unequal as well.
        return this.timeUnit == ov.timeUnit
            && this.maxDelta == ov.maxDelta
            && this.a == ov.a
            && this.b == ov.b
            && this.c == ov.c;
    }

    /**
     * Clone this range.
     * @return a copy of this range.
     */
    @Override
    public FreshnessRange clone() {
        try {
            // All fields are primitives or a TimeResolution reference, so the shallow copy is
            // field for field.
            return (FreshnessRange) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
