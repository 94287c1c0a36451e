package com.bradato.model.request.filter;

import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a filter that is used internally, such as with faceting. The meaning of the "value" will be
 * documented where this filter is used.
 * 
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public final class VolatileFilter extends FieldFilter {
  private Object value;
  
  /**
   * Creates a filter with no data.
   */
  private VolatileFilter() {
  }
  
  /**
   * Creates a filter with the given field and given value.
   * @param field The field.
   * @param value The value.
   */
  public VolatileFilter(String field, Object value) {
    super(field);
    this.value = value;
  }
  
  /**
   * Gets the filter value.
   * @return The value.
   */
  public Object getValue() {
    return value;
  }
  
  /**
   * Sets the filter value.
   * @param value The new value.
   */
  public void setValue(Object value) {
    this.value = value;
  }
  
  @Override
  public String toString() {
    // Produces "field:value", the form that valueOf(String) splits back apart.
    return String.format("%s:%s", getField(), value);
  }

  @Override
  public void toQueryString(StringBuilder builder) {
    builder.append("VOLATILE(");
    ModelStringUtils.quote(builder, getField());
    builder.append(", ");
    // Null, booleans and numbers are written bare; any other value is quoted through its toString.
    if (value == null || value instanceof Boolean) {
      builder.append(value);
    } else if (value instanceof Number) {
      builder.append(value);
    } else {
      ModelStringUtils.quote(builder, value.toString());
    }
    builder.append(')');
  }
  
  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), value);
  }
  
  @Override
  public boolean equals(Object other) {
    if (other instanceof VolatileFilter && super.equals(other)) {
      return ObjectUtils.equals(value, ((VolatileFilter) other).value);
    } else {
      return false;
    }
  }
  
  @Override
  public VolatileFilter clone() {
    // The copy is shallow, so the value object is shared with the original.
    return (VolatileFilter) super.clone();
  }
  
  /**
   * Utility method for creating a filter from the given object,
   * which it assumes is a filter serialized into a string.
   *  
   * @param value The object.
   * @return The filter.
   */
  public static VolatileFilter valueOf(Object value) {
    // An existing filter is returned as is, not copied; null gives null; anything else is parsed
    // from its toString.
    if (value instanceof VolatileFilter) {
      return (VolatileFilter) value;
    } else if (value != null) {
      return valueOf(value.toString());
    } else {
      return null;
    }
  }
  
  /**
   * Utility method for creating a filter from the given string serialization.
   * @param value The serialized form of the filter.
   * @return The filter.
   */
  public static VolatileFilter valueOf(String value) {
    // Splits at the first colon only: "f:a:b" gives field "f" and value "a:b". With no colon the
    // whole string becomes the field and the value is null. The value always comes back as a
    // String, so a number given as "f:5" is quoted by toQueryString.
    String[] parts = value.split(":", 2);
    if (parts.length == 2) {
      return new VolatileFilter(parts[0], parts[1]);
    } else {
      return new VolatileFilter(value, null);
    }
  }
}
