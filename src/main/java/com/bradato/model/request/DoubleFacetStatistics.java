package com.bradato.model.request;

import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Facet response statistics for doubles within documents.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class DoubleFacetStatistics extends FacetResponseStatistics {

  /**
   * Min and max start at +Infinity and -Infinity so the first added value replaces both. An empty
   * instance reports those infinities.
   */
  private double min = Double.POSITIVE_INFINITY;

  private double max = Double.NEGATIVE_INFINITY;

  private double sum = 0D;

  private double sumOfSquares = 0D;

  public DoubleFacetStatistics() {
    super(0L);
  }

  public DoubleFacetStatistics(final long count, final double min,
                               final double max, final double sum, final double sumOfSquares) {
    super(count);
    this.min = min;
    this.max = max;
    this.sum = sum;
    this.sumOfSquares = sumOfSquares;
  }

  /*
   * (non-Javadoc)
   * @see com.bradato.model.request.FacetResponseStatistics#getType()
   */
  @Override
  public SchemaField.Type getType() {
    return SchemaField.Type.DOUBLE;
  }

  /*
   * (non-Javadoc)
   * @see com.bradato.model.request.FacetResponseStatistics#getCount()
   */
  @Override
  public long getCount() {
    return count;
  }

  /*
   * (non-Javadoc)
   * @see com.bradato.model.request.FacetResponseStatistics#getMin()
   */
  @Override
  public Double getMin() {
    return min;
  }

  /*
   * (non-Javadoc)
   * @see com.bradato.model.request.FacetResponseStatistics#getMax()
   */
  @Override
  public Double getMax() {
    return max;
  }

  /*
   * (non-Javadoc)
   * @see com.bradato.model.request.FacetResponseStatistics#getSum()
   */
  @Override
  public Double getSum() {
    return sum;
  }

  /*
   * (non-Javadoc)
   * @see com.bradato.model.request.FacetResponseStatistics#getSumOfSquares()
   */
  @Override
  public Double getSumOfSquares() {
    return sumOfSquares;
  }

  /*
   * (non-Javadoc)
   * @see com.bradato.model.request.FacetResponseStatistics#getMean()
   */
  @Override
  public double getMean() {
    // With count 0 this is 0/0, which gives NaN.
    return sum / count;
  }

  /*
   * (non-Javadoc)
   * @see com.bradato.model.request.FacetResponseStatistics#getMidPoint()
   */
  @Override
  public double getMidPoint() {
    // For an empty instance this is (+Infinity + -Infinity) / 2, which is NaN.
    return (min + max) / 2D;
  }

  /*
   * (non-Javadoc)
   * @see com.bradato.model.request.FacetResponseStatistics#getVariance()
   */
  @Override
  public double getVariance() {
    double mean = sum / count;
    // Sample variance, dividing by count - 1. Example: values 2 and 4 give sum 6, sumOfSquares 20
    // and mean 3, so the result is (20 - 2*3*3) / 1 = 2.
    return (sumOfSquares - count * mean * mean) / (count - 1L);
  }

  /**
   * Adds the value specified to the statistics the number of times specified.
   * @param value The value to accumulate statistics on
   * @param count The number of times the value is counted.
   */
  public void add(double value, int count) {
    add(value, (long) count);
  }
  
  /**
   * Adds the value specified to the statistics the number of times specified.
   * @param value The value to add
   * @param count The number of times the value is counted.
   */
  public void add(double value, long count) {
    // partialSum is reused, so sumOfSquares grows by value*value*count. For example, value 3 with
    // count 2 adds 6 to sum and 18 to sumOfSquares.
    double partialSum = value * count;
    this.count += count;
    sum += partialSum;
    sumOfSquares += partialSum * value;

    if (value < min) {
      min = value;
    }

    if (value > max) {
      max = value;
    }
  }

  @Override
  public void add(FacetResponseStatistics statistics) {
    // Null and other statistic types are ignored without error. Count merging is left to
    // super.add. Sums are added, and min and max take the extremes of both.
    if (statistics != null && statistics instanceof DoubleFacetStatistics) {
      DoubleFacetStatistics dblStats = (DoubleFacetStatistics) statistics;
      super.add(statistics);
      sum += dblStats.sum;
      sumOfSquares += dblStats.sumOfSquares;
      if (dblStats.min < min) {
        min = dblStats.min;
      }
      if (dblStats.max > max) {
        max = dblStats.max;
      }
    }
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, min);
    hash = ObjectUtils.hashCode(hash, max);
    hash = ObjectUtils.hashCode(hash, sum);
    hash = ObjectUtils.hashCode(hash, sumOfSquares);

    return hash;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof DoubleFacetStatistics && super.equals(other)) {
      DoubleFacetStatistics o = (DoubleFacetStatistics) other;
      return ObjectUtils.equals(min, o.min)
              && ObjectUtils.equals(max, o.max)
              && ObjectUtils.equals(sum, o.sum)
              && ObjectUtils.equals(sumOfSquares, o.sumOfSquares);
    } else {
      return false;
    }
  }
}
