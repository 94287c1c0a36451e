package com.bradato.model.document;

import com.bradato.model.schema.SchemaField;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A field containing double precision floating point values, or those that can
 * be converted to floating point values.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DoubleField extends NumberField<Double> implements Serializable {
  public static final double DEFAULT_VALUE = 0.0;

  @SuppressWarnings("unused")
  private DoubleField() {
  };


  /**
   * Create a DoubleField and have it expect a certain number of values
   * @param base
   * @param capacity
   */
  public DoubleField(DoubleField base, int capacity) {
    super(base, capacity);
  }


  public DoubleField(String name) {
    super(name);
  }

  public DoubleField(String name, SchemaField schemaField) {
    super(name, schemaField);
  }

  public DoubleField(String name, double value) {
    // Goes through setValue, so the boxed Double reaches addFieldValue and takes the Double
    // branch.
    super(name, Double.valueOf(value));
  }

  @Override
  public Class<Double> getFieldType() {
    return Double.class;
  }


  /**
   * Adds a field value to the field.
   *
   * @param value
   *
   * @return {@code this}
   */
  public Field<Double> addValue(double value) {
    // A call such as addValue(5) picks this overload, because Java prefers widening int to double
    // over boxing to Object. The result is 5.0.
    add(new FieldValue<Double>(Double.valueOf(value)));
    return this;
  }

  /** Add a field value using the types described in {@link Field#addValue(Object)}.
   * @param value
   * @return the created FieldValue object
   */
  @Override
  public FieldValue<Double> addFieldValue(Object value) {
    FieldValue<Double> fieldValue;
    // Accepted inputs are Double, a String that Double.valueOf parses, or any other Number. Null
    // matches none of these and ends up at the exception below.
    if (value instanceof Double) {
      fieldValue = new FieldValue<Double>((Double) value);
    } else if (value instanceof String) {
      // Unparseable text throws NumberFormatException before anything is added.
      fieldValue = new FieldValue<Double>(Double.valueOf((String)value));
    } else if (value instanceof Number) {
      // Other Number types are converted and can lose precision. For example, Long
      // 9007199254740993 becomes 9.007199254740992E15.
      fieldValue = new FieldValue<Double>(((Number)value).doubleValue());
    } else {
      throw new IllegalArgumentException("must be an double");
    }
    add(fieldValue);
    return fieldValue;

  }

}
