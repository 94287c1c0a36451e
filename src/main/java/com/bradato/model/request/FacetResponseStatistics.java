package com.bradato.model.request;

import com.bradato.model.request.facet.DecimalFacetStatistics;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Statistics calculated for a facet.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(value = {
        DoubleFacetStatistics.class,
        FloatFacetStatistics.class,
        LongFacetStatistics.class,
        IntegerFacetStatistics.class,
        DecimalFacetStatistics.class
        })
public abstract class FacetResponseStatistics implements Serializable {

  // Number of values behind these statistics. It is the only state this base class holds, compares
  // and hashes.
  protected long count;

  /**
   * Default constructor for JAXB.
   */
  private FacetResponseStatistics() {
  }

  /**
   * Create statistics over the given number of values.
   *
   * @param count
   */
  public FacetResponseStatistics(long count) {
    this.count = count;
  }

  /**
   * The number of values seen during the calculation of these statistics.
   *
   * @return
   */
  public long getCount() {
    return count;
  }

  /**
   * Return the SchemaField.Type of the statistics object.
   *
   * @return the type indicating which primitive type this statistics object was calculated from.
   */
  public abstract SchemaField.Type getType();

  /**
   * Minimum value seen.
   *
   * @return the minimum value, or null if unknown.
   */
  public abstract Number getMin();

  /**
   * Maximum value seen.
   *
   * @return the maximum value, or null if unknown.
   */
  public abstract Number getMax();

  /**
   * Sum of all of the values seen.
   *
   * @return the sum
   */
  public abstract Number getSum();

  /**
   * Sum of squares of all of the values seen.
   *
   * @return the sum of squares
   */
  public abstract Number getSumOfSquares();

  /**
   * Calculated mean value seen, may be 0 if unknown.
   *
   * @return
   */
  public abstract double getMean();

  /**
   * Calculated midpoint (halfway between max and min) over the values seen.
   *
   * @return
   */
  public abstract double getMidPoint();

  /**
   * Calculated variance over the values seen.
   *
   * @return double
   */
  public abstract double getVariance();

  /**
   * Calculated standard deviation over the values seen.
   *
   * @return
   */
  public double getStandardDeviation() {
    // The variance must be non-negative, since Math.sqrt of a negative value returns NaN.
    return Math.sqrt(getVariance());
  }

  /**
   * Add the given statistics into this one.
   *
   * @param statistics is the facet statistics to be added to this one.
   */
  public void add(FacetResponseStatistics statistics) {
    // Merges only the count. The values behind the abstract getters are untouched here, and the
    // type of the argument is not checked. A null argument throws NullPointerException.
    count += statistics.count;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(count);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof FacetResponseStatistics) {
      // At this level any two statistics with the same count are equal, whatever their type or
      // values.
      return count == ((FacetResponseStatistics)other).count;
    }
    return false;
  }

  @Override
  public String toString() {
    // Doubles print with three decimals. Min, max, sum and sum of squares go through %s, so a null
    // prints as "null".
    return String.format("type=%s, count=%d, min=%s, max=%s, sum=%s, "
                + "sumOfSquares=%s, mean=%.3f, midpoint=%.3f, variance=%.3f, stdev=%.3f",
        getType(), count, getMin(), getMax(), getSum(), getSumOfSquares(),
        getMean(), getMidPoint(), getVariance(), getStandardDeviation());
  }
}
