package com.bradato.model.document;

import com.bradato.model.schema.SchemaField;

import java.io.Serializable;

/**
 * Note: this field holds objects for any type.  The list must implement the Serializable
 * interface in order to be marshalled by the index engine.  Multiple object types can
 * be held in an ObjectField at one time.  There are no requirements that the field type
 * match the value type held in a FieldValue<T>
 *
 */
public class ObjectField extends Field<Serializable> {

  @SuppressWarnings("unused")
  private ObjectField() {
  };

  /**
   * Create an ObjectField and have it expect a certain number of values
   * @param base
   * @param capacity
   */
  public ObjectField(ObjectField base, int capacity) {
    super(base, capacity);
  }


  public ObjectField(String name) {
    super(name);
  }

  public ObjectField(String name, Object value) {
    super(name, value);
  }

  public ObjectField(String name, SchemaField schemaField) {
    super(name, schemaField);
  }

  @Override
  public FieldValue<Serializable> addFieldValue(Object value) {
    // A FieldValue passed as a value is rejected rather than stored as the value of another
    // FieldValue.
    if (value instanceof FieldValue) {
      throw new IllegalArgumentException("here");
    }
    // A non-Serializable value throws ClassCastException here. A null passes the cast and is then
    // rejected by the FieldValue constructor.
    FieldValue<Serializable> fieldValue = new FieldValue<Serializable>((Serializable) value);
    add(fieldValue);
    return fieldValue;
  }

  @Override
  public Class<?> getFieldType() {
    // Object.class lets addValues(Field) copy only between fields that also report Object.class.
    return Object.class;
  }


}
