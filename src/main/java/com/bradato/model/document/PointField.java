package com.bradato.model.document;

import com.bradato.model.Point;
import com.bradato.model.schema.SchemaField;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A field which contains points. 
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class PointField extends Field<Point> {
  private static final long serialVersionUID = 3015382072598660939L;
  

  @SuppressWarnings("unused")
  private PointField() {
  };

  /**
   * Create an PointField and have it expect a certain number of values
   * @param base
   * @param capacity
   */
  public PointField(PointField base, int capacity) {
    super(base, capacity);
  }


  public PointField(String name) {
    super(name);
  }

  public PointField(String name, Point value) {
    super(name, value);
  }

  public PointField(String name, SchemaField schemaField) {
    super(name, schemaField);
  }

  @Override
  public Class<Point> getFieldType() {
    return Point.class;
  }

  public Field<Point> addValue(Point value) {
    // A null point is rejected by the FieldValue constructor with IllegalArgumentException.
    add(new FieldValue<Point>(value));
    return this;
  }


  /**
   * Add a point via addValue(Object)
   * @throws IllegalArgumentException if the object is not an instance of Point
   */
  @Override
  public FieldValue<Point> addFieldValue(Object value) {
    // Only Point instances are accepted, with no conversion from strings. Null also fails this
    // check.
    if (value instanceof Point) {
      FieldValue<Point> fieldValue = new FieldValue<Point>((Point)value);
      add(fieldValue);
      return fieldValue;
    }
    throw new IllegalArgumentException(String.format("must be a %s", Point.class));

  }

}
