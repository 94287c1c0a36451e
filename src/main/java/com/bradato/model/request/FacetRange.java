package com.bradato.model.request;

import com.bradato.model.request.facet.DecimalRange;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Class that encapsulates a range specified for a particular facet.
 *
 */
@XmlSeeAlso({DateRange.class, DecimalRange.class})
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class FacetRange implements Serializable {

  // The label is the only state here, and equals and hashCode use it alone. Subclasses add their
  // bounds.
  private String label;

  /**
   * Creates an empty range.  For JAXB.
   */
  protected FacetRange() {
  }

  /**
   * Creates a range with the label provided.
   *
   * @param label The label of this range
   */
  public FacetRange(String label) {
    this.label = label;
  }

  /**
   * @return the label
   */
  public String getLabel() {
    return label;
  }

  /**
   * @return the type of this range.
   */
  public abstract SchemaField.Type getType();

  /**
   * @return the lower bound as a string
   */
  public abstract String getLowerString();

  /**
   * @return the upper bound as a string
   */
  public abstract String getUpperString();

  /**
   * @return the lower bound as a date.
   */
  public Date getLowerDate() {
    // Reads the long bound as epoch milliseconds. Subclasses with open bounds may override this,
    // as DateRange does to return null.
    return new Date(getLowerLong());
  }

  /**
   * @return the upper bound as a date.
   */
  public Date getUpperDate() {
    return new Date(getUpperLong());
  }

  /**
   * @return the lower bound as an integer
   */
  public abstract int getLowerInteger();

  /**
   * @return the upper bound as an integer
   */
  public abstract int getUpperInteger();

  /**
   * @return the lower bound as a long.
   */
  public abstract long getLowerLong();

  /**
   * @return the upper bound as a long
   */
  public abstract long getUpperLong();

  /**
   * @return the lower bound as a double.
   */
  public abstract double getLowerDouble();

  /**
   * @return the upper bound as a double
   */
  public abstract double getUpperDouble();

  /**
   * @return the lower bound as a float.
   */
  public abstract float getLowerFloat();

  /**
   * @return the upper bound as a float.
   */
  public abstract float getUpperFloat();

  @Override
  public int hashCode() {
    // Consistent with equals, which also compares only the label.
    return ObjectUtils.hashCode(label);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof FacetRange) {
      // Any subclass with the same label is equal here. DateRange narrows this by also requiring a
      // DateRange with equal bounds.
      return ObjectUtils.equals(this.label, ((FacetRange) other).label);
    }
    return false;
  }
}
