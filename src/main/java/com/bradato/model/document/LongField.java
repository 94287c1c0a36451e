package com.bradato.model.document;

import com.bradato.model.schema.SchemaField;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>A field consisting of signed 64-bit (8 byte) integer values, or those that
 * can be converted to long values. A LongField has a minimum value of -9,223,372,036,854,775,808
 * and a maximum value of 9,223,372,036,854,775,807.</p>
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class LongField extends NumberField<Long> {
  public static final long DEFAULT_VALUE = 0L;

  protected LongField() {
  };


  /**
   * Create a LongField and have it expect a certain number of values
   * @param base
   * @param capacity
   */
  public LongField(LongField base, int capacity) {
    super(base, capacity);
  }


  public LongField(String name) {
    super(name);
  }

  public LongField(String name, SchemaField schemaField) {
    super(name, schemaField);
  }

  public LongField(String name, long value) {
    // Goes through setValue, so the boxed Long takes the Long branch of addFieldValue.
    super(name, Long.valueOf(value));
  }

  @Override
  public Class<Long> getFieldType() {
    return Long.class;
  }


  /** Add a value to a LongField
   * @param value the value being added
   * @return {@code this}
   */
  public Field<Long> addValue(long value) {
    // addValue(5) resolves here through int-to-long widening. Passing Integer.valueOf(5) instead
    // goes to addValue(Object) and throws.
    add(new FieldValue<Long>(Long.valueOf(value)));
    return this;
  }

  /** Add a field value using the types described in {@link Field#addValue(Object)}.
   * @param value the value being added
   * @return the created FieldValue object
   */
  @Override
  public FieldValue<Long> addFieldValue(Object value) {
    FieldValue<Long> fieldValue;
    // Only Long or a String is accepted. An Integer object is rejected even though it would fit.
    if (value instanceof Long) {
      fieldValue = new FieldValue<Long>((Long) value);
    } else if (value instanceof String) {
      // Text outside the long range, such as "9223372036854775808", throws NumberFormatException.
      fieldValue = new FieldValue<Long>(Long.valueOf((String)value));
    } else {
      throw new IllegalArgumentException("must be an long");
    }
    add(fieldValue);
    return fieldValue;
  }
}
