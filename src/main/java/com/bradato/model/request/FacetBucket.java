package com.bradato.model.request;

import com.bradato.model.query.Query;
import com.bradato.model.request.facet.SchemaFieldBucket;
import com.bradato.model.request.filter.Filter;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a single bucket of facet information.  This bucket
 * contains a label and a count.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({FilterBasedBucket.class, NumericBucket.class, RangeBucket.class, SchemaFieldBucket.class, StringBucket.class, VolatileBucket.class})
public abstract class FacetBucket implements Cloneable, Serializable {

  /** Serialization ID. */
  private static final long serialVersionUID = -2463403687371520118L;

  /** The field from which this bucket came. */
  @XmlAttribute
  protected String field = null;
  
  /** The String representation of this bucket. */
  @XmlAttribute
  protected String label = null;

  /** The # occurrences in the bucket. */
  @XmlAttribute
  protected long count = 0;

  /**
   * Creates an empty bucket.
   */
  protected FacetBucket() {
  }

  /**
   * Creates a facet bucket with the label and count specified.
   *
   * @param field The name of the field from which this bucket was created.
   * @param  label the String form of the bucket.
   * @param count the number of occurrences in the bucket.
   */
  protected FacetBucket(String field, String label, long count) {
    this.field = field;
    this.label = label;
    this.count = count;
  }

  /**
   * @return the field from which this bucket was derived.
   */
  public String getField() {
    return this.field;
  }
  
  /**
   * @param field the field from which this bucket was derived.
   */
  public void setField(String field) {
    this.field = field;
  }
  
  /**
   * Returns the label of this bucket.
   *
   * @return the label of this bucket.
   */
  public String getLabel() {
    return label;
  }
  
  /**
   * Sets the bucket label.
   *
   * @param label the new bucket label.
   */
  public void setLabel(String label) {
    this.label = label;
  }
  
  /**
   * Returns the number of occurrences in this bucket.
   *
   * @return the count.
   */
  public long getCount() {
    return count;
  }

  /**
   * Sets the number of occurrences found in this bucket.
   *
   * @param count the count.
   */
  public void setCount(long count) {
    this.count = count;
  }

  /**
   * Increments the count of the bucket by the value provided.
   *
   * @param value The value to increment primary count by.
   */
  public void incrementCount(long value) {
    count += value;
  }

  /**
   * Increments the count of the bucket by the value contained in statistics
   * for this bucket.
   *
   * If not overridden, this behaves like incrementCount(docCount)
   * @param docCount   The number of documents to increment the count by.
   * @param valueCount The number of values with the value.
   */
  public void incrementCount(long docCount, long valueCount) {
    // The base class ignores valueCount; subclasses may override this to use it.
    count += docCount;
  }

  /**
   * Increments this bucket by the count found in the other bucket provided.
   *
   * @param  bucket  the bucket to be added to this one.
   */
  public void incrementCount(FacetBucket bucket) {
    // The bucket must be non-null. Only the count is merged; field and label stay unchanged.
    count += bucket.count;
  }

  /**
   * Gets the filter that created this bucket.  If this bucket
   * did not come from a filter, this will return null.
   *
   * @return the filter that created this bucket, or null if not derived from a filter.
   * @deprecated Use {@link #getQueryFilter()} to avoid confusion with new filterTree-based filters.
   */
  @Deprecated
  public final Query getFilter() {
    // This method is final and only delegates, so subclasses can change the result only by
    // overriding getQueryFilter.
    return getQueryFilter();
  }
  
  /**
   * Gets the filter that created this bucket.  If this bucket
   * did not come from a filter, this will return null.
   *
   * @return the filter that created this bucket, or null if not derived from a filter.
   */
  public Query getQueryFilter() {
    // Default for buckets that were not built from a query filter.
    return null;
  }
  
  /**
   * Gets the filter that created this bucket.  If this bucket
   * did not come from a filter, this will return null.
   *
   * @return the filter that created this bucket, or null if not derived from a filter.
   */
  public Filter getResultFilter() {
    return null;
  }

  /**
   * Gets the natural sorting value for this bucket.
   * By default this is the label.
   * @return The lable sort value
   */
  public Comparable<?> getSortValue() {
    // The default sort key is the label, which may be null.
    return label;
  }

  /**
   * Compares your value to the unknown value.
   * String comparison by default.
   * @param other The value to compare your value to
   * @return a negative number, zero, or a positive number as this label sorts before, equal to, or after the other.
   */
  public int compareValue(FacetBucket other) {
    // Comparison ignores case, so "Red" and "red" compare as 0 even though the case-sensitive
    // equals tells them apart. Both labels must be non-null, or this throws NullPointerException.
    return this.label.compareToIgnoreCase(other.label);
  }

  public String toString() {
    // Example: field "color", label "red" and count 3 print as color:"red"=3.
    return String.format("%s:\"%s\"=%d", field, label, count);
  }

  /**
   * Higher-quality hashcode.
   *
   * @return an int hashcode.
   */
  public int hashCode() {
    // Uses the same three fields as equals, so equal buckets hash alike.
    return ObjectUtils.hashCode(field) + ObjectUtils.hashCode(label) + (int) count;
  }

  /**
   * Higher-quality equality.
   *
   * @return a boolean indicating object equality.
   */
  public boolean equals(Object other) {
    // Accepts any FacetBucket subclass. Subclass fields are not compared here.
    if (other instanceof FacetBucket) {
      FacetBucket b = (FacetBucket) other;
      return ObjectUtils.equals(field, b.field)
          && ObjectUtils.equals(label, b.label)
          && count == b.count;
    }
    return false;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  public FacetBucket clone() {
    try {
      // This is a shallow copy. The base fields are Strings and a long, so the copy is
      // independent, but subclasses holding mutable fields must copy those fields themselves.
      return (FacetBucket) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e); // wont happen
    }
  }

  /**
   * Custom compare for the faceting operator.
   *
   */
  static class CountComparator implements Comparator<FacetBucket>, Serializable {
    private static final long serialVersionUID = -4039092968496463446L;

    private int countFactor;
    private int valueFactor;

    private CountComparator() {}

    CountComparator(Sort.SortOrder countOrder, Sort.SortOrder valueOrder) {
      // Any order other than ASCENDING, null included, counts as descending (-1).
      this.countFactor = (countOrder == Sort.SortOrder.ASCENDING) ? 1 : -1;
      this.valueFactor = (valueOrder == Sort.SortOrder.ASCENDING) ? 1 : -1;
    }

    @Override
    public int compare(FacetBucket a, FacetBucket b) {
      // Buckets are ordered by count first. Equal counts fall back to compareValue, scaled by
      // valueFactor.
      long diff = a.count - b.count;
      if (diff == 0) {
        return (a.compareValue(b) * valueFactor);
      } else {
        return ((int) diff) * countFactor;
      }
    }

    @Override
    public int hashCode() {
      // Built from the same two factors that equals compares.
      return countFactor + valueFactor;
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof CountComparator) {
        CountComparator c = (CountComparator) o;
        return (countFactor == c.countFactor && valueFactor == c.valueFactor);
      } else {
        return false;
      }
    }
  }

  /**
   * Sorting options when sorting by facet values in the query.
   *
   */
  static class ValueComparator implements Comparator<FacetBucket>, Serializable {
    private static final long serialVersionUID = -5239666863649049318L;

    private int countFactor;
    private int valueFactor;

    private ValueComparator() {}

    /**
     * The arguments take value order first, the reverse of CountComparator's constructor.
     */
    ValueComparator(Sort.SortOrder valueOrder, Sort.SortOrder countOrder) {
      this.valueFactor = (valueOrder == Sort.SortOrder.ASCENDING) ? 1 : -1;
      this.countFactor = (countOrder == Sort.SortOrder.ASCENDING) ? 1 : -1;
    }

    @Override
    public int compare(FacetBucket a, FacetBucket b) {
      // Buckets are ordered by value first; only equal values are ordered by count.
      int diff = a.compareValue(b);
      if (diff == 0) {
        return (int) ((a.count - b.count) * countFactor);
      } else {
        return (diff * valueFactor);
      }
    }

    @Override
    public int hashCode() {
      // Built from the same two factors that equals compares.
      return countFactor + valueFactor;
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof ValueComparator) {
        ValueComparator c = (ValueComparator) o;
        return (countFactor == c.countFactor && valueFactor == c.valueFactor);
      } else {
        return false;
      }
    }
  }

}
