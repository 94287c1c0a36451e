/*
 * Models a facet bucket bounded by a lower and an upper value plus the schema type of those
 * values. The bucket turns its bounds into a range query filter, orders itself by a declared
 * ordinal, and compares buckets by value on their upper bound and then their lower bound. toString
 * writes the text form field:[lower TO upper]=count, with typed values such as integer(10) and '*'
 * for an open bound. valueOf parses text of that same layout back into a bucket.
 */
package com.bradato.model.request;

import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.query.phrase.TermRange;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.DateUtils;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.StringParser;
import com.bradato.util.serialization.jaxb.XmlComparableAdapter;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A bucket of facet results that is defined by a range of values, used when
 * bucketing.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class RangeBucket extends FacetBucket {

    /**
     * A null bound means the range is open on that side: toString prints '*' for it, and readValue
     * returns null when it reads '*'.
     */
    @XmlJavaTypeAdapter(XmlComparableAdapter.class)
    protected Comparable<?> lowerValue;

    @XmlJavaTypeAdapter(XmlComparableAdapter.class)
    protected Comparable<?> upperValue;

    /**
     * The type of the schema field.
     */
    @XmlAttribute
    protected SchemaField.Type type;
    
    /**
     * The order of this range as determined by the range declarations.  This is useful
     * for determining what order to display many facets ranges in when they may be unordered
     * after sorting.  
     * 
     * -1 indicates that this is not calculated
     */
    private int ordinal;

    /**
     * This constructor assigns no fields, so ordinal is left at 0 rather than the -1 used for "not
     * calculated".
     */
    private RangeBucket() {
        // required by JAXB.
    }

    public RangeBucket(String field, String label, SchemaField.Type type, Comparable<?> lower, Comparable<?> upper,
            long count, int ordinal) {
        super(field, label, count);
        this.lowerValue = lower;
        this.upperValue = upper;
        this.type = type;
        this.ordinal = ordinal;
    }

    /**
     * Passes -1 as the ordinal, which marks it as not calculated.
     */
    public RangeBucket(String field, String label, SchemaField.Type type, Comparable<?> lower, Comparable<?> upper,
            long count) {
        this(field, label, type, lower, upper, count, -1);
    }

    /**
     * Each typed constructor boxes its bounds and fixes the matching type. For example, ("price",
     * "cheap", 1, 5, 3) gives INTEGER bounds 1 and 5 with count 3.
     */
    public RangeBucket(String field, String label, int lower, int upper, long count) {
        this(field, label, SchemaField.Type.INTEGER, Integer.valueOf(lower), Integer.valueOf(upper), count);
    }

    public RangeBucket(String field, String label, long lower, long upper, long count) {
        this(field, label, SchemaField.Type.LONG, Long.valueOf(lower), Long.valueOf(upper), count);
    }

    public RangeBucket(String field, String label, float lower, float upper, long count) {
        this(field, label, SchemaField.Type.FLOAT, Float.valueOf(lower), Float.valueOf(upper), count);
    }

    public RangeBucket(String field, String label, double lower, double upper, long count) {
        this(field, label, SchemaField.Type.DOUBLE, Double.valueOf(lower), Double.valueOf(upper), count);
    }

    public RangeBucket(String field, String label, String lower, String upper, long count) {
        this(field, label, SchemaField.Type.STRING, lower, upper, count);
    }

    public RangeBucket(String field, String label, Date lower, Date upper, long count) {
        this(field, label, SchemaField.Type.DATE, lower, upper, count);
    }
    
    public RangeBucket(String field, String label, BigDecimal lower, BigDecimal upper, long count) {
        this(field, label, SchemaField.Type.DECIMAL, lower, upper, count);
    }

    /**
     * @return The type of the schema field.
     */
    public SchemaField.Type getType() {
        return type;
    }

    /**
     * @return The inclusive lower bound of the range that this bucket defines.
     */
    public Comparable<?> getLowerValue() {
        return lowerValue;
    }

    /**
     * @return The exclusive upper bound of the range that this bucket defines.
     */
    public Comparable<?> getUpperValue() {
        return upperValue;
    }
    
    
    @Override
    public Comparable<?> getSortValue() {
        // Sorting uses the boxed ordinal, not the bounds. Buckets that were never given an ordinal
        // all return -1 and so tie.
        return ordinal;
    }
    
    
    public int getOrdinal() {
        return ordinal;
    }
    
    public void setOrdinal(int value) {
        ordinal = value;
    }

    @Override
    public Query getQueryFilter() {
        // The true/false flags line up with the getters' inclusive lower and exclusive upper
        // bound. The two parameters mark the query as a facet filter and switch off tokenizing of
        // the bounds.
        final PhraseQuery range = new PhraseQuery(field, new TermRange(lowerValue, upperValue, true, false));
        range.setParameter("facet", true);
        range.setParameter("tokenize", false);
        return range;
    }

    @Override
    public int compareValue(FacetBucket other) {
        // Upper bounds decide first and lower bounds only break ties. Against [0 TO 10], [5 TO 10]
        // has an equal upper, so 0 vs 5 gives a negative result. A bucket that is not a
        // RangeBucket always gives -1.
        if (other instanceof RangeBucket) {
            final RangeBucket range = (RangeBucket) other;
            final int cmp = ObjectUtils.compareTo(upperValue, range.upperValue);
            return (cmp == 0) ? ObjectUtils.compareTo(lowerValue, range.lowerValue) : cmp;
        }
        return -1;
    }

    @Override
    public int hashCode() {
        // The type is not part of the hash, but equal buckets still hash alike because equality
        // also needs equal bounds.
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, ObjectUtils.hashKey(lowerValue));
        hash = ObjectUtils.hashCode(hash, ObjectUtils.hashKey(upperValue));
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        // The bounds are matched with compareTo, not Object.equals. So BigDecimal 1.0 and 1.00
        // count as the same bound.
        if (other instanceof RangeBucket && super.equals(other)) {
            final RangeBucket o = (RangeBucket) other;
            return type == o.type
                && equals(lowerValue, o.lowerValue)
                && equals(upperValue, o.upperValue);
        }
        return false;
    }

    /**
     * This helper is raw on purpose so that compareTo can be called across the wildcard types.
     * Bounds of different boxed classes, such as Integer against Long, make the JDK compareTo
     * throw ClassCastException.
     */
    private static boolean equals(Comparable a, Comparable b) {
        if (a == b) {
            return true;
        } else if (a != null && b != null) {
            return 0 == a.compareTo(b);
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        // Lower Integer 10, upper null and count 4 on field price give price:[integer(10) TO *]=4.
        buffer.append(field).append(':').append('[');
        append(buffer, lowerValue);
        buffer.append(" TO ");
        append(buffer, upperValue);
        buffer.append(']').append('=').append(count);
        return buffer.toString();
    }

    private void append(StringBuilder buffer, Comparable value) {
        if (value == null) {
            buffer.append('*');
        } else if (value instanceof Long) {
            buffer.append("long").append('(').append(value).append(')');
        } else if (value instanceof Integer) {
            buffer.append("integer").append('(').append(value).append(')');
        } else if (value instanceof Float) {
            buffer.append("float").append('(').append(value).append(')');
        } else if (value instanceof Double) {
            buffer.append("double").append('(').append(value).append(')');
        } else if (value instanceof Date) {
            buffer.append("date").append('(').append(BradatoDateFormat.format((Date) value)).append(')');
        } else if (value instanceof BigDecimal) {
            buffer.append("decimal").append('(').append(value).append(')');
        } else {
            // Strings and any other types get no type prefix. readValue therefore reads them back
            // as plain String bounds.
            ModelStringUtils.quote(buffer, value.toString());
        }
    }
    
    
    /**
     * An opening '[' or '{' and a closing ']' or '}' are both accepted and give the same bucket.
     * The separator is read as a quoted string and matched to TO in any case.
     */
    public static RangeBucket valueOf(String value) {
        final StringParser parser = new StringParser(value);
        final String fieldName = parser.readFieldName();
        parser.require(':');
        parser.require('[', '{');
        final Comparable lower = readValue(parser);
        final String to = parser.readQuotedString();
        if (!"TO".equalsIgnoreCase(to)) {
            throw new IllegalArgumentException(String.format("Error parsing range bucket: expected 'TO' found '%s'", to));
        }
        final Comparable upper = readValue(parser);
        // The type comes from the lower bound, or from the upper bound if the lower is open. If
        // both are open it stays STRING.
        SchemaField.Type type = SchemaField.Type.STRING;
        if (lower != null) {
            type = SchemaField.getSchemaFieldType(lower);
        } else if (upper != null) {
            type = SchemaField.getSchemaFieldType(upper);
        }
        // Lower 10 and an open upper give the label "10 - *".
        final String label = String.format("%s - %s", (lower == null) ? "*" : lower, (upper == null) ? "*" : upper);
        parser.require(']', '}');
        // If the text has no "=count" part, the bucket gets a count of 0.
        if (parser.expect('=')) {
            return new RangeBucket(fieldName, label, type, lower, upper, parser.readLong());
        } else {
            return new RangeBucket(fieldName, label, type, lower, upper, 0);
        }
    }
    
    /**
     * '*' gives null. Otherwise the token is read, and if '(' follows, it names the value's type.
     * For example, long(5) yields Long 5, a bare abc yields the String "abc", and an unknown name
     * before '(' throws.
     */
    private static Comparable readValue(StringParser parser) {
        if (parser.expect('*')) {
            return null;
        }
        final String key = parser.readQuotedString();
        if (parser.expect('(')) {
            Comparable value = null;
            if ("integer".equalsIgnoreCase(key)) {
                value = parser.readInteger();
            } else if ("long".equalsIgnoreCase(key)) {
                value = parser.readLong();
            } else if ("float".equalsIgnoreCase(key)) {
                value = parser.readFloat();
            } else if ("double".equalsIgnoreCase(key)) {
                value = parser.readDouble();
            } else if ("date".equalsIgnoreCase(key)) {
                // Dates are parsed in UTC, so the text carries no time zone of its own.
                value = parser.readDate(DateUtils.UTC); // we use UTC
            } else if ("decimal".equalsIgnoreCase(key)) {
                value = parser.readDecimal();
            } else {
                throw new IllegalArgumentException("Unexpected facet range type: "+key);
            }
            parser.require(')');
            return value;
        } else {
            return key;
        }
    }
}
