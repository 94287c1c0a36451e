/*
 * Wraps one field expression in a conversion to another schema type, optionally with a date
 * resolution and a numeric scale. The constructors funnel into the two three- or four-argument
 * forms that call the superclass with the operand and alias; every constructor that takes only a
 * resolution forces the target type to DATE. The three attributes feed `getType`, the default
 * alias, `toString`, equality and `clone(e)`, so a new attribute has to be added to all of them.
 */
package com.bradato.model.request.fields;

import com.bradato.model.TimeResolution;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Cast extends UnaryFieldExpression {
  public static final String EXPRESSION_NAME = "CAST";

  @XmlAttribute
  private SchemaField.Type type = SchemaField.Type.STRING;

  @XmlAttribute
  private TimeResolution dateResolution = TimeResolution.MILLISECONDS;

  @XmlAttribute
  private int scale = 0;

  /**
   * JAXB needs a no-arg constructor; it leaves the field defaults STRING, MILLISECONDS and 0 in
   * place.
   */
  private Cast() {
  }

  public Cast(String fieldName, SchemaField.Type type) {
    this(fieldName, type, null);
  }

  public Cast(String fieldName, TimeResolution resolution) {
    this(fieldName, resolution, null);
  }

  public Cast(String fieldName, SchemaField.Type type, String alias) {
    this(new StoredField(fieldName), type, alias);
  }

  public Cast(String fieldName, TimeResolution resolution, String alias) {
    this(new StoredField(fieldName), resolution, alias);
  }

  public Cast(FieldExpression expression, SchemaField.Type type) {
    this(expression, type, (String)null);
  }

  public Cast(FieldExpression expression, SchemaField.Type type, int scale) {
    this(expression, type, (String)null);
    // Set after delegating because none of the delegated constructors accepts a scale.
    this.scale = scale;
  }

  public Cast(FieldExpression expression, TimeResolution resolution) {
    this(expression, resolution, (String)null);
  }

  public Cast(FieldExpression expression, SchemaField.Type type, String alias) {
    super(expression, alias);
    this.type = type;
  }

  public Cast(FieldExpression expression, TimeResolution resolution, String alias) {
    this(expression, SchemaField.Type.DATE, resolution, alias);
  }

  public Cast(FieldExpression expression, SchemaField.Type type, TimeResolution resolution) {
    this(expression, type, resolution, null);
  }

  public Cast(FieldExpression expression, SchemaField.Type type, TimeResolution resolution, String alias) {
    super(expression, alias);
    this.type = type;
    this.dateResolution = resolution;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    // The declared target type is returned as is; the schema and the operand's own type are not
    // consulted.
    return type;
  }

  public SchemaField.Type getType() {
    return type;
  }

  public void setType(SchemaField.Type type) {
    this.type = type;
  }

  public int getScale() {
    return scale;
  }

  public void setScale(int value) {
    this.scale = value;
  }

  public TimeResolution getDateResolution() {
    return dateResolution;
  }

  public void setDateResolution(TimeResolution value) {
    this.dateResolution = value;
  }

  @Override
  protected String getDefaultAlias() {
    // Built from the operand's alias, not its full text; for example, a DECIMAL cast with scale 2
    // and default resolution gives "<name>(<operand alias> as DECIMAL(*,2))".
    StringBuilder buffer = new StringBuilder();
    buffer.append(getName());
    buffer.append('(');
    buffer.append(getAlias(expression));
    buffer.append(" as ");
    buffer.append(type);
    if (dateResolution != TimeResolution.MILLISECONDS) {
      buffer.append('.').append(dateResolution);
    }
    if (scale != 0) {
      buffer.append("(*,").append(scale).append(')');
    }
    buffer.append(')');
    return buffer.toString();
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName()).append('(');
    // Unlike the default alias, this renders the operand expression in full.
    toString(buffer, expression);
    buffer.append(" as ").append(type);
    if (dateResolution != TimeResolution.MILLISECONDS) {
      buffer.append('.').append(dateResolution);
    }
    if (scale != 0) {
      buffer.append("(*,").append(scale).append(')');
    }
    buffer.append(')');
  }

  @Override
  public int hashCode() {
    // Only the type is mixed in; casts that are equal under `parametersEqual` always share a type,
    // so their hashes still agree.
    return ObjectUtils.hashCode(super.hashCode(), type);
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    if (other instanceof Cast) {
      Cast o = (Cast)other;
      return type == o.type && dateResolution == o.dateResolution && scale == o.scale;
    }
    return false;
  }

  @Override
  public Cast clone() {
    return (Cast)super.clone();
  }

  @Override
  protected Cast clone(FieldExpression e) {
    // The constructor carries type, resolution and alias, but not the scale, so the scale is
    // copied on the next line.
    Cast cast = new Cast(e, type, dateResolution, alias);
    cast.scale = scale;
    return cast;
  }
}
