package com.bradato.model.request;

import com.bradato.model.request.filter.Filter;
import com.bradato.model.request.filter.VolatileFilter;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A bucket of facet results that pairs with a {@link VolatileFilter}. The meaning of the value is
 * documented where this bucket is used.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class VolatileBucket extends FacetBucket {

  private Object value;

  /**
   * Used by JAXB.
   */
  private VolatileBucket() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Filter getResultFilter() {
    return new VolatileFilter(field, value);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), value);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof VolatileBucket && super.equals(other)) {
      return ObjectUtils.equals(value, ((VolatileBucket) other).value);
    }
    return false;
  }
}
