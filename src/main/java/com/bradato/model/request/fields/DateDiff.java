/*
 * Represents a date difference between two expressions, measured in one calendar unit and typed
 * LONG. The unit is required at construction and appears as the first argument of the rendered
 * form "DATEDIFF(<unit>,a,b)". It also takes part in equality, hashing and cloning.
 */
package com.bradato.model.request.fields;

import com.bradato.model.CalendarField;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public final class DateDiff extends BinaryFieldExpression {

  @XmlAttribute
  private CalendarField field = CalendarField.SECOND;

  private DateDiff() {
  }

  public DateDiff(CalendarField field, FieldExpression a, FieldExpression b) {
    super(a, b);
    // The check runs after the superclass has stored the operands, so a null unit still fails
    // construction with `IllegalArgumentException`.
    if (field == null) {
      throw new IllegalArgumentException("field cannot be null");
    }
    this.field = field;
  }

  @Override
  public String getName() {
    return "DATEDIFF";
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.LONG;
  }

  public CalendarField getCalendarField() {
    return field;
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName()).append('(');
    buffer.append(field.toString()).append(',');
    toString(buffer, arg0);
    buffer.append(',');
    toString(buffer, arg1);
    buffer.append(')');
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    return other instanceof DateDiff && field == ((DateDiff)other).field;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), field);
  }

  @Override
  public DateDiff clone() {
    return (DateDiff)super.clone();
  }

  @Override
  protected FieldExpression clone(FieldExpression x, FieldExpression y) {
    // The alias is reapplied through `as`, since the constructor takes none.
    return new DateDiff(field, x, y).as(alias);
  }
}
