/*
 * Holds a literal value of one of nine kinds. Each typed constructor goes through a `setValue`
 * overload that stores the value and sets the matching type tag, so tag and value stay paired;
 * only the `(Type, Object, String)` constructor stores both as given. Dates are kept as epoch
 * milliseconds in a Long. `getType` maps the tag to the schema type. `toString` renders the
 * literal, and that text doubles as the default alias. Equality ignores the alias and compares the
 * tag together with the value, so INTEGER 1 and LONG 1 differ.
 */
package com.bradato.model.request.fields;

import com.bradato.model.Point;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType
public final class ConstantExpression extends FieldExpression {
  @XmlType(name = "constantExpressionType")
  public enum Type {
    STRING,
    /**
     * The value for this tag is normally a Long of epoch milliseconds, because the Date setter
     * converts it.
     */
    DATE, // long
    POINT,
    INTEGER,
    LONG,
    FLOAT,
    DOUBLE,
    BOOLEAN,
    DECIMAL;
  }

  @XmlAttribute
  private Type type = Type.STRING;

  private Object value;

  /**
   * Leaves the tag at STRING and the value at null, as JAXB expects from a no-arg constructor.
   */
  private ConstantExpression() {
  }

  /**
   * Stores the tag and value unchecked; unlike the setters, a Date is not converted to
   * milliseconds here.
   */
  public ConstantExpression(Type type, Object value, String alias) {
    super(alias);
    this.type = type;
    this.value = value;
  }

  public ConstantExpression(String value) {
    this(value, (String)null);
  }

  public ConstantExpression(String value, String alias) {
    super(alias);
    setValue(value);
  }

  public ConstantExpression(BigDecimal value) {
    this(value, null);
  }

  public ConstantExpression(BigDecimal value, String alias) {
    super(alias);
    setValue(value);
  }

  public ConstantExpression(Date value) {
    this(value, null);
  }

  public ConstantExpression(Date value, String alias) {
    super(alias);
    setValue(value);
  }

  public ConstantExpression(Point value) {
    this(value, null);
  }

  public ConstantExpression(Point value, String alias) {
    super(alias);
    setValue(value);
  }

  public ConstantExpression(Boolean value) {
    this(value, null);
  }

  public ConstantExpression(Boolean value, String alias) {
    super(alias);
    setValue(value);
  }

  public ConstantExpression(Integer value) {
    this(value, null);
  }

  public ConstantExpression(Integer value, String alias) {
    super(alias);
    setValue(value);
  }

  public ConstantExpression(Long value) {
    this(value, null);
  }

  public ConstantExpression(Long value, String alias) {
    super(alias);
    setValue(value);
  }

  public ConstantExpression(Float value) {
    this(value, null);
  }

  public ConstantExpression(Float value, String alias) {
    super(alias);
    setValue(value);
  }

  public ConstantExpression(Double value) {
    this(value, null);
  }

  public ConstantExpression(Double value, String alias) {
    super(alias);
    setValue(value);
  }

  @Override
  public boolean hasChildren() {
    // A literal has no child expressions, so traversal stops here.
    return false;
  }

  @Override
  public String getName() {
    return type.toString();
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    // Maps each tag to the schema type of the same name; STRING falls to the default.
    switch (type) {
    case BOOLEAN:
      return SchemaField.Type.BOOLEAN;
    case DATE:
      return SchemaField.Type.DATE;
    case POINT:
      return SchemaField.Type.POINT;
    case INTEGER:
      return SchemaField.Type.INTEGER;
    case LONG:
      return SchemaField.Type.LONG;
    case FLOAT:
      return SchemaField.Type.FLOAT;
    case DOUBLE:
      return SchemaField.Type.DOUBLE;
    case DECIMAL:
      return SchemaField.Type.DECIMAL;
    default:
      return SchemaField.Type.STRING;
    }
  }

  @Override
  public boolean isConstant() {
    return true;
  }

  @Override
  public boolean isMultiValue() {
    return false;
  }

  public Type getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
    this.type = Type.STRING;
  }
  
  public void setValue(BigDecimal value) {
    this.value = value;
    this.type = Type.DECIMAL;
  }  

  public void setValue(Date value) {
    // Keeps only `getTime()`, so the Date object itself is not retained and a null Date stays null
    // under the DATE tag.
    this.value = value != null ? value.getTime() : null;
    this.type = Type.DATE;
  }

  public void setValue(Point value) {
    this.value = value;
    this.type = Type.POINT;
  }

  public void setValue(Integer value) {
    this.value = value;
    this.type = Type.INTEGER;
  }

  public void setValue(Long value) {
    this.value = value;
    this.type = Type.LONG;
  }

  public void setValue(Float value) {
    this.value = value;
    this.type = Type.FLOAT;
  }

  public void setValue(Double value) {
    this.value = value;
    this.type = Type.DOUBLE;
  }

  public void setValue(Boolean value) {
    this.value = value;
    this.type = Type.BOOLEAN;
  }

  @Override
  protected String getDefaultAlias() {
    StringBuilder buffer = new StringBuilder();
    // The alias is the rendered literal, for example "LONG(5)" for `new ConstantExpression(5L)`.
    toString(buffer);
    return buffer.toString();
  }

  @Override
  public FieldExpression traverseChildren(FieldExpressionHandler handler) {
    return this;
  }

  @Override
  public void toString(StringBuilder buffer) {
    if (value != null) {
      // Dates render as DATE(<formatted>) and points as POINT(x,y). Decimals render bare, strings
      // render quoted, and every other tag renders as TAG(value), for example "INTEGER(7)".
      switch (type) {
      case DATE:
        Date d = null;
        // Accepts either a Date or a Long, since the general constructor can store a Date that the
        // setter would have turned into a Long.
        if (value instanceof Date) {
          d = (Date)value;
        } else if (value instanceof Long) {
          d = new Date(((Long)value).longValue());
        }
        buffer.append(getName()).append('(');
        buffer.append(BradatoDateFormat.formatMilliseconds(d));
        buffer.append(')');
        break;
      case POINT:
        Point p = (Point)value;
        buffer.append(getName()).append('(');
        buffer.append(p.getX()).append(',').append(p.getY());
        buffer.append(')');
        break;
      case DECIMAL:
        buffer.append(value);
        break;
      case STRING:
        ModelStringUtils.quote(buffer, value.toString());
        break;
      default:
        buffer.append(getName()).append('(');
        buffer.append(value);
        buffer.append(')');
        break;
      }
    } else {
      // A null value renders as the empty form of its tag, such as "INTEGER()".
      buffer.append(getName()).append('(').append(')');
    }
  }

  @Override
  public boolean equalsIgnoreAlias(FieldExpression other) {
    if (other instanceof ConstantExpression) {
      ConstantExpression o = (ConstantExpression)other;
      // Compares type tag and value with null-safe equality; the alias is not compared.
      return type == o.type && ObjectUtils.equals(value, o.value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, type);
    hash = ObjectUtils.hashCode(hash, value);
    return hash;
  }
}
