package com.bradato.model.document;

import com.bradato.model.BradatoRuntimeException;
import com.bradato.model.LocaleAware;
import com.bradato.model.error.SchemaError;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.serialization.jaxb.XmlFieldAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A field.
 *
 */
@XmlJavaTypeAdapter(XmlFieldAdapter.class)
public abstract class Field<T> extends FieldValueList<T> implements LocaleAware, Cloneable, Serializable {
  private static final long serialVersionUID = -1762593852071995075L;
  private String name = null;
  private String displayName = null;
  private boolean workflowOnly = false;
  private Locale locale = null;

  Field() {
  }

  /**
   * Create a new field using the given base field name and a given initial capacity.
   * This constructor is used internally.
   *
   * @param base
   * @param capacity
   */
  @SuppressWarnings("rawtypes")
  protected Field(Field base, int capacity) {
    // Only the name is copied from base. The display name, locale and workflow-only flag start at
    // their defaults, and no values are copied.
    super(capacity);
    this.name = base.name;
  }

  /**
   * Create a new field with the given name.
   *
   * @param name the name of the field
   */
  public Field(String name) {
    setName(name);
  }

  /**
   * Create a new field with the given name and schema field.
   *
   * @param name the name of the field
   * @param schemaField the schema field the field is associated with.
   */
  public Field(String name, SchemaField schemaField) {
    setName(name);

    if (schemaField != null) {
      // Only the display name is taken from the schema field. A null schema field leaves it null.
      this.displayName = schemaField.getDisplayName();
    }
  }


  /**
   * Create a new field with a specific name and value.  The value must be of the type
   * handled by the field.  This function is used only by the sub-class constructors and
   * should not be called outside of this class.
   *
   * @param name the name of the field
   * @param value the field value.  This should not be null, since then it would make
   * more sense to call {@link Field#Field(String)}
   */
  public Field(String name, Object value) {
    // This calls the overridable addFieldValue before the subclass constructor body has run.
    // Subclasses must not rely on their own instance state in addFieldValue.
    setName(name);
    setValue(value);
  }

  /**
   * Get a String value of a field.  If the field contains a single value, this simply calls
   * toString() on the field value.  If the field contains multiple values, each value is
   * appended to a string and separated by the given {@code separator} value.
   * @param separator the separator, if field contains multiple values
   * @return value as a string
   */
  public String getStringValue(String separator) {
    // Empty gives "" and a single value gives no separator. Values 1.5 and 2.0 with ", " give
    // "1.5, 2.0".
    int size = size();
    if (size == 0) {
      return "";
    }
    else if (size == 1) {
      return String.valueOf(getFirstValue());
    }

    StringBuilder buffer = new StringBuilder();
    Iterator<FieldValue<T>> iter = iterator();
    buffer.append(String.valueOf(iter.next().getValue()));
    while (iter.hasNext()) {
      buffer.append(separator).append(String.valueOf(iter.next().getValue()));
    }

    return buffer.toString();
  }

  /**
   * Get a String value of a field.  If there is a single value, this simply calls toString() on
   * the field value.  If multiple values, each value is appended to a string and separated by " | "
   *
   * @deprecated use {@link #getStringValue(String)} instead
   * @return value as a string
   */
  @Deprecated
  public String getStringValue() {
    return getStringValue(" | ");
  }

  /**
   * Get the first value, if the field contains values
   * @return first value if exists, else null
   */
  public T getFirstValue() {
    return size() == 0 ? null : this.get(0).getValue();
  }

  /**
   * Get the last value, if the field contains values
   * @return last value if exists, else null
   */
  public T getLastValue() {
    return size() == 0 ? null : this.get(this.size()-1).getValue();
   }


  /**
   * Iterate over all field values, and return just the values and not the objects themselves
   * @return the iterator
   */
  @Override
  public Iterator<T> values() {
    return new Iterator<T>() {
      // remove() goes through the underlying FieldValue iterator, so it removes the whole
      // FieldValue from this field.
      private Iterator<FieldValue<T>> iter = Field.this.iterator();


      @Override
      public boolean hasNext() {
        return iter.hasNext();
      }

      @Override
      public T next() {

        return iter.next().getValue();
      }

      @Override
      public void remove() {
        iter.remove();
      }
    };
  }


  /**
   * Assign a value to a field, implicitly removing any old values. The method changes the class of the value to match
   * the field type, if required.
   *
   * @param value the value being assigned to the field.  The value must be of
   * the type handled by the field.
   *
   * @return {@code this}
   * @throws IllegalArgumentException - if {@code value} is of an invalid type.
   * @see #addValue(Object)
   */
  public Field<T> setValue(Object value) {
    // super.clear() keeps the display name, locale and workflow-only flag, which this.clear()
    // would reset. If addValue throws, the field is left empty.
    super.clear();
    return addValue(value);
  }

  /**
   * Assign new values to a field, implicitly removing any old values. The method changes the class of the value to match
   * the field type, if required.
   *
   * @param vals list of values assigned to the field.  Values must be of the type handled by the field.
   *
   * @return {@code this}
   * @throws IllegalArgumentException - if any of the values are of an invalid type.
   * @see #addValues(Collection)
   */
  public Field<T> setValues(Collection<?> vals) {
    // Old values are dropped first. A value that fails conversion leaves the earlier ones of this
    // call in place.
    super.clear();
    for (Object value : vals) {
      addValue(value);
    }
    return this;
  }

  /**
   * Assign new values to a field, implicitly removing any old values. The method changes the class of the value to match
   * the field type, if required.
   *
   * @param vals list of values assigned to the field.  Values must be of the type handled by the field.
   *
   * @return {@code this}
   * @throws IllegalArgumentException - if any of the values are of an invalid type.
   * @see #addValues(Collection)
   */
  public Field<T> setValues(Object... vals) {
    // Same rule as setValues(Collection): old values go first, and a failed conversion keeps the
    // values already added.
    super.clear();
    for (Object value : vals) {
      addValue(value);
    }
    return this;
  }


  /**
   * Add a field value. The method changes the class of the value to match the field type, if required.
   *
   * @param value the value being added to the field. Valid data entry types are
   * {@link Date}, {@link String}, {@link Number}, and {@link Boolean} objects.
   *
   * @return the created FieldValue object
   * @throws IllegalArgumentException - if {@code value} is of an invalid type.
   */
  public abstract FieldValue<T> addFieldValue(Object value);

  /**
   * Add a field value. The method changes the class of the value to match the field type, if required.
   *
   * @param value the value being added to the field. Valid data entry types are
   * {@link Date}, {@link String}, {@link Number}, and {@link Boolean} objects.
   *
   * @return {@code this}
   * @throws IllegalArgumentException - if {@code value} is of an invalid type.
   */
  public Field<T> addValue(Object value) {
    addFieldValue(value);
    return this;
  }


  public Field<T> addValue(FieldValue<T> value) {
    // A null FieldValue is ignored silently rather than rejected.
    if (value != null) {
      add(value);
    }
    return this;
  }

  /**
   * Uses a raw cast with no type check. It is only called from addValues(Field) after the field
   * types have been compared.
   */
  private Field<T> addUncheckedValue(FieldValue<?> value) {
    if (value != null) {
      add((FieldValue)value);
    }
    return this;
  }

  /** Add multiple field values. The method changes the class of the value to match the field type, if required.
   * @param valuesArg the values being added to the field. Valid data entry types are
   * {@link Date}, {@link String}, {@link Number}, and {@link Boolean} objects.
   * @return {@code this}
   * @throws IllegalArgumentException - if {@code value} is of an invalid type.
   */
  public Field<T> addValues(Collection<?> valuesArg) {

    for (Object value : valuesArg) {
      addValue(value);
    }

     // Values already in the field are kept. If a value fails, the ones before it stay added.
     return this;
  }

  /**
   * Add field values from the source field to this field
   * @param srcField
   * @return {@code this}
   */
  public Field<?> addValues(Field<?> srcField) {
    // Types are compared with getFieldType(), so any two fields that report Object.class pass this
    // check.
    if (!srcField.getFieldType().equals(this.getFieldType())) {
      throw new IllegalArgumentException("Fields not of the same type:"+srcField.getFieldType()+" : "+this.getFieldType());
    }

    for (FieldValue<?> fieldValue : srcField) {
      // Each value is cloned, so the two fields never share a FieldValue or its token list. The
      // value object itself is shared, because the clone is shallow.
      @SuppressWarnings("unchecked")
      FieldValue<?> fv = fieldValue.clone();
      addUncheckedValue(fv);
     }
    return this;

  }

  /** Add multiple values to a field
   * @param valuesArg the values being added to the field. Valid data entry types are
   * {@link Date}, {@link String}, {@link Number}, and {@link Boolean} objects.
   * @return {@code this}
   * @throws IllegalArgumentException - if {@code value} is of an invalid type.
   */
  public Field<T> addValues(Object... valuesArg) {

    for (Object value : valuesArg) {
      addValue(value);
    }

     return this;
  }


  /**
   * Gets a display version of the data in this field.  This may mean different things
   * for different field types.  Basically the returned value is suitable for display
   * to a UI interface.  Date fields for example return an ISO formatted date, which
   * is typically in UTC rather than a local time zone.
   *
   * @return the display value
   */
  public String getDisplayValue() {
    // With no values the result is "". With several values the display values are joined with no
    // separator.
    if (size() == 1) {
      return get(0).getDisplayValue();
    }
    StringBuilder sb = new StringBuilder();
    for (FieldValue<T> val : this) {
      sb.append(val.getDisplayValue());
    }
    return sb.toString();
  }

  /**
   * Returns the information whether this field is only used by the workflow and should not be indexed.
   *
   * @return whether the field is workflow only
   */
  public boolean isWorkflowOnly() {
    return this.workflowOnly;
  }

  /**
   * Sets the flag whether this field is only to be used by the workflow, and that its contents should not be indexed.
   *
   * @param workflowOnlyFlag the flag value to set
   *
   * @return {@code this}
   */
  public Field<T> setWorkflowOnly(boolean workflowOnlyFlag) {
    this.workflowOnly = workflowOnlyFlag;
    return this;
  }

  /**
   * Returns the name of this field.
   *
   * @return the field name
   */
  public String getName() {
    return this.name;
  }


  /**
   * Sets the name of this field.  Throws an exception if the field name is invalid.
   *
   * @param newName the new name
   *
   * @return {@code this}
   */
  protected Field<T> setName(String newName) {
    // Rejects any name ModelStringUtils.isBlank reports as blank. It runs before assignment, so a
    // failed rename keeps the old name.
    checkFieldName(newName);
    this.name = newName;
    return this;
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    toString(sb);
    return sb.toString();
  }

  public void toString(StringBuilder w) {
    // Produces a string such as "price:[1.0 | 2.5]".
    w.append(this.getName());
    w.append(":[");
    w.append(this.getStringValue(" | "));
    w.append(']');
  }


  @Override
  public void setLocale(Locale locale) {
    this.locale = locale;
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


  /**
   * Gets the language for this field
   *
   * @return the language
   */
  public String getLanguage() {
    return (this.locale == null) ? null : this.locale.getLanguage();
  }


  /**
   * Set a field language.  The language is the ISO 639-1 code for the language in which the field's value are written. The country value is not considered.
   *
   * @param language String language code for this field
   *
   * @return {@code this}
   */
  public Field<T> setLanguage(String language) {
    if (language == null) {
      this.locale = null;
    } else {
      // Country and variant are always empty. Locale lowercases the code, so setLanguage("EN")
      // followed by getLanguage() gives "en".
      this.locale = new Locale(language, "", "");
    }
    return this;
  }

  /**
   * Returns the string representing the field name to display to the user.
   *
   * @return the display name
   */
  public String getDisplayName() {
    return this.displayName;
  }

  /**
   * Sets the string to use as the display name for this field.
   *
   * @param dispName the display name to set for this field
   *
   * @return {@code this}
   */
  public Field<T> setDisplayName(String dispName) {
    this.displayName = dispName;
    return this;
  }

  /**
   * Returns a collection of all the values associated with this field.
   *
   * @return a collection containing all the values associated with this field
   */
  public Collection<Object> getValues() {
    // Returns a new list, so changes to it do not affect the field.
    Collection<Object> c = new ArrayList<>();
    for (FieldValue<T> val : this) {
      c.add(val.getValue());
    }
    return c;
  }


  /**
   * Set the values for an existing field
   * @param values
   */
  public void setFieldValues(Collection<FieldValue<T>> values) {
    // The given FieldValue objects are added as they are, without cloning or null checks. They
    // remain shared with the caller.
    super.clear();
    for (FieldValue<T> value : values) {
      add(value);
    }

  }

  /**
   * Reset token lists to null.  This is a convenience function which sets the token list
   * for each value to null.
   */
  public void resetTokenLists() {
    // Only token lists are cleared; values and locales are left unchanged.
    for (FieldValue<T> val : this) {
      val.setTokenList(null);
    }
  }

  @Override
  public void clear() {
    // Resets metadata but keeps the name and its validity. Internal replace operations call
    // super.clear() instead so that metadata survives.
    super.clear();
    this.displayName = null;
    this.locale = null;
    this.workflowOnly = false;
  }


  @Override
  @SuppressWarnings({"rawtypes", "unchecked"})
  public int hashCode() {
    // Uses the same four members that equals compares, so equal fields hash alike.
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, this.name);
    hash = ObjectUtils.hashCode(hash, this.displayName);
    hash = ObjectUtils.hashCode(hash, this.locale);
    hash = ObjectUtils.hashCode(hash, this.workflowOnly);
    return hash;
  }


  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    // Equality needs equal values, as decided by the superclass, plus equal name, display name,
    // locale and workflow-only flag.
    if (super.equals(other) && (other instanceof Field)) {
      Field of = (Field) other;
      return
      ObjectUtils.equals(this.name, of.name) &&
      ObjectUtils.equals(this.displayName, of.displayName) &&
      ObjectUtils.equals(this.locale, of.locale) &&
      (this.workflowOnly == of.workflowOnly);
    }
    return false;
  }


  /**
   * Copy the field using the new name given.
   *
   * @param name the name of the copy
   *
   * @return a copy of the field with the new name
   */
  public Field<T> copy(String name) {
    // setName validates the new name, so a blank name throws after the clone has been made.
    Field<T> copy = this.clone();
    copy.setName(name);

    return copy;
  }


  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public Field<T> clone() {
    // The locale is cloned separately. Other members are whatever super.clone() produces.
    Field<T> newField = (Field<T>) super.clone();
    if (this.locale != null) {
      newField.locale = (Locale) this.locale.clone();
    }
    return newField;
  }


  /**
   * Gets the class that contains the values for this field.
   *
   * @return the field class
   */
  public abstract Class<?> getFieldType();


  /** Detach all fieldValues from this field and return them.  After the call the field will no longer have any values.
   * @return an array of the removed FieldValues, zero length if none
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public FieldValue<T>[] detachAllFieldValues() {
    // Values are copied out before clearing, so the returned array is independent of the field.
    // super.clear() keeps the metadata.
    List<FieldValue<T>> l = new ArrayList<FieldValue<T>>(super.size());
    l.addAll(this);
    super.clear();
    return l.toArray(new FieldValue[0]);
  }

  /**
   * Throws an exception if the field name is invalid.
   */
  public static final void checkFieldName(String name) {
    // Static, so callers can validate a name before building a field.
    if (ModelStringUtils.isBlank(name)) {
      throw new BradatoRuntimeException(SchemaError.INVALID_FIELD_NAME, "Field name '%s' is invalid.", new Object[] { name });
    }
  }
}
