package com.bradato.model.request.filter;

import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Base class of the filters that act on one named field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class FieldFilter extends Filter {

  /** The name of the field this filter acts on. */
  @XmlAttribute
  private String field;

  /**
   * Creates a filter with no field, for JAXB.
   */
  protected FieldFilter() {
  }

  /**
   * Creates a filter on the given field.
   *
   * @param field The name of the field.
   */
  protected FieldFilter(String field) {
    this.field = field;
  }

  /**
   * @return the name of the field this filter acts on.
   */
  public String getField() {
    return field;
  }

  /**
   * @param field the name of the field this filter acts on.
   */
  public void setField(String field) {
    this.field = field;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(field);
  }

  @Override
  public boolean equals(Object other) {
    // Subclasses call this first and then compare their own state.
    return other instanceof FieldFilter && ObjectUtils.equals(field, ((FieldFilter) other).field);
  }
}
