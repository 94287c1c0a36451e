package com.bradato.model.request;

import com.bradato.model.request.filter.Filter;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A request bucket for a filter-based facet.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class FilterBasedBucket extends FacetBucket
{
  private Filter filter;
  private int ordinal;
  
  /**
   * Used by JAXB; leaves filter null and ordinal 0.
   */
  private FilterBasedBucket()
  {
  }
  
  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The label for the bucket.
   * @param filter The filter that selects the records for the bucket.
   * @param count The number of records matching the filter.
   * @param ordinal The ordinal of this bucket label.
   */
  public FilterBasedBucket(String field, String label, Filter filter, long count, int ordinal)
  {
    super(field, label, count);
    this.filter = filter;
    this.ordinal = ordinal;
  }
  
  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The label for the bucket.
   * @param filter The filter that selects the records for the bucket.
   * @param count The number of records matching the filter.
   */
  public FilterBasedBucket(String field, String label, Filter filter, long count)
  {
    // Defaults the ordinal to -1. Since getSortValue returns the ordinal, such buckets sort ahead
    // of any bucket with a non-negative ordinal.
    this(field, label, filter, count, -1);
  }

  /**
   * Creates a new bucket.
   * @param label The label for the bucket.
   * @param filter The filter that selects the records for the bucket.
   * @param count The number of records matching the filter.
   */
  public FilterBasedBucket(String label, Filter filter, long count)
  {
    // Uses an empty field name and the default ordinal of -1.
    this("", label, filter, count, -1);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public FilterBasedBucket clone()
  {
    FilterBasedBucket bucket = (FilterBasedBucket) super.clone();
    // super.clone copies the filter reference, so the copy gets filter.clone() instead; a null
    // filter stays null.
    bucket.filter = (filter == null) ? null : filter.clone();
    return bucket;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj)
  {
    // Equality requires the parent's checks to pass and then adds the filter, compared
    // null-tolerantly through ObjectUtils.
    if (super.equals(obj) && obj instanceof FilterBasedBucket)
    {
      FilterBasedBucket bucket = (FilterBasedBucket)obj;
      return ObjectUtils.equals(this.filter, bucket.filter);
    } 
    else return false;
  }
  
  /**
   * For FilterBasedFacets, the result Filter is the filter that created the facet bucket.
   * {@inheritDoc}
   */
  @Override
  public Filter getResultFilter()
  {
    return filter;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Comparable<?> getSortValue()
  {
    // Buckets of this class sort by ordinal, returned as an Integer.
    return ordinal;
  }

  public int getOrdinal()
  {
    return ordinal;
  }

  public void setOrdinal(int ordinal)
  {
    this.ordinal = ordinal;
  }

  public void setResultFilter(Filter filter)
  {
    this.filter = filter;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    return ObjectUtils.hashCode(super.hashCode(), filter);
  }
}
