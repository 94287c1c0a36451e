package com.bradato.model.request.fields;

import com.bradato.model.TimeResolution;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Freshness calculates a decaying score for a date field, based on the difference
 * between the field's date and a center date. The shape of the curve is controlled
 * by the 'decay' value, and further ranges may be added to shape the score.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Freshness extends UnaryFieldExpression {

    /** Default decay value. */
    public static final double DEFAULT_DECAY = 0.085;
    /**
     * toString omits centerResolution while it equals this default.
     */
    public static final TimeResolution DEFAULT_CENTER_RESOLUTION = TimeResolution.HOURS;

    @XmlAttribute
    private double decay = DEFAULT_DECAY;
    @XmlAttribute
    private Date defaultValue = null;
    @XmlAttribute
    private Date center = null;
    @XmlAttribute
    private TimeResolution centerResolution = DEFAULT_CENTER_RESOLUTION;

    /**
     * Setters and constructors keep this non-null; setRanges(List) with null throws
     * NullPointerException from the ArrayList copy constructor rather than clearing.
     */
    private ArrayList<FreshnessRange> ranges = new ArrayList<>();

    /** Reconstruction constructor for JAXB. */
    private Freshness() {

    }

    /**
     * Creates a freshness expression from another expression with a
     * null center.
     *
     * @param field expression to use in this expression.
     */
    public Freshness(FieldExpression field) {
        // Decay, resolution and dates keep their field defaults; the center stays null.
        super(field, null);
    }

    /**
     * Creates a freshness expression from another expression with
     * a null center and provided alias.
     *
     * @param field expression to use in this expression.
     * @param alias name to use for this expression. Modify resulting field names
     *              in request result.
     */
    public Freshness(FieldExpression field, String alias) {
        super(field, alias);
    }

    public Freshness(String fieldName) {
        this(fieldName, Freshness.DEFAULT_DECAY);
    }

    public Freshness(String fieldName, double decay) {
        this(fieldName, decay, null);
    }

    public Freshness(String fieldName, double decay, Date center) {
        this(fieldName, decay, center, null);
    }

    public Freshness(String fieldName, double decay, Date center, Date defaultValue) {
        // The setters copy the Date arguments, so callers may reuse their Date objects.
        super(new StoredField(fieldName), null);
        setDecay(decay);
        setCenter(center);
        setDefault(defaultValue);
    }
    
    /**
     * The expression and the ranges list are shared with base, not copied, so addRange on either
     * instance changes both; only the center is copied here. A null base throws
     * NullPointerException.
     */
    public Freshness(Freshness base, Date center) {
        super(base.expression, base.alias);
        this.decay = base.decay;
        this.centerResolution = base.centerResolution;
        this.defaultValue = base.defaultValue;
        this.center = center != null ? (Date)center.clone() : null;
        this.ranges = base.ranges;
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return "FRESHNESS";
    }

    /**
     * Get the type this expression returns when used in a SQL statement.
     * Because this is used in computing scores, it will always be a 
     * <code>DOUBLE</code>.
     *
     * @param schema schema to use when getting this data. Unused.
     * @return always returns <code>SchemaField.Type.DOUBLE</code>
     */
    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.DOUBLE;
    }

    /**
     * Set the field to use.
     *
     * @param fieldName name of a stored field from the index. Must not be null.
     */
    public void setFieldName(String fieldName) {
        setExpression(new StoredField(fieldName));
    }

    /**
     * Return the 'default' date to use if the field is missing.
     *
     * @return the default date, or null if none is set.
     */
    public Date getDefault() {
        // Date is mutable, so copies go out and in, keeping the stored value private.
        return this.defaultValue == null ? null : (Date)this.defaultValue.clone();
    }

    /**
     * Set the date to use if the field is missing.
     *
     * @param value new default value.
     */
    public void setDefault(Date value) {
        this.defaultValue = value == null ? null : (Date)value.clone();
    }

    /**
     * Return a date used as the starting center point for
     * date deltas.
     *
     * @return the center date, or null if none is set.
     */
    public Date getCenter() {
        return this.center == null ? null : (Date)this.center.clone();
    }

    /**
     * Set the date used as the center for match calculations.
     *
     * @param center the new date to use.
     */
    public void setCenter(Date center) {
        this.center = center == null ? null : (Date)center.clone();
    }

    /**
     * Returns the time units used for date deltas and the main reciprocal in freshness.
     *
     * @return time unit to use for the center.
     */
    public TimeResolution getCenterResolution() {
        return this.centerResolution;
    }

    /**
     * Set the time units used for date deltas and the main reciprocal in freshness.
     *
     * @param units units to use.
     */
    public void setCenterResolution(TimeResolution units) {
        // Not checked for null; a null value prints as "centerResolution=null".
        this.centerResolution = units;
    }

    /**
     * Get the value of the decay used in this expression.
     *
     * @return decay's value.
     */
    public double getDecay() {
        return this.decay;
    }

    /**
     * Set the value of the decay constant to use.
     *
     * @param decay  new decay to use.
     */
    public void setDecay(double decay) {
        this.decay = decay;
    }

    /**
     * Returns a clone of the current set of ranges.
     *
     * @return clone of the range list.
     */
    public ArrayList<FreshnessRange> getRanges() {
        // Copies the list only; the FreshnessRange elements are mutable and remain shared with
        // this expression.
        return (ArrayList<FreshnessRange>)this.ranges.clone();
    }

    /**
     * Sets the list of ranges for this expression.
     *
     * @param value value to use.
     */
    public void setRanges(List<FreshnessRange> value) {
        this.ranges = new ArrayList<>(value);
    }

    /**
     * Sets the list of ranges to use for this expression.
     *
     * @param value value to use.
     */
    public void setRanges(FreshnessRange... value) {
        // A null array clears the ranges, unlike the List overload, which throws on null.
        if (value == null) {
            this.ranges = new ArrayList<>();
        } else {
            setRanges(Arrays.asList(value));
        }
    }

    /**
     * Adds a new range.
     *
     * @param range object to add.
     */
    public void addRange(FreshnessRange range) {
        this.ranges.add(range);
    }

    /**
     * Adds a new range. The maxDelta is the maximum delta between
     * the base date and this range.
     *
     * @param maxDelta maximum delta to use.
     * @param timeUnit maximum delta resolution to use.
     * @param a the quadratic coefficient for the formula.
     * @param b the linear coefficient for the formula.
     * @param c the constant for the formula.
     */
    public void addRange(long maxDelta, TimeResolution timeUnit,
                         double a, double b, double c) {
        this.addRange(new FreshnessRange(maxDelta, timeUnit, a, b, c));
    }

    /** {@inheritDoc} */
    @Override
    protected String getDefaultAlias() {
        return String.format("%s(%s)", getName(), getAlias(this.expression));
    }

    /**
     * Appends a printable representation of this expression.
     *
     * @param buffer the {@link StringBuilder} to append to.
     */
    @Override
    public void toString(StringBuilder buffer) {
        buffer.append(getName()).append('(');
        toString(buffer, this.expression);
        // Bit patterns are compared so that only the exact default is omitted; e.g. decay 0.1 adds
        // ", decay=0.1".
        if (Double.doubleToLongBits(this.decay)
            != Double.doubleToLongBits(DEFAULT_DECAY)) {
            buffer.append(", decay=").append(this.decay);
        }
        if (this.center != null) {
            // Dates are printed as epoch milliseconds, e.g. ", center=0" for the epoch itself.
            buffer.append(", center=").append(this.center.getTime());
        }
        if (this.defaultValue != null) {
            buffer.append(", default=").append(this.defaultValue.getTime());
        }
        if (this.centerResolution != DEFAULT_CENTER_RESOLUTION) {
            buffer.append(", centerResolution=").append(this.centerResolution);
        }

        // Ranges are printed in list order through FreshnessRange.toString, e.g. ",
        // range(30,c=2.0)".
        for (FreshnessRange r: this.ranges) {
            buffer.append(", ").append(r);
        }

        buffer.append(')');
    }

    /**
     * Returns a hash for this expression.
     * @return hashcode.
     */
    @Override
    public int hashCode() {
        // Decay, dates and ranges are not mixed in; equal expressions still hash alike, and ones
        // differing only in those values collide.
        return super.hashCode();
    }

    /**
     * Returns true if the other object is the same as this one, except for the alias.
     *
     * @param other object to compare.
     * @return true if they represent the same expression.
     */
    @Override
    protected boolean parametersEqual(FieldExpression other) {
        if (other instanceof Freshness) {
            Freshness o = (Freshness) other;
            return this.decay == o.decay
                && ObjectUtils.equals(this.center, o.center)
                && ObjectUtils.equals(this.defaultValue, o.defaultValue)
                && this.centerResolution == o.centerResolution
                && ObjectUtils.equals((Object) this.ranges, (Object) o.ranges);
        }
        return false;
    }

    /**
     * Clone this expression.
     *
     * @return new expression with cloned values.
     */
    @Override
    public Freshness clone() {
        return (Freshness)super.clone();
    }

    /**
     * Clones this expression to a new one.
     *
     * @param e argument to use.
     * @return new expression with cloned values.
     */
    @Override
    protected Freshness clone(FieldExpression e) {
        // The list and both dates are copied so the clone and this instance can be changed
        // independently; the range elements themselves are still shared.
        Freshness clone = (Freshness) super.clone();
        clone.expression = e;
        clone.center = this.center == null ? null : (Date)this.center.clone();
        clone.defaultValue = this.defaultValue == null ? null : (Date)this.defaultValue.clone();
        clone.ranges = (ArrayList<FreshnessRange>)this.ranges.clone();
        return clone;
    }
}
