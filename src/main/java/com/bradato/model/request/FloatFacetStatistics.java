/*
 * Accumulates count, minimum, maximum, sum and sum of squares for float values, and derives mean,
 * midpoint and sample variance from them on request. Values enter with a repeat count through
 * add(value, count), or another accumulator of the same type is merged in through
 * add(FacetResponseStatistics). The sums are held as doubles, wider than the float inputs. An
 * empty instance starts with min at positive infinity and max at negative infinity, so the first
 * added value replaces both.
 */
package com.bradato.model.request;

import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Stores numeric statistics for a float field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class FloatFacetStatistics extends FacetResponseStatistics
{
  /**
   * With no values added, getMin returns positive infinity and getMax negative infinity.
   */
  private float min = Float.POSITIVE_INFINITY;
  private float max = Float.NEGATIVE_INFINITY;
  private double sum = 0;
  private double sumOfSquares = 0;
  
  public FloatFacetStatistics()
  {
    super(0);
  }
  
  public FloatFacetStatistics(long count, float min, float max, double sum, double sumOfSquares)
  {
    super(count);
    this.min = min;
    this.max = max;
    this.sum = sum;
    this.sumOfSquares = sumOfSquares;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public SchemaField.Type getType()
  {
    return SchemaField.Type.FLOAT;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public long getCount()
  {
    return count;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Float getMin()
  {
    return min;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Float getMax()
  {
    return max;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Double getSum()
  {
    return sum;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Double getSumOfSquares()
  {
    return sumOfSquares;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public double getMean()
  {
    // Double division, so a count of zero gives NaN (0.0 / 0) instead of throwing.
    return sum / count;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public double getMidPoint()
  {
    // For example min 2 and max 5 give 3.5; on an empty instance infinity plus negative infinity
    // gives NaN.
    return (min + max) / 2.0;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public double getVariance()
  {
    // Sample variance with n - 1: values 1, 2, 3 give sum 6, squares 14, mean 2, so (14 - 3 * 4) /
    // 2 = 1. A count of 1 gives 0 / 0, which is NaN.
    double average = (sum / count);
    return (sumOfSquares - count * average * average) / (count - 1);
  }
  
  /**
   * Adds another value to this statistics object.
   * @param value The value to add.
   * @param count The number of times.
   */
  public void add(float value, int count)
  {
    add(value, (long)count);
  }
  
  /**
   * Adds another value to this statistics object.
   * @param value The value to add.
   * @param count The number of times.
   */
  public void add(float value, long count)
  {
    // The repeat count scales both sums: value 1.5 with count 4 adds 6 to sum and 9 to
    // sumOfSquares. Min and max are updated even when count is zero.
    double partialSum = (double)value * count;
    this.count += count;
    sum += partialSum;
    sumOfSquares += partialSum * value;
    if (value < min)
      min = value;
    if (value > max)
      max = value;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void add(FacetResponseStatistics other)
  {
    // Merges only another FloatFacetStatistics; null or any other type leaves this object
    // unchanged.
    if (other != null && other instanceof FloatFacetStatistics)
    {
      FloatFacetStatistics that = (FloatFacetStatistics)other;
      super.add(other);
      sum += that.sum;
      sumOfSquares += that.sumOfSquares;
      if (that.min < min)
        min = that.min;
      if (that.max > max)
        max = that.max;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // Hashes the same four fields that equals compares, after the parent's hash.
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, min);
    hash = ObjectUtils.hashCode(hash, max);
    hash = ObjectUtils.hashCode(hash, sum);
    hash = ObjectUtils.hashCode(hash, sumOfSquares);
    return hash;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object other)
  {
    if (other instanceof FloatFacetStatistics && super.equals(other))
    {
      FloatFacetStatistics that = (FloatFacetStatistics)other;
      return ObjectUtils.equals(min, that.min)
          && ObjectUtils.equals(max, that.max)
          && ObjectUtils.equals(sum, that.sum)
          && ObjectUtils.equals(sumOfSquares, that.sumOfSquares);
    }
    else return false;
  }
}
