package com.bradato.model.request;

import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A facet request whose buckets are given ranges of the values of a field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class RangeFacetRequest extends FacetRequest {

  /**
   * The ranges in declaration order. That order becomes the ordinal of each range bucket.
   */
  @XmlElement(name="range")
  private List<FacetRange> ranges = new ArrayList<FacetRange>();

  /**
   * Default constructor to allow JAXB to work.
   */
  private RangeFacetRequest() {
    super();
  }

  /**
   *
   * @param field The name of the field on which to compute facets.
   */
  public RangeFacetRequest(String field) {
    super(field);
  }

  /**
   * Appends a range to this request.
   *
   * @param range The range to add.
   */
  public void add(FacetRange range) {
    ranges.add(range);
  }

  @Override
  protected int addParameters(StringBuilder buffer, int index) {
    // Base parameters first, then one "range" entry per range in declaration order, e.g.
    // range=("cheap", *, 10).
    index = super.addParameters(buffer, index);
    for (FacetRange range : ranges) {
      index = addParameter(buffer, index, "range", range);
    }
    return index;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), ranges);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof RangeFacetRequest && super.equals(other)) {
      return ranges.equals(((RangeFacetRequest) other).ranges);
    }
    return false;
  }

  @Override
  public RangeFacetRequest clone() {
    final RangeFacetRequest clone = (RangeFacetRequest) super.clone();
    // FacetRequest.clone is shallow, so the copy needs its own list.
    clone.ranges = new ArrayList<FacetRange>(ranges);
    return clone;
  }
}
