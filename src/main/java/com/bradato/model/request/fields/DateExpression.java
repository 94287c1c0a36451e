/*
 * Extracts one calendar unit from a date expression as an INTEGER. The unit is required at
 * construction and serves as the expression name, so rendering gives, for example, SECOND(...)
 * around the rendered operand. The unit takes part in equality, hashing and cloning.
 */
package com.bradato.model.request.fields;

import com.bradato.model.CalendarField;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public final class DateExpression extends UnaryFieldExpression {

  @XmlAttribute
  private CalendarField field = CalendarField.SECOND;

  private DateExpression() {
  }

  public DateExpression(CalendarField field, String fieldName) {
    this(field, new StoredField(fieldName));
  }

  public DateExpression(CalendarField field, FieldExpression expression) {
    super(expression);
    // The check runs after the superclass has stored the operand; a null unit still aborts
    // construction.
    if (field == null) {
      throw new IllegalArgumentException("field cannot be null");
    }
    this.field = field;
  }

  @Override
  public String getName() {
    // The unit's string form becomes the name used in `toString`.
    return field.toString();
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.INTEGER;
  }

  public CalendarField getCalendarField() {
    return field;
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName()).append('(');
    toString(buffer, expression);
    buffer.append(')');
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    return other instanceof DateExpression && field == ((DateExpression)other).field;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), field);
  }

  @Override
  public DateExpression clone() {
    return (DateExpression)super.clone();
  }

  @Override
  protected FieldExpression clone(FieldExpression e) {
    // The rebuilt expression keeps the unit, and the alias is restored through `as`.
    return new DateExpression(field, e).as(alias);
  }
}
