/*
 * Accumulates count, minimum, maximum, sum and sum of squares for long values, and derives mean,
 * midpoint and sample variance from them on request. Values enter with a repeat count through
 * add(value, count), or another accumulator of the same type is merged in through
 * add(FacetResponseStatistics). Sums share the long type of the inputs, and min and max start at
 * Long.MAX_VALUE and Long.MIN_VALUE so the first added value replaces both.
 */
package com.bradato.model.request;

import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Stores numeric statistics for a long field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class LongFacetStatistics extends FacetResponseStatistics
{
  /**
   * With no values added, getMin returns Long.MAX_VALUE and getMax Long.MIN_VALUE.
   */
  private long min = Long.MAX_VALUE;
  private long max = Long.MIN_VALUE;
  private long sum = 0;
  private long sumOfSquares = 0;
  
  public LongFacetStatistics()
  {
    super(0);
  }
  
  public LongFacetStatistics(long count, long min, long max, long sum, long sumOfSquares)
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
    return SchemaField.Type.LONG;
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
  public Long getMin()
  {
    return min;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Long getMax()
  {
    return max;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Long getSum()
  {
    return sum;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Long getSumOfSquares()
  {
    return sumOfSquares;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public double getMean()
  {
    // Both operands are cast to double, so a count of zero gives NaN instead of an
    // ArithmeticException.
    return (double)sum / (double)count;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public double getMidPoint()
  {
    // min + max is summed as a long before the division by 2.0; an empty instance gives
    // Long.MAX_VALUE + Long.MIN_VALUE = -1, so -0.5.
    return (min + max) / 2.0;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public double getVariance()
  {
    // Values 1, 3 and 5 give sum 9, squares 35, mean 3, so (35 - 27) / 2 = 4. A count of 1 yields
    // 0 / 0, which is NaN.
    double average = ((double)sum / (double)count);
    return (sumOfSquares - count * average * average) / (count - 1);
  }
  
  /**
   * Adds another value to this statistics object.
   * @param value The value to add.
   * @param count The number of times.
   */
  public void add(long value, int count)
  {
    add(value, (long)count);
  }
  
  /**
   * Adds another value to this statistics object.
   * @param value The value to add.
   * @param count The number of times.
   */
  public void add(long value, long count)
  {
    // Value 10 with count 3 adds 30 to sum and 300 to sumOfSquares; long arithmetic wraps without
    // error past its range.
    long partialSum = value * count;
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
    // Merges only another LongFacetStatistics; null or any other type leaves this object
    // unchanged.
    if (other != null && other instanceof LongFacetStatistics)
    {
      LongFacetStatistics that = (LongFacetStatistics)other;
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
    if (other instanceof LongFacetStatistics && super.equals(other))
    {
      LongFacetStatistics that = (LongFacetStatistics)other;
      // All four fields are primitives, so they are compared directly with ==.
      return this.min == that.min
          && this.max == that.max
          && this.sum == that.sum
          && this.sumOfSquares == that.sumOfSquares;
    }
    else return false;
  }
  
}
