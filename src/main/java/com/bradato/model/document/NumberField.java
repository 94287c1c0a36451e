package com.bradato.model.document;

import com.bradato.model.schema.SchemaField;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A base for fields containing numerical values.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public abstract class NumberField<T extends Number> extends Field<T> {
  private static final long serialVersionUID = 5116589509065954832L;

  /**
   * The no-argument constructor leaves the name unset and skips checkFieldName.
   */
  protected NumberField() {
  };


  /**
   * Create a NumberField and have it expect a certain number of values
   * @param base
   * @param capacity
   */
  @SuppressWarnings("rawtypes")
  protected NumberField(NumberField base, int capacity) {
    super(base, capacity);
  }


  public NumberField(String name) {
    super(name);
  }

  public NumberField(String name, Object value) {
    // The subclass addFieldValue decides which value types are accepted and how they are
    // converted.
    super(name, value);
  }

  public NumberField(String name, SchemaField schemaField) {
    super(name, schemaField);
  }

}
