package com.bradato.model.document;

import com.bradato.model.schema.SchemaField;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A field consisting of signed 32-bit (4 byte) integer values, or those that can
 * be converted to integer values. IntegerField has a minimum value of -2,147,483,648
 * and a maximum value of 2,147,483,647.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class IntegerField extends NumberField<Integer> implements Serializable {
  public static final int DEFAULT_VALUE = 0;

  protected IntegerField() {
  };


  /**
   * Create a IntegerField and have it expect a certain number of values
   * @param base
   * @param capacity
   */
  public IntegerField(IntegerField base, int capacity) {
    super(base, capacity);
  }


  public IntegerField(String name) {
    super(name);
  }

  public IntegerField(String name, SchemaField schemaField) {
    super(name, schemaField);
  }


  public IntegerField(String name, int value) {
    // Goes through setValue, so the boxed Integer takes the Integer branch of addFieldValue.
    super(name, Integer.valueOf(value));
  }

  @Override
  public Class<Integer> getFieldType() {
    return Integer.class;
  }


  /** Add a value to a IntegerField
   * @param value the value being added
   * @return {@code this}
   */
  public Field<Integer> addValue(int value) {
    // The primitive overload adds directly. It avoids the type dispatch and cannot throw for bad
    // input.
    add(new FieldValue<Integer>(Integer.valueOf(value)));
    return this;
  }


  /** Add a field value using the types described in {@link Field#addValue(Object)}.
   * @param value the value being added
   * @return the created FieldValue object
   */
  @Override
  public FieldValue<Integer> addFieldValue(Object value) {
    FieldValue<Integer> fieldValue;
    // Only Integer or a String is accepted. Long, Short and Double objects all throw
    // IllegalArgumentException.
    if (value instanceof Integer) {
      fieldValue = new FieldValue<Integer>((Integer) value);
    } else if (value instanceof String) {
      // Text outside the int range, such as "2147483648", or with a decimal point, such as "12.0",
      // throws NumberFormatException.
      fieldValue = new FieldValue<Integer>(Integer.valueOf((String)value));
    } else {
      throw new IllegalArgumentException("must be an int");
    }
    add(fieldValue);
    return fieldValue;
  }
}
