package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Formats a Date value passed in using a format string. Instances of this class contain
 * the following properties:
 * <ul>
 * <li>expression - the field expression to format.</li>
 * <li>format - format string, which uses {@link SimpleDateFormat} syntax.</li>
 * </ul>
 * For example, the following code will create an expression that will format the
 * value of the date field as month/day/year:
 * <code>DateFormat df = new DateFormat(new StoredField("date"), "MM/dd/yyyy");</code>
 */
@XmlRootElement
public class DateFormat extends UnaryFieldExpression {
    /**
     * Java SimpleDateFormat string, for example <code>MM/dd/yyyy</code>.
     */
    @XmlAttribute
    private String format = null;

    /**
     * JAXB builds instances through this constructor and fills fields directly, so setFormat is
     * bypassed and its null and pattern checks do not run on unmarshalled objects.
     */
    private DateFormat() {
        // Needed by JAXB.
    }

    /**
     * Creates a DateFormat expression for the given field name with no alias.
     * <p>
     * This is equivalent to: <br>
     * <code> new DateFormat (new StoredField(fieldName), format, null); </code>
     *
     * @param fieldName Name of a stored field.
     * @param format Java date format, example: 'MM/dd/yyyy'. (See {@link SimpleDateFormat}
     *               docs for more info.
     */
    public DateFormat(String fieldName, String format) {
        this(fieldName, format, null);
    }

    /**
     * Creates a DateFormat expression for the given field name and alias.
     * <p>
     * This is equivalent to: <br>
     * <code> new DateFormat (new StoredField(fieldName), format, alias); </code>
     *
     * @param fieldName Name of a stored field.
     * @param format Java date format, example: 'MM/dd/yyyy'. <p> (See {@link SimpleDateFormat}
     * docs for more info.
     * @param alias the alias for the resulting expression.
     */
    public DateFormat(String fieldName, String format, String alias) {
        this(new StoredField(fieldName), format, alias);
    }

    /**
     * Create a DateFormat expression for the given expression and no alias.
     *
     * @param expression FieldExpression to format.
     * @param format Java date format, example: 'MM/dd/yyyy'. <p> (See {@link SimpleDateFormat}
     * docs for more info.
     */
    public DateFormat(FieldExpression expression, String format) {
        this(expression, format, null);
    }

    /**
     * @param expression FieldExpression to format.
     * @param format Java date format, example: 'MM/dd/yyyy.' <p> (See {@link SimpleDateFormat}
     * docs for more info.
     * @param alias the alias for the resulting expression.
     */
    public DateFormat(FieldExpression expression, String format, String alias) {
        super(expression, alias);
        // Runs after super because Java requires that order; a null or invalid pattern throws
        // here, so construction fails before the instance can be used.
        setFormat(format);
    }

    /** {@inheritDoc} */
    @Override
    public SchemaField.Type getType(Schema schema) {
        // The result is always a formatted string, whatever the schema says about the source
        // field.
        return SchemaField.Type.STRING;
    }

    /**
     * Returns this expression's format string.
     * @return Date format.
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets this expression's format string.
     * @param value New date format to use.
     */
    public void setFormat(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Date format cannot be null");
        }

        // verify the format is valid. This will throw if it is not.
        new SimpleDateFormat(value);

        // Assigned only after both checks pass, so a rejected value leaves the previous format in
        // place.
        this.format = value;
    }

    /**{@inheritDoc} */
    @Override
    protected String getDefaultAlias() {
        // The format is inserted unquoted here but quoted in toString; e.g. a sub-expression
        // aliased "d" with "MM/dd/yyyy" gives "DATEFORMAT(d, MM/dd/yyyy)".
        return String.format("%s(%s, %s)", getName(), getAlias(this.expression), this.format);
    }

    /** {@inheritDoc} */
    @Override
    public void toString(StringBuilder buffer) {
        buffer.append(getName()).append('(');
        toString(buffer, this.expression);
        buffer.append(',');
        quote(buffer, this.format);
        buffer.append(')');
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Format is mixed in because parametersEqual compares it, keeping equal expressions on
        // equal hashes.
        return ObjectUtils.hashCode(super.hashCode(), this.format);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean parametersEqual(FieldExpression other) {
        return other instanceof DateFormat
            && ObjectUtils.equals(this.format, ((DateFormat) other).format);
    }

    /** {@inheritDoc} */
    @Override
    public DateFormat clone() {
        return (DateFormat) super.clone();
    }

    /** {@inheritDoc} */
    @Override
    protected DateFormat clone(FieldExpression e) {
        // Rebuilt through the public constructor, so the format is revalidated and the explicit
        // alias is carried over.
        return new DateFormat(e, this.format, this.alias);
    }
}
