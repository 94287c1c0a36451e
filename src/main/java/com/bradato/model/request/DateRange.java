package com.bradato.model.request;

import com.bradato.model.schema.SchemaField;
import com.bradato.util.DateUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Encapsulates a range specified for a particular facet.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class DateRange extends FacetRange implements Serializable {

  /**
   * A null bound means that end is open. The long getters map it to Long.MIN_VALUE or
   * Long.MAX_VALUE.
   */
  private Date lower;
  private Date upper;

  /**
   * JAXB creation only.
   */
  private DateRange() {
  }

  /**
   * Creates a range with the label and upper and lower bounds provided. The bounds are
   * expected to be Strings representing dates of format yyyy-MM-dd'T'HH:mm:ss
   *
   * @param label The label of this range
   * @param lower The lower bound of this range
   * @param upper The upper bound of this range
   * @throws ParseException If the date strings specified can't be parsed.
   */
  public DateRange(String label, String lower, String upper) throws ParseException {
    super(label);
    // Bounds are parsed as UTC in whole seconds. A null string leaves that end open.
    this.lower = lower == null ? null : DateUtils.parseDate(lower, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC);
    this.upper = upper == null ? null : DateUtils.parseDate(upper, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC);
  }

  /**
   * Creates a range with the label and upper and lower bounds provided. The bounds are
   * expected to be Dates.
   *
   * @param label The label of this range
   * @param lower The lower bound of this range
   * @param upper The upper bound of this range
   */
  public DateRange(String label, Date lower, Date upper) {
    super(label);
    // Date is mutable, so bounds are copied on the way in and on the way out. This keeps callers
    // from changing this range.
    this.lower = lower != null ? (Date) lower.clone() : null;
    this.upper = upper != null ? (Date) upper.clone() : null;
  }

  /**
   * Creates a range with the label and upper and lower bounds provided. The bounds are
   * expected to be Calendars.
   *
   * @param label The label of this range
   * @param lower The lower bound of this range
   * @param upper The upper bound of this range
   */
  public DateRange(String label, Calendar lower, Calendar upper) {
    super(label);
    // Calendar.getTime returns a fresh Date for the calendar's instant, so the calendar's time
    // zone does not affect the stored bound.
    this.lower = lower == null ? null : lower.getTime();
    this.upper = upper == null ? null : upper.getTime();
  }

  /*
   * (non-Javadoc)
   * @see com.bradato.model.request.FacetRange#getType()
   */
  @Override
  public SchemaField.Type getType() {
    return SchemaField.Type.DATE;
  }

  /**
   * @return the lowerBound
   */
  @Override
  public Date getLowerDate() {
    // Overrides the base version so an open bound yields null rather than a Date built from
    // Long.MIN_VALUE.
    return lower != null ? (Date) lower.clone() : null;
  }

  /**
   * @return the upperBound
   */
  @Override
  public Date getUpperDate() {
    return upper != null ? (Date) upper.clone() : null;
  }

  @Override
  public String getLowerString() {
    // Uses the same pattern and zone as the String constructor, so the output parses back.
    // Milliseconds are dropped: a bound at 12.500 seconds formats as 12 seconds.
    return lower == null ? null : DateUtils.formatDate(lower, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC);
  }

  @Override
  public String getUpperString() {
    return upper == null ? null : DateUtils.formatDate(upper, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC);
  }
  
  @Override
  public int getLowerInteger() {
    return (int)getLowerLong();
  }

  @Override
  public int getUpperInteger() {
    return (int)getUpperLong();
  }

  @Override
  public long getLowerLong() {
    // Returns epoch milliseconds. An open lower end sorts below every real date.
    return lower == null ? Long.MIN_VALUE : lower.getTime();
  }

  @Override
  public long getUpperLong() {
    return upper == null ? Long.MAX_VALUE : upper.getTime();
  }

  @Override
  public float getLowerFloat() {
    // A float keeps 24 significant bits. Present-day millisecond values, about 1.7e12 and so
    // between 2^40 and 2^41, round to steps of 2^17 = 131072 ms.
    return getLowerLong();
  }

  @Override
  public float getUpperFloat() {
    return getUpperLong();
  }

  @Override
  public double getLowerDouble() {
    return getLowerLong();
  }

  @Override
  public double getUpperDouble() {
    return getUpperLong();
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof DateRange && super.equals(other)) {
      DateRange range = (DateRange) other;
      // Label equality is already checked by super.equals; only the bounds are compared here.
      return ObjectUtils.equals(this.lower, range.lower) && ObjectUtils.equals(this.upper, range.upper);
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, lower);
    hash = ObjectUtils.hashCode(hash, upper);
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append('(');
    buffer.append(TokenReader.quote(getLabel()));
    buffer.append(", ");
    if (lower != null) {
      buffer.append(DateUtils.formatDate(lower, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC));
    } else {
      // An open bound is written as '*'.
      buffer.append('*');
    }
    buffer.append(", ");
    if (upper != null) {
      buffer.append(DateUtils.formatDate(upper, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC));
    } else {
      buffer.append('*');
    }
    buffer.append(')');
    return buffer.toString();
  }
}
