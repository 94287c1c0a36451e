package com.bradato.model.request;

import com.bradato.model.Point;
import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.query.phrase.SearchTerm;
import com.bradato.model.schema.SchemaField;
import com.bradato.model.token.TokenAnnotation;
import com.bradato.util.DateUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.serialization.jaxb.XmlComparableAdapter;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A request bucket for a single numeric facet field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class NumericBucket extends FacetBucket
{
  /**
   * sortValue is declared only as Comparable, so JAXB goes through the adapter to marshal its
   * concrete value.
   */
  @XmlJavaTypeAdapter(XmlComparableAdapter.class)
  protected Comparable<?> sortValue;
  /**
   * Declares INTEGER as the XML default for the type element.
   */
  @XmlElement(defaultValue="INTEGER")
  protected SchemaField.Type type;
  
  /**
   * Used by JAXB; type and sortValue stay null.
   */
  private NumericBucket()
  {
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The label of the bucket.
   * @param type The type of the value object.
   * @param value The value of the bucket. This object must be of the type indicated and not a
   * generic Object or String or any other type class.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, String label, SchemaField.Type type, Comparable<?> value, long count)
  {
    // value must be an instance matching type. equals casts it to Comparable<Object> and calls
    // compareTo whenever two buckets have the same type.
    super(field, label, count);
    this.type = type;
    this.sortValue = value;
  }
  
  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param value The value of the field for this bucket. The the label will be the toString() of the value.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, Point value, long count)
  {
    // The label is the point's toString, so a null point throws NullPointerException here.
    this(field, value.toString(), value, count);
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The label of the bucket.
   * @param value The value of the field for this bucket.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, String label, Point value, long count)
  {
    this(field, label, SchemaField.Type.POINT, value, count);
  }
  
  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param value The value of the field for this bucket. The the label will be the toString() of the value.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, int value, long count)
  {
    // The label is the decimal text, so 42 becomes "42"; the value is boxed to Integer.
    this(field, Integer.toString(value), value, count);
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The label of the bucket.
   * @param value The value of the field for this bucket.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, String label, int value, long count)
  {
    this(field, label, SchemaField.Type.INTEGER, value, count);
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param value The value of the field for this bucket. The the label will be the toString() of the value.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, long value, long count)
  {
    this(field, Long.toString(value), value, count);
  }
  
  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The label of the bucket.
   * @param value The value of the field for this bucket.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, String label, long value, long count)
  {
    this(field, label, SchemaField.Type.LONG, value, count);
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param value The value of the field for this bucket. The the label will be the toString() of the value.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, float value, long count)
  {
    // The label comes from Float.toString, so 1.5f becomes "1.5".
    this(field, Float.toString(value), value, count);
  }
  
  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The label of the bucket.
   * @param value The value of the field for this bucket.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, String label, float value, long count)
  {
    this(field, label, SchemaField.Type.FLOAT, value, count);
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param value The value of the field for this bucket. The the label will be the toString() of the value.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, double value, long count)
  {
    this(field, Double.toString(value), value, count);
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The label of the bucket.
   * @param value The value of the field for this bucket.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, String label, double value, long count)
  {
    this(field, label, SchemaField.Type.DOUBLE, value, count);
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param value The value of the field for this bucket. The the label will be formatted date of the value.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, Date value, long count)
  {
    // The label is the value formatted by DateUtils.formatDate.
    this(field, DateUtils.formatDate(value), value, count);
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The label of the bucket.
   * @param value The value of the field for this bucket.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, String label, Date value, long count)
  {
    this(field, label, SchemaField.Type.DATE, value, count);
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The label of the bucket.
   * @param value The value of the BigDecimal for this bucket.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, String label, BigDecimal value, long count)
  {
    this(field, label, SchemaField.Type.DECIMAL, value, count);
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param value The value of the field for this bucket. The the label will be the toString() of the value.
   * @param count The number of records in this bucket.
   */
  public NumericBucket(String field, BigDecimal value, long count)
  {
    // Passes DECIMAL explicitly, matching the labeled BigDecimal constructor; a null value throws
    // on toString.
    this(field, value.toString(), SchemaField.Type.DECIMAL, value, count);
  }
  
  /**
   * Returns the type of this field.
   */
  public SchemaField.Type getType()
  {
    return type;
  }
  
  @Override
  public Comparable<?> getSortValue()
  {
    return sortValue;
  }
  
  /**
   * {@inheritDoc}
   * <p>
   * The query filters for a NumericBucket will always be a PhraseQuery.
   */
  @Override
  public Query getQueryFilter()
  {
    // The filter matches this bucket's exact value as a tokenized phrase on the facet field,
    // marked with the "facet" parameter.
    SearchTerm term = SearchTerm.valueOf(sortValue);
    term.setAnnotation(TokenAnnotation.TOKENIZED);
    PhraseQuery query = new PhraseQuery(field, term);
    query.setParameter("facet", true);
    return query;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int compareValue(FacetBucket other)
  {
    // Only numeric buckets are ordered by value.
    if (other instanceof NumericBucket) {
      return ObjectUtils.compareTo(sortValue, ((NumericBucket)other).sortValue);
    } else {
      // Buckets of other classes are ordered by class hash code. The order is stable between two
      // given classes within one run, and this branch never returns 0.
      return this.getClass().hashCode() < other.getClass().hashCode() ? -1 : 1;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // Values are compared by compareTo, so BigDecimal 1.0 and 1.00 must hash alike.
    return super.hashCode() ^ ObjectUtils.hashCode(ObjectUtils.hashKey(sortValue));
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object other)
  {
    if (other instanceof NumericBucket && super.equals(other))
    {
      NumericBucket that = (NumericBucket)other;
      // Different types are never equal, so int 1 and long 1 differ.
      if (this.type == that.type)
      {
        // compareTo is used rather than equals, so BigDecimal 1.0 and 1.00 are equal here.
        @SuppressWarnings("unchecked")
        Comparable<Object> thisValue = (Comparable<Object>)this.sortValue;
        Comparable<?> thatValue = that.sortValue;
        // The same reference, including both null, counts as equal.
        if (this.sortValue == thatValue)
          return true;
        else if (thisValue == null || thatValue == null)
          return false;
        else return (thisValue.compareTo(thatValue) == 0);
      }
      else return false;
    }
    return false;
  }
}
