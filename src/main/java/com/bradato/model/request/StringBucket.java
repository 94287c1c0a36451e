package com.bradato.model.request;

import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.util.StringParser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A bucket of facet results for a single string value of a field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class StringBucket extends FacetBucket {

  /**
   * Used by JAXB.
   */
  private StringBucket() {
  }

  /**
   * Creates a new bucket.
   * @param field The facet field.
   * @param label The value of the field for this bucket.
   * @param count The number of records in this bucket.
   */
  public StringBucket(String field, String label, long count) {
    super(field, label, count);
  }

  /**
   * {@inheritDoc}
   * <p>
   * The query filter matches the label as a phrase on the facet field.
   */
  @Override
  public Query getQueryFilter() {
    final PhraseQuery query = new PhraseQuery(field, label);
    query.setParameter("facet", true);
    return query;
  }

  /**
   * Returns the bucket parsed from the value, or null if value is null.
   */
  public static StringBucket valueOf(Object value) {
    // A StringBucket argument is returned as the same instance, not a copy.
    if (value instanceof StringBucket) {
      return (StringBucket) value;
    } else if (value != null) {
      return valueOf(value.toString());
    }
    return null;
  }

  /**
   * Reads the form that toString writes, e.g. color:"red"=3. The label may also be bare, and
   * without "=count" the count is 0.
   */
  private static StringBucket valueOf(String value) {
    final StringParser parser = new StringParser(value);
    final String fieldName = parser.readFieldName();
    parser.require(':');
    final String label = parser.readQuotedString();
    if (parser.expect('=')) {
      return new StringBucket(fieldName, label, parser.readLong());
    } else {
      return new StringBucket(fieldName, label, 0);
    }
  }
}
