/*
 * Accumulates count, minimum, maximum, sum and sum of squares for int values, and derives mean,
 * midpoint and sample variance from them on request. Values enter with a repeat count through
 * add(value, count), or another accumulator of the same type is merged in through
 * add(FacetResponseStatistics). Sums are kept as longs, and min and max start at Integer.MAX_VALUE
 * and Integer.MIN_VALUE so the first added value replaces both.
 */
package com.bradato.model.request;

import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Stores numeric statistics for an integer field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class IntegerFacetStatistics extends FacetResponseStatistics
{
  /**
   * With no values added, getMin returns Integer.MAX_VALUE and getMax Integer.MIN_VALUE.
   */
  private int min = Integer.MAX_VALUE;
  private int max = Integer.MIN_VALUE;
  private long sum = 0;
  private long sumOfSquares = 0;
  
  public IntegerFacetStatistics()
  {
    super(0);
  }

  public IntegerFacetStatistics(long count, int min, int max, long sum, long sumOfSquares)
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
    return SchemaField.Type.INTEGER;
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
  public Integer getMin()
  {
    return min;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Integer getMax()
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
    // Casting min to double first keeps the addition out of int range: two Integer.MAX_VALUE
    // values give 2147483647.0. An empty instance gives (MAX_VALUE + MIN_VALUE) / 2 = -0.5.
    return ((double)min + max) / 2.0;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public double getVariance()
  {
    // Values 2 and 4 give sum 6, squares 20, mean 3, so (20 - 2 * 9) / 1 = 2. A count of 1 yields
    // 0 / 0, which is NaN.
    double average = ((double)sum / (double)count);
    return (sumOfSquares - count * average * average) / (count - 1);
  }
  
  /**
   * Adds another value to this statistics object.
   * @param value The value to add.
   * @param count The number of times.
   */
  public void add(int value, int count)
  {
    add(value, (long)count);
  }
  
  /**
   * Adds another value to this statistics object.
   * @param value The value to add.
   * @param count The number of times.
   */
  public void add(int value, long count)
  {
    // value is widened to long by the multiplication with count, so value 3 with count 5 adds 15
    // to sum and 45 to sumOfSquares in long arithmetic, which wraps without error past the long
    // range.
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
    // Merges only another IntegerFacetStatistics; null or any other type leaves this object
    // unchanged.
    if (other != null && other instanceof IntegerFacetStatistics)
    {
      IntegerFacetStatistics that = (IntegerFacetStatistics)other;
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
    if (other instanceof IntegerFacetStatistics && super.equals(other))
    {
      IntegerFacetStatistics that = (IntegerFacetStatistics)other;
      // All four fields are primitives, so they are compared directly with ==.
      return this.min == that.min
          && this.max == that.max
          && this.sum == that.sum
          && this.sumOfSquares == that.sumOfSquares;
    }
    else return false;
  }
  
}
