package com.bradato.model.document;

import com.bradato.model.LocaleAware;
import com.bradato.model.token.TokenList;
import com.bradato.util.DateUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.serialization.jaxb.XmlLocaleAdapter;
import com.bradato.util.serialization.jaxb.XmlTokenListAdapter;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>This class represents the value of a field held in an Bradato document, such
 * as "Acme Widgets, Inc."  A field may consist of one or more values.</p>
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class FieldValue<T> implements LocaleAware, Cloneable, Serializable {
  protected T value = null;

  @XmlJavaTypeAdapter(value = XmlTokenListAdapter.class)
  protected TokenList tokenList = null;

  @XmlJavaTypeAdapter(value = XmlLocaleAdapter.class)
  protected Locale locale = null;

  /**
   * JAXB needs a no-argument constructor. This is the only path that leaves value null.
   */
  @SuppressWarnings("unused")
  private FieldValue() {}

  public FieldValue(T val) {
    setValue(val);
  }

  /**
   * Returns the value for this field.
   *
   * @return the value
   */
  public T getValue() {
    return this.value;
  }

  public String getValueAsString() {
    return String.valueOf(getValue());
  }

  /**
   * Sets the value of this field.
   *
   * @param val the value to be set
   */
  public void setValue(T val) {
    // Null is rejected, so every FieldValue built through the public constructor has a non-null
    // value.
    if (val == null) {
      throw new IllegalArgumentException("FieldValues cannot be null");
    }
    this.value = val;
  }

  /**
   * JAXB reads an {@code xs:dateTime} value back as an XMLGregorianCalendar; this turns it into the Date it was.
   */
  @SuppressWarnings("unchecked")
  void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
    if (value instanceof XMLGregorianCalendar) {
      value = (T) ((XMLGregorianCalendar) value).toGregorianCalendar().getTime();
    }
  }

  /**
   * Gets a normalized string version of the data in this field.  This is also String.valueOf(Object) except
   * for Date objects, which are expressed using the date format style {@code yyyy-MM-dd'T'HH:mm:ss} in the
   * UTC time zone (GMT).
   *
   * @return the display value
   */
  public String getDisplayValue() {
    if (value instanceof Date) {
      // A Date is always formatted in UTC, whatever the locale. For example, epoch zero gives
      // "1970-01-01T00:00:00".
      return DateUtils.formatDate((Date)value, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC);
    } else {
      return String.valueOf(value);
    }
  }


  /**
   * Returns the token list for this field value if it is a token list and <code>null</code> otherwise.
   *
   * @return the token list
   */
  public TokenList getTokenList() {
    return this.tokenList;
  }


  /**
   * Sets the token list for this field value.
   *
   * @param tokenList the token list to set
   */
  public void setTokenList(TokenList tokenList) {
    this.tokenList = tokenList;
  }

  /**
   * Return true if this field contains a token list
   * @return true if this field contains a token list else false
   */
  public boolean containsTokenList() {
    return tokenList != null;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof FieldValue) {
      @SuppressWarnings("unchecked")
      FieldValue<T> ov = (FieldValue<T>) other;
      // The locale is not part of equality or the hash. Two values that differ only in language
      // compare equal.
      return ObjectUtils.equals(this.value, ov.value) &&
          ObjectUtils.equals(this.tokenList, ov.tokenList);
    }
    return false;
  }


  @Override
  public int hashCode() {
    int hash = ObjectUtils.hashCode(this.value);
    hash = ObjectUtils.hashCode(hash, this.tokenList);
    return hash;
  }


  @SuppressWarnings("unchecked")
  @Override
  public FieldValue<T> clone() {
    try {
      // The shallow copy shares the value object. Only the token list is cloned.
      FieldValue<T> copy = (FieldValue<T>) super.clone();
      if (this.tokenList != null) {
        copy.tokenList = this.tokenList.clone();
      }
      return copy;
    } catch (CloneNotSupportedException e) {
      // Cannot happen for a Cloneable class. It is wrapped only to satisfy the checked signature.
      throw new RuntimeException(e);
    }
  }




  @Override
  public final Locale getLocale() {
    return this.locale;
  }

  /**
   * Returns this object's locale if it is defined. Otherwise, it returns the default
   * locale which was passed as an argument to this operation.
   *
   * @param defaultLocale the default locale
   *
   * @return the specified locale
   */
  public final Locale getLocale(Locale defaultLocale) {
    return (this.locale == null) ? defaultLocale : this.locale;
  }


  @Override
  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  /**
   * Gets the language for this field
   *
   * @return the language
   */
  public String getLanguage() {
    return (this.locale == null) ? null : this.locale.getLanguage();
  }

  /**
   * Set a Field language
   * @param language String language code for this field
   *
   * @return {@code this}
   */
  public FieldValue<T> setLanguage(String language) {
    if (language == null) {
      this.locale = null;
    } else {
      // Country and variant are always empty, and null clears the locale.
      this.locale = new Locale(language, "", "");
    }
    return this;
  }

}
