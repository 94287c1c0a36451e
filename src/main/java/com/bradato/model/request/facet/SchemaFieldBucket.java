package com.bradato.model.request.facet;

import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.request.FacetBucket;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Returns a bucket containing a field in the deployed schema and how many times that field occurs in the
 * entire result set.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SchemaFieldBucket extends FacetBucket {
    /**
     * The value count, tracked apart from the document count held in count.
     */
    private long values = 0L;

    /**
     * Required by JAXB.
     */
    @SuppressWarnings("unused")
    private SchemaFieldBucket() {
        super();
    }

    /**
     * Constructs a bucket for the schema field statistics. The value count is set equal to the document count.
     *
     * @param field the schema field name.
     * @param count the document count associated with the field.
     */
    public SchemaFieldBucket(String field, long count) {
        // The value count defaults to the document count.
        this(field, count, count);
    }

    /**
     * Constructs a bucket for the schema field statistics.
     *
     * @param field the schema field name.
     * @param count the document count associated with the field.
     * @param values the value count associated with the field.
     */
    public SchemaFieldBucket(String field, long count, long values) {
        // The field is always ".fields", and the schema field name becomes the label.
        super(".fields", field, count);
        this.values = values;
    }

    /**
     * A filter query to return all documents with this field.
     *
     * @return A filter query to return all documents with this field.
     */
    @Override
    public Query getQueryFilter() {
        // Matches documents whose .fields value equals this bucket's label, the schema field name.
        return new PhraseQuery(".fields", label);
    }

    /**
     * Returns the value count associated with this field.
     *
     * @return the value count associated with this field.
     */
    public long getValueCount() {
        return values;
    }

    public void setValueCount(long value) {
        this.values = value;
    }

    @Override
    public void incrementCount(long count, long values) {
        // Both counts are summed with no overflow check.
        this.count += count;
        this.values += values;
    }

    @Override
    public void incrementCount(FacetBucket bucket) {
        if (bucket instanceof SchemaFieldBucket) {
            SchemaFieldBucket o = (SchemaFieldBucket)bucket;
            incrementCount(o.count, o.values);
        } else {
            // Buckets of other types carry no value count, so their document count is used for
            // both counts.
            incrementCount(bucket.getCount(), bucket.getCount());
        }
    }

    /**
     * Returns {@code .fields}, the field name used by schema facets.
     *
     * @return {@code .fields}, the field name used by schema facets.
     */
    @Override
    public String getField() {
        return ".fields";
    }

    /**
     * No effect, the field name is always {@code .fields}.
     *
     * @param field No effect.
     */
    @Override
    public void setField(String field) {
        // No effect.
    }

    @Override
    public int hashCode() {
        // Values take no part in the hash. equals also compares them, so equal buckets still hash
        // alike.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if ((other instanceof SchemaFieldBucket) && super.equals(other)) {
            SchemaFieldBucket bucket = (SchemaFieldBucket)other;
            return (values == bucket.values);
        }
        return false;
    }

}
