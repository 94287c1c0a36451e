package com.bradato.model.schema;

import com.bradato.model.BaseTypesMap;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines the data model. This is <em>not</em> the same as a relational database schema. It contains a set of meta data
 * specifying the fields, their names, types and properties.
 */
@XmlType
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement
public class Schema implements Iterable<SchemaField>, SchemaFieldProperties, Serializable, Cloneable {

  private static final long serialVersionUID = 4303160799929825828L;

  private static final Comparator<SchemaField> DYNAMIC_FIELD_COMPARATOR = new DynamicFieldComparator();

  /**
   * This is a reserved field name. It is the primary ID field of the model and contains the document UID.
   */
  public static final String UID_FIELD = ".id";

  /**
   * The property name for whether the field names are being placed in the special ".fields" field
   */
  public static final String FIELD_NAMES_MODE = "fieldNames.mode";

  /** The default value of the {@link #FIELD_NAMES_MODE} property. */
  public static final String DEFAULT_FIELD_NAMES_MODE = "multi_value";
  
  /**
   * The property name for whether dynamic field lookups are cached.
   */
  public static final String PROP_CACHE_DYNAMIC_FIELD_LOOKUPS = "schema.cache.dynamicField.lookups";

  private String name;

  private String defaultSearchField = "content";

  private Map<String, SchemaField> fields = new LinkedHashMap<>();

  /** dynamic fields that have been used to look up fields */
  @com.bradato.util.SuppressWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED")
  private transient Map<String, SchemaField> cachedDynamicFields = new ConcurrentHashMap<>();

  @com.bradato.util.SuppressWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED")
  private transient Map<String, SchemaField> fieldsIgnoreCase = new LinkedHashMap<>();

  /**
   * Kept sorted by DYNAMIC_FIELD_COMPARATOR. Every entry is also in the fields map.
   */
  private List<SchemaField> dynamicFields = new ArrayList<>();

  private BaseTypesMap<String, String> properties = new BaseTypesMap<>();

  /**
   * When true, each call to getField() that resolves to a dynamic field caches the result by field name.
   */
  @com.bradato.util.SuppressWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED")
  private transient boolean cacheDynamicFieldLookups = false;

  /**
   * These reserved fields are shared by every Schema, so changing them affects every schema.
   */
  private static final SchemaField UID_SCHEMA_FIELD = new SchemaField(UID_FIELD, SchemaField.Type.STRING, true);
  static {
    UID_SCHEMA_FIELD.setFacet(false);
    UID_SCHEMA_FIELD.setTokenizeMode(SchemaField.TokenizeMode.NO);
    UID_SCHEMA_FIELD.addProperty("index.wildcards", "false");
  }

  private static final SchemaField FIELD_NAMES_SCHEMA_FIELD = new SchemaField(".fields", SchemaField.Type.STRING, true);
  static {
    FIELD_NAMES_SCHEMA_FIELD.setFacet(false);
    FIELD_NAMES_SCHEMA_FIELD.setStored(false);
    FIELD_NAMES_SCHEMA_FIELD.setTokenizeMode(SchemaField.TokenizeMode.NO);
  }

  // for serialization
  private Schema() {
  }

  /**
   * Constructor with name
   *
   * @param name
   */
  public Schema(String name) {
    this.name = name;
  }

  /**
   * Determines whether a field name stands for the default search field.
   *
   * @param field       The name of the field to lookup.
   * @return <code>true</code> if the field is null or a single (ASCII or full-width) asterisk; <code>false</code> otherwise.
   */
  public static boolean isDefaultSearchField(String field) {
    // check if field is accidently searching against all fields
    if (field == null) {
      return true;
    } else if (field.length() == 1) {
      char c = field.charAt(0);
      // Only single-character names are checked, so "**" is not treated as the default field. A
      // null name counts as the default search field.
      if (c == '*' || c == '\uff0a') {
        return true;
      }
    }
    return false;
  }

  /**
   * Resolves the default search field placeholder to the actual default search field name.
   *
   * @param field       The name of a field.
   * @return The default search field name if {@code field} is the placeholder, otherwise {@code field} itself.
   */
  public String resolveFieldName(String field) {
    if (isDefaultSearchField(field)) {
      // will resolve * or just leave the non-wildcard field alone
      return defaultSearchField;
    }
    return field;
  }

  /**
   * Adds the given {@code fieldName} as a String field to this schema.
   *
   * @param fieldName The name of a field.
   * @return the added field
   */
  public SchemaField addField(String fieldName) {
    return addField(new SchemaField(fieldName));
  }

  /**
   * Adds a field to the Schema
   *
   * @param field
   * @return the added field
   */
  public SchemaField addField(SchemaField field) {
    String fieldName = field.getName();
    // Names starting with '.' are reserved. getField serves ".id" and ".fields" from shared static
    // fields that are never stored in the maps. A null name fails here with a
    // NullPointerException.
    if (fieldName.startsWith(".")) {
      throw new IllegalArgumentException("IllegalField Name: "
                                         + fieldName);
    }
    // Re-adding a name drops the earlier entry from the dynamic list, so the list never holds
    // two fields for one name. If the earlier field was not dynamic, the remove does nothing.
    SchemaField previous = this.fields.get(fieldName);
    if ((previous != null) && this.dynamicFields.remove(previous)) {
      // remove existing field with same name
      this.cachedDynamicFields.clear();
    }
    if (field.isDynamic()) {
      this.cachedDynamicFields.clear();
      this.dynamicFields.add(field);
      // Sorting by descending suffix length makes getField try a longer suffix before a shorter
      // one, so the most specific dynamic field wins. Collections.sort is stable, so fields with
      // equal suffix lengths keep the order they were added in.
      Collections.sort(this.dynamicFields, DYNAMIC_FIELD_COMPARATOR);
    }
    this.fields.put(fieldName, field);
    // Keys are lower-cased, so a later field whose name differs only in case replaces the earlier
    // one in this map.
    this.fieldsIgnoreCase.put(fieldName.toLowerCase(), field);
    // The field shares this schema's properties map itself, not a copy of it.
    field.setSchemaProperties(this.properties);
    return field;
  }

  /**
   * Remove the field with the given {@code fieldName}
   *
   * @param fieldName
   */
  public void removeField(String fieldName) {
    SchemaField field = this.fields.get(fieldName);
    if (field != null) {
      this.fields.remove(fieldName);
      if (this.dynamicFields.remove(field)) {
        this.cachedDynamicFields.clear();
      }
      this.fieldsIgnoreCase.remove(fieldName.toLowerCase(), field);
    }
  }

  /**
   * Get the field with the corresponding {@code fieldName}
   *
   * @param fieldName
   * @return the field with the corresponding {@code fieldName}, or null if no such field exists.
   */
  public SchemaField getField(String fieldName) {
    // Null or empty names return null before charAt(0) is reached.
    if ((fieldName == null) || (fieldName.length() <= 0)) {
      return null;
    }
    // Fields that were added explicitly take precedence over cached and pattern-matched dynamic
    // fields.
    SchemaField field = this.fields.get(fieldName);
    if ((field == null) && this.cacheDynamicFieldLookups) {
      field = this.cachedDynamicFields.get(fieldName);
    }
    if (field != null) {
      return field;
    }
    // Dot-prefixed names never match dynamic fields. Only the two reserved names resolve.
    if (fieldName.charAt(0) == '.') {
      if (UID_FIELD.equals(fieldName)) {
        return UID_SCHEMA_FIELD;
      } else if (".fields".equals(fieldName)) {
        return FIELD_NAMES_SCHEMA_FIELD;
      }
    } else {
      for (int i = 0; i < this.dynamicFields.size(); i++) {
        SchemaField dynamicField = this.dynamicFields.get(i);
        if (dynamicField.isSameField(fieldName)) {
          if (this.cacheDynamicFieldLookups) {
            // The cache key is the concrete name that was looked up, so repeated lookups skip the
            // linear scan. The concurrent map lets lookups on different threads write to the
            // cache.
            this.cachedDynamicFields.put(fieldName, dynamicField);
          }
          return dynamicField;
        }
      }
    }
    return null;
  }

  /**
   * Return all the fields with the given names.
   * @param names
   * @return a set containing all the fields with the given names.
   */
  public Set<SchemaField> getFields(String[] names) {
    Set<SchemaField> ret = new HashSet<>();
    for (String name : names) {
      // Each name is trimmed, and a null element throws. Unknown names are skipped, and names that
      // resolve to the same field appear once in the result.
      SchemaField field = this.getField(name.trim());
      if (field != null) {
        ret.add(field);
      }
    }
    return ret;
  }

  /**
   * Return all the fields with the given names.
   * @param names
   * @param separator
   * @return a set containing all the fields with the given names.
   */
  public Set<SchemaField> getFields(String names, char separator) {
    return getFields(ModelStringUtils.split(names, separator));
  }

  /**
   * Similar to {@link #getField(String)} but ignores the case of the field name.
   *
   * @param fname
   * @return A field if one exists, with the same as, but a different case, to the requested field. If more than one field
   *         exists with the same name but differentlt cased names, only one of them will be found.
   */
  public SchemaField getFieldIgnoreCase(String fname) {
    // A null name throws here. On a miss, lookup falls back to getField so reserved and dynamic
    // names still resolve.
    SchemaField field = this.fieldsIgnoreCase.get(fname.toLowerCase());
    if (field == null) {
      // could be a field with the correct case
      return getField(fname);
    }
    return field;
  }

  /**
   * Get the field's name at the given {@code index}
   *
   * @param index
   * @return null if the index is out of bounds
   */
  public String getFieldNameByIndex(int index) {
    // This walks the map in insertion order, so the cost grows linearly with the index.
    if ((index < 0) || (index >= this.fields.size())) {
      return null;
    }
    int i = 0;
    for (String key : this.fields.keySet()) {
      if (index == i) {
        return key;
      }
      i++;
    }
    // shouldn't ever get here
    return null;
  }

  /**
   * @return the total number of fields in this schema
   */
  public int getNumberOfFields() {
    // Only added fields are counted. The reserved fields and names that merely match a dynamic
    // field are not.
    return this.fields.size();
  }

  /**
   * Get the schema's name
   *
   * @return the schema's name
   */
  @XmlAttribute
  public String getName() {
    return this.name;
  }

  /**
   * Set the schema's name
   * @param s
   */
  private void setName(String s) {
    this.name = s;
  }

  /**
   * @return The name of the default search field.
   */
  @XmlAttribute
  public String getDefaultSearchField() {
    return this.defaultSearchField;
  }

  /**
   * Sets the default search field to {@code dsf}
   *
   * @param dsf
   */
  public void setDefaultSearchField(String dsf) {
    this.defaultSearchField = dsf;
  }

  @Override
  public Iterator<SchemaField> iterator() {
    // Iteration follows insertion order and never includes the reserved fields.
    return this.fields.values().iterator();
  }

  /**
   * @return True if any of the fields are volatile, false otherwise
   */
  public boolean containsVolatileFields() {
    for (SchemaField field : this.fields.values()) {
      if (field.isVolatile()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return True if any of the fields are real time, false otherwise
   */
  public boolean containsRealTimeFields() {
    for (SchemaField field : this.fields.values()) {
      if (field.isRealTime()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determine if a field with a given name exists.
   *
   * @param fieldName
   * @return whether a field with {@code fieldName} exists.
   */
  public boolean containsField(String fieldName) {
    // This is an exact key check. Unlike getField, it does not resolve reserved or dynamic names.
    return this.fields.containsKey(fieldName);
  }

  /**
   * Checks whether a field with {@code fieldName}, case ignored, exists.
   *
   * @param fieldName
   * @return whether a field with {@code fieldName}, case ignored, exists.
   */
  public boolean containsFieldIgnoreCase(String fieldName) {
    return this.fieldsIgnoreCase.containsKey(fieldName.toLowerCase());
  }

  /**
   * @return True if this schema contains a specific property.
   */
  public boolean containsProperty(String property) {
    return this.properties.containsKey(property);
  }

  /**
   * Sets a specific schema property.
   * 
   * @param property The property name.
   * @param value The property's new value.
   */
  public void setProperty(String property, String value) {
    this.properties.put(property, value);
  }

  /**
   * @return The string value of the specified property, or null if no value is available.
   */
  public String getProperty(String property) {
    return this.properties.get(property);
  }

  /**
   * @return The string value of the specified property, or a default value if none is present.
   */
  public String getProperty(String property, String defaultValue) {
    return ObjectUtils.toStringValue(this.properties.get(property), defaultValue);
  }

  /**
   * @return The boolean value of the specified property, or a default value if none is present.
   */
  public boolean getProperty(String property, boolean defaultValue) {
    return ObjectUtils.toBooleanValue(this.properties.get(property), defaultValue);
  }

  /**
   * @return The integer value of the specified property, or a default value if none is present.
   */
  public int getProperty(String property, int defaultValue) {
    return ObjectUtils.toIntValue(this.properties.get(property), defaultValue);
  }

  /**
   * @return The long value of the specified property, or a default value if none is present.
   */
  public long getProperty(String property, long defaultValue) {
    return ObjectUtils.toLongValue(this.properties.get(property), defaultValue);
  }

  /**
   * @return The float value of the specified property, or a default value if none is present.
   */
  public float getProperty(String property, float defaultValue) {
    return ObjectUtils.toFloatValue(this.properties.get(property), defaultValue);
  }

  /**
   * @return The double value of the specified property, or a default value if none is present.
   */
  public double getProperty(String property, double defaultValue) {
    return ObjectUtils.toDoubleValue(this.properties.get(property), defaultValue);
  }

  /**
   * Accessor to the map of properties of this Schema.
   *
   * @return the properties map of this Schema.
   */
  public BaseTypesMap<String, String> getProperties() {
    return this.properties;
  }

  /**
   * Set's this {@code Schema}'s properties to {@code props}
   *
   * @param props
   */
  private void setProperties(BaseTypesMap<String, String> props) {
    if (props == this.properties) {
      return;
    }
    // Copy into the existing map instead of replacing it, because every added field holds this
    // same map through setSchemaProperties. The identity check above stops the clear from emptying
    // the source before it is copied.
    this.properties.clear();
    if (props != null) {
      this.properties.putAll(props);
    }
  }

  /**
   * Converts to a string representation of Schema, consisting of the name
   */
  @Override
  public String toString() {
    return "Schema: "
           + getName();
  }

  /** {@link Object#hashCode} */
  @Override
  public int hashCode() {
    // Only the name is hashed. This stays consistent with equals because equal schemas always have
    // equal names.
    return ObjectUtils.hashCode(this.name);
  }

  /**
   * @param other
   * @return true if the name, defaultSearchField, fields and properties are all the same in both schemas
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof Schema) {
      Schema schema = (Schema) other;
      // The dynamic list is covered through the fields map. The cache flag and cached lookups are
      // not compared.
      return ObjectUtils.equals(this.name, schema.name)
             && ObjectUtils.equals(this.defaultSearchField, schema.defaultSearchField)
             && ObjectUtils.equals(this.fields, schema.fields)
             && ObjectUtils.equals(this.properties, schema.properties);
    }
    return false;
  }

  static final class DynamicFieldComparator implements Comparator<SchemaField>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(SchemaField a, SchemaField b) {
      // want these in reverse order of length
      int alen = (a.suffix != null) ? a.suffix.length() : 0;
      int blen = (b.suffix != null) ? b.suffix.length() : 0;
      // Lengths are never negative, so the subtraction cannot overflow. For suffix lengths 5 and
      // 2, compare returns 2 - 5 = -3 and the longer one sorts first. A null suffix counts as
      // length 0 and sorts last.
      return blen - alen;
    }

    @Override
    public boolean equals(Object other) {
      // The comparator has no state, so all instances are equal.
      return (other instanceof DynamicFieldComparator);
    }
  }

  /**
   * @return if this Schema is setup to cache the results of dynamic field look ups
   */
  @XmlTransient
  public boolean isCacheDynamicFieldLookups() {
    return cacheDynamicFieldLookups;
  }

  /**
   * Set to true if this Schema should cache the results of dynamic field look ups
   * @param cacheDynamicFieldLookups
   */
  public void setCacheDynamicFieldLookups(boolean cacheDynamicFieldLookups) {
    this.cacheDynamicFieldLookups = cacheDynamicFieldLookups;
  }

  @Override
  public Schema clone() throws CloneNotSupportedException {
    Schema schema = (Schema) super.clone();

    // deep clone properties
    schema.properties = new BaseTypesMap<>(properties.size());
    schema.properties.putAll(properties);

    // Clones are collected from the original map before the new schema gets its own collections.
    // super.clone leaves the clone pointing at the original's maps and dynamic list, so those are
    // replaced before re-adding.
    List<SchemaField> tmp = new ArrayList<>();
    for (SchemaField sf : this.fields.values()) {
      tmp.add(sf.clone());
    }

    schema.dynamicFields = new ArrayList<>(this.dynamicFields.size());
    schema.fields = new LinkedHashMap<>(this.fields.size());
    schema.fieldsIgnoreCase = new LinkedHashMap<>(this.fields.size());
    schema.cachedDynamicFields = new ConcurrentHashMap<>();
    for (SchemaField sf : tmp) {
      // addField rebuilds the sorted dynamic list and binds each cloned field to the clone's own
      // properties map.
      schema.addField(sf);
    }

    return schema;
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // The fields map travels; addField rebuilds the dynamic list and the lookup maps from it.
    List<SchemaField> restored = new ArrayList<>(this.fields.values());
    this.fields = new LinkedHashMap<>();
    this.fieldsIgnoreCase = new LinkedHashMap<>();
    this.cachedDynamicFields = new ConcurrentHashMap<>();
    this.dynamicFields = new ArrayList<>(restored.size());
    for (SchemaField sf : restored) {
      addField(sf);
    }
  }

  @XmlElement(name = "fields")
  private SchemaField[] getSchemaFields_JAXB() {
    // Fields are written out in insertion order.
    return this.fields.values().toArray(new SchemaField[0]);
  }

  private void setSchemaFields_JAXB(SchemaField[] schemaFields) {
    // Going through addField rebuilds the dynamic list and the case-insensitive map, and it
    // rejects reserved names.
    for (SchemaField sf : schemaFields) {
      addField(sf);
    }
  }
}
