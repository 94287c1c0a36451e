package com.bradato.model.request.fields;

import com.bradato.model.CalendarField;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Creates a new Date field, that is the result of an addition of number of
 * fields to a particular Date/Time field value. For example, this
 * FieldExpression could be used to add 8 months to the value of field 'date':
 *
 * <pre>
 * DateMathExpression dme = new DateMathExpression(CalendarField.MONTH,
 *                                                 new StoredField("date"),
 *                                                 new ConstantExpression(8));
 * </pre>
 *
 * The resulting field value is a Date.
 *
 */
@XmlRootElement
public final class DateMathExpression extends BinaryFieldExpression {
    /**
     * SECOND only applies to JAXB-built instances missing the attribute; public constructors
     * always overwrite it.
     */
    @XmlAttribute
    private CalendarField field = CalendarField.SECOND;

    /** Necessary for JAXB. */
    private DateMathExpression() {
    }

    /**
     * Create a Date Math expression to add a constant 'amount' to a field (given by name).
     *
     * @param field the CalendarField to use to offset.
     * @param fieldName the field to use as the start value.
     * @param amount number of 'field's to add to the indicated field's value.
     */
    public DateMathExpression(CalendarField field, String fieldName, int amount) {
        this(field, new StoredField(fieldName), new ConstantExpression(amount));
    }

    /**
     * Creates a DateMathExpression.
     *
     * @param field CalendarField to use for stepping. Must not be null.
     * @param x expression for left side of equation.
     * @param y expression for right side of equation.
     */
    public DateMathExpression(CalendarField field, FieldExpression x, FieldExpression y) {
        // super must run first, so the null check comes after it; a null field still throws before
        // the instance is usable.
        super(x, y);
        if (field == null) {
            throw new IllegalArgumentException("field cannot be null");
        }
        this.field = field;
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        // Overrides the class-derived name, which would otherwise be "DATEMATHEXPRESSION".
        return "DATEADD";
    }

    /** {@inheritDoc} */
    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.DATE;
    }

    /**
     * Returns the CalendarField in use by this expression.
     * @return field in this definition.
     */
    public CalendarField getCalendarField() {
        return this.field;
    }

    /** {@inheritDoc} */
    @Override
    public void toString(StringBuilder buffer) {
        buffer.append(getName()).append('(');
        // The calendar field is printed before both operands, unquoted, using its own toString.
        buffer.append(this.field.toString()).append(',');
        toString(buffer, this.arg0);
        buffer.append(',');
        toString(buffer, this.arg1);
        buffer.append(')');
    }

    /** {@inheritDoc} */
    @Override
    protected boolean parametersEqual(FieldExpression other) {
        // The calendar field is compared by reference; operands are compared by the base class.
        return other instanceof DateMathExpression
            && this.field == ((DateMathExpression) other).field;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), this.field);
    }

    /** {@inheritDoc} */
    @Override
    public DateMathExpression clone() {
        return (DateMathExpression) super.clone();
    }

    /** {@inheritDoc} */
    @Override
    protected FieldExpression clone(FieldExpression x, FieldExpression y) {
        // Goes through the public constructor so the non-null field rule still holds, then
        // reattaches this alias via as().
        return new DateMathExpression(this.field, x, y).as(this.alias);
    }
}
