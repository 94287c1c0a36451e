package com.bradato.model.document;

import com.bradato.model.schema.SchemaField;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A field containing float precision floating point values, or those that can
 * be converted to floating point values.
 *
 *
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class FloatField extends NumberField<Float>  {
  public static final float DEFAULT_VALUE = 0.0f;

  @SuppressWarnings("unused")
  private FloatField() {
  };


  /**
   * Create a FloatField and have it expect a certain number of values
   * @param base
   * @param capacity
   */
  public FloatField(FloatField base, int capacity) {
    super(base, capacity);
  }


  public FloatField(String name) {
    super(name);
  }

  public FloatField(String name, SchemaField schemaField) {
    super(name, schemaField);
  }

  public FloatField(String name, float value) {
    // Goes through setValue, so the boxed Float takes the Float branch of addFieldValue.
    super(name, Float.valueOf(value));
  }

  @Override
  public Class<Float> getFieldType() {
    return Float.class;
  }


  /**
   * Adds a field value to the field.
   *
   * @param value
   *
   * @return {@code this}
   */
  public Field<Float> addValue(float value) {
    // addValue(5) resolves here through int-to-float widening, not through addValue(Object).
    add(new FieldValue<Float>(Float.valueOf(value)));
    return this;
  }


  @Override
  public FieldValue<Float> addFieldValue(Object value) {
    FieldValue<Float> fieldValue;
    // Only Float or a parseable String is accepted. Integer and Double objects throw, unlike in
    // DoubleField.
    if (value instanceof Float) {
      fieldValue = new FieldValue<Float>((Float) value);
    } else if (value instanceof String) {
      // Text is rounded to float precision. For example, "3.14159265" becomes 3.1415927.
      fieldValue = new FieldValue<Float>(Float.valueOf((String)value));
    } else {
      throw new IllegalArgumentException("must be a float");
    }
    add(fieldValue);
    return fieldValue;
  }
}
