/*
 * Holds running statistics for a decimal facet: count, minimum, maximum, sum and sum of squares,
 * all as BigDecimal apart from the count. Mean, midpoint and sample variance are not stored; they
 * are worked out from these totals on each call at 16-digit precision. Another decimal instance
 * can be merged in with add, which sums the totals and widens the bounds. Equality compares the
 * decimals by numeric value, so 2.0 and 2.00 count as equal.
 */
package com.bradato.model.request.facet;

import com.bradato.model.request.FacetResponseStatistics;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class DecimalFacetStatistics extends FacetResponseStatistics {
    /**
     * A null min or max means no bound has been recorded yet; getMidPoint and add both check for
     * it.
     */
    private BigDecimal min = null;
    private BigDecimal max = null;
    /**
     * The totals start at zero, so the first merge into a new instance simply takes on the other
     * instance's sums.
     */
    private BigDecimal sum = BigDecimal.ZERO;
    private BigDecimal sumOfSquares = BigDecimal.ZERO;

    public DecimalFacetStatistics() {
        super(0L);
    }

    @Override
    public SchemaField.Type getType() {
        return SchemaField.Type.DECIMAL;
    }

    @Override
    public long getCount() {
        return count;
    }

    public void setCount(long value) {
        this.count = value;
    }

    @Override
    public BigDecimal getMin() {
        return min;
    }

    public void setMin(BigDecimal value) {
        this.min = value;
    }

    @Override
    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal value) {
        this.max = value;
    }

    @Override
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal value) {
        this.sum = value;
    }

    @Override
    public BigDecimal getSumOfSquares() {
        return sumOfSquares;
    }

    public void setSumOfSquares(BigDecimal value) {
        this.sumOfSquares = value;
    }

    @Override
    public double getMean() {
        // Needs a count above zero, otherwise divide throws ArithmeticException. Divided to 16
        // digits, so a sum of 7 over a count of 2 gives 3.5.
        return sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64).doubleValue();
    }

    @Override
    public double getMidPoint() {
        if ((min != null) && (max != null)) {
            // min 1 and max 4 give 2.5. Returns 0 when either bound is unset.
            return min.add(max).divide(BigDecimal.valueOf(2), MathContext.DECIMAL64).doubleValue();
        }
        return 0;
    }

    @Override
    public double getVariance() {
        // A count of zero fails here and a count of one fails at the n - 1 divisor, both with
        // ArithmeticException. For the values 1, 2 and 3: sum 6, sum of squares 14, mean 2, so (14
        // - 12) / 2 = 1.
        BigDecimal bigCount = BigDecimal.valueOf(count);
        BigDecimal bigMean = sum.divide(bigCount, MathContext.DECIMAL64);
        // Sample variance: (sum of squares - n * mean^2) / (n - 1).
        return sumOfSquares.subtract(bigCount.multiply(bigMean).multiply(bigMean))
                .divide(bigCount.subtract(BigDecimal.ONE), MathContext.DECIMAL64).doubleValue();
    }

    @Override
    public void add(FacetResponseStatistics statistics) {
        // A null argument or another statistics type is ignored, which leaves this object
        // unchanged and keeps decimal totals from mixing with other types.
        if ((statistics != null) && (statistics instanceof DecimalFacetStatistics)) {
            super.add(statistics);
            DecimalFacetStatistics s = (DecimalFacetStatistics)statistics;
            sum = sum.add(s.sum);
            sumOfSquares = sumOfSquares.add(s.sumOfSquares);
            // When only one side has a bound, that bound is taken. With this min null and the
            // other min 3, the result is 3; with this min 5 and the other min 3, it is also 3.
            if (s.min != null) {
                min = (min != null) ? min.min(s.min) : s.min;
            }
            if (s.max != null) {
                max = (max != null) ? max.max(s.max) : s.max;
            }
        }
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, ObjectUtils.hashKey(min));
        hash = ObjectUtils.hashCode(hash, ObjectUtils.hashKey(max));
        hash = ObjectUtils.hashCode(hash, ObjectUtils.hashKey(sum));
        hash = ObjectUtils.hashCode(hash, ObjectUtils.hashKey(sumOfSquares));
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if ((other instanceof DecimalFacetStatistics) && super.equals(other)) {
            DecimalFacetStatistics o = (DecimalFacetStatistics)other;
            return equals(min, o.min) && equals(max, o.max) && equals(sum, o.sum) && equals(sumOfSquares, o.sumOfSquares);
        }
        return false;
    }

    /**
     * compareTo ignores scale where BigDecimal.equals does not. Two nulls match, but a null never
     * matches a value.
     */
    private static boolean equals(BigDecimal a, BigDecimal b) {
        if (a == b) return true;
        if ((a == null) || (b == null)) return false;
        return (a.compareTo(b) == 0);
    }
}
