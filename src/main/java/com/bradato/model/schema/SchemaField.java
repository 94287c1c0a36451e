package com.bradato.model.schema;

import com.bradato.model.BaseTypesMap;
import com.bradato.model.document.BooleanField;
import com.bradato.model.document.DateField;
import com.bradato.model.document.DoubleField;
import com.bradato.model.document.Field;
import com.bradato.model.document.FloatField;
import com.bradato.model.document.IntegerField;
import com.bradato.model.document.LongField;
import com.bradato.model.document.ObjectField;
import com.bradato.model.document.PointField;
import com.bradato.model.document.StringField;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Class representing schema information about a field.
 * 
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class SchemaField implements SchemaFieldProperties, Iterable<String>, Serializable, Cloneable {
  private static final long serialVersionUID = 4874518408705228106L;

  /**
   * Validated only by the public constructors. setName stores any value unchecked.
   */
  @XmlAttribute 
  private String name;

  @XmlAttribute
  private String displayName = null;

  @XmlAttribute 
  private boolean realTime = false;

  @XmlAttribute 
  private boolean isvolatile = false;

  @XmlAttribute 
  private boolean indexed = true;

  @XmlAttribute 
  private boolean stored = true;

  @XmlElement(defaultValue = "STRING")
  private Type type = Type.STRING;

  @XmlAttribute 
  private boolean sort = false;

  @XmlAttribute 
  private boolean facet = true;

  @XmlElement(defaultValue = "AUTO")
  private TokenizeMode tokenize = TokenizeMode.AUTO;

  @XmlElement(defaultValue = "AUTO")
  private LowerCaseMode lowercase = LowerCaseMode.AUTO;

  @XmlElement(defaultValue = "DEFAULT")
  private MultiValueMode multiValue = MultiValueMode.DEFAULT;

  private BaseTypesMap<String, String> properties = new BaseTypesMap<>();
  /**
   * Not serialized. It is supplied again through setSchemaProperties.
   */
  @com.bradato.util.SuppressWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED")
  private transient Map<String, String> schemaProperties = new HashMap<>();

  @com.bradato.util.SuppressWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED")
  private transient Integer maxTokens = null;

  /**
   * Filled only through addIncludeField, which checks the type.
   */
  private List<String> includeFields = new ArrayList<>();

  @XmlAttribute
  private String defaultValue = null;

  /**
   * Is this a dynamic field?  Note that when client code creates a SchemaField object directly, this is
   * true only if the object's name starts with an asterisk.  For dynamic field that is generated when a
   * document is added, it can be added by the system schema handler even if its name starts with an
   * asterisk.
   */
  @XmlTransient
  private boolean dynamic = false;

  /**
   * Empty for static fields. Set only by the validating constructor for names starting with an
   * asterisk.
   */
  @XmlTransient
  protected String suffix = "";

  @XmlAttribute
  private boolean joinable = false;

  /*
   * On all objects for the type SchemaField the field name must not contain any
   * whitespace, only underscores may be used.  For dynamic fields, the name must
   * start with an asterisk but all subsequent characters must still follow the
   * same rules.
   */

  private SchemaField() {
    // JAXB needs a no-arg constructor. With XmlAccessType.FIELD it then fills the fields directly,
    // bypassing validation.
    this(null, Type.STRING, true);
  }
  
  /**
   * Create a new field with the given name and a type of STRING.
   * @param fieldName The name of the field.
   */
  public SchemaField(String fieldName) {
    this(fieldName, Type.STRING, false);
  }  
  
  /**
   * Create a new field with the given name and type.
   * @param fieldName The name of the field.
   * @param fieldType The type of the field.
   */
  public SchemaField(String fieldName, Type fieldType) {
    this(fieldName, fieldType, false);
  }
  
  /**
   * Create a new field with the given name and type.
   * @param name The name of the field.
   * @param type The type of the field.
   * @param internal If true, the name is not validated.
   */
  protected SchemaField(String name, Type type, boolean internal) {
    this.name = name;
    this.type = type;

    // The facet default comes from the type. TEXT, SHAPE and REFERENCE start with facet off, every
    // other type with it on. A null type also leaves facet on.
    facet = type != null
        ? type.supportsFacet() :
          true;

    // The internal path skips all name checks and never sets dynamic or suffix. The no-arg
    // constructor uses it with a null name.
    if (!internal) {
      // validate the name unless internal was used for one of the custom field types
      Field.checkFieldName(name);

      if (name.startsWith("*")) {
        if (!isValidDynamicField(name)) {
          throw new IllegalArgumentException("Illegal dynamic field name [" + name + "]: " +
              "Dynamic field must start with an asterisk and only contain letters, numbers, " +
              "underscore, period and dash characters");
        }
        setDynamic(true);
        // Everything after the asterisk becomes the suffix that isSameField matches against. It
        // stays "" for static fields.
        suffix = name.substring(1);
      } else if (!isValidStaticField(name)) {
        String message;
        // Reached only when the static check fails. The message is chosen from the first character
        // alone.
        if (!Character.isLetterOrDigit(name.charAt(0))) {
          message = "Field name must start with letter, number or underscore";
        } else {
          message = "Field name must only contain letters, numbers, underscore, period and dash characters";
        }
        throw new IllegalArgumentException("Illegal field name [" + name + "]: " + message);
      }
    }
  }
  
  /**
   * Is the field name of schema should be returned as being highlightable.
   */
  public boolean isHighlight() { return getProperty("highlight.enabled", false); }

  /**
   * Set if the field name of this schema should be returned as being highlightable.
   */
  public void setHighlight(boolean value) { properties.put("highlight.enabled", Boolean.toString(value)); }
  
  /**
   * Does the field name of this schema only contain one value.
   */
  public boolean isSingleValue() { return multiValue == MultiValueMode.NO; }

  /**
   * Set if the field name of this schema only contain one value.
   */
  public void setSingleValue(boolean value) { multiValue = value ? MultiValueMode.NO : MultiValueMode.YES; }
 
  /**
   * DEFAULT counts as multi-valued here, while isSingleValue is true only for NO.
   */
  public boolean isMultiValue() { return multiValue != MultiValueMode.NO; }

  /**
   * Setting through the boolean form always replaces DEFAULT with an explicit YES or NO.
   */
  public void setMultiValue(boolean value) { multiValue = value ? MultiValueMode.YES : MultiValueMode.NO; }
 
  /**
   * Returns the detailed mode of multi-value fields. 
   */
  public MultiValueMode getMultiValueMode() { return multiValue; }
  
  /**
   * Set the detailed mode of multi-value fields.
   */
  public void setMultiValueMode(MultiValueMode value) { multiValue = value; } 

  /**
   * Is this a real time field.
   */
  public boolean isRealTime() { return realTime; }

  /**
   * Set whether this field is a real time field.
   */
  public void setRealTime(boolean value) { 
    // Real-time and volatile are mutually exclusive: turning one on turns the other off. Turning
    // one off leaves the other as it was.
    if (value) {
      realTime = true;      
      isvolatile = false;
    } else {
      realTime = false;
    }
  }

  /**
   * Is this a volatile field.
   */
  public boolean isVolatile() { return isvolatile; }

  /**
   * Set whether this field is a volatile field.
   */
  public void setVolatile(boolean value) { 
    // Mirrors setRealTime: enabling volatile clears realTime.
    if (value) {
      isvolatile = true;
      realTime = false;      
    } else {
      isvolatile = false;
    }
  }
    
  /**
   * Returns the mode for how to determine whether this field should tokenize text.
   */
  public TokenizeMode getTokenizeMode() { return tokenize; }
  
  /**
   * Sets the mode for how to determine whether this field should tokenize text.
   */
  public void setTokenizeMode(TokenizeMode mode) { tokenize = mode; }
  
  /**
   * Sets whether this field should tokenize text.
   */
  public void setTokenized(boolean value) { setTokenizeMode(value ? TokenizeMode.YES : TokenizeMode.NO); }
  
  /**
   * Determines whether text for this field should be tokenized.
   * @see #getTokenizeMode()
   */
  public boolean isTokenized() { 
    // YES still yields false for types that are never tokenized, such as INTEGER. AUTO also
    // requires the field to be indexed.
    switch(tokenize) { 
    case YES:
      return type.isTokenized();

    case NO:
      return false;

    case AUTO:
    default:
      return indexed ? type.isTokenized() : false;
    }
  }
  
  /**
   * Returns the mode for how to determine whether the text in this field should be
   * lower cased before tokenizing.
   */
  public LowerCaseMode getLowerCaseMode() { return lowercase; }
  
  /**
   * Sets the mode for how to determine whether the text in this field should be
   * lower cased before tokenizing.
   */
  public void setLowerCaseMode(LowerCaseMode mode) { lowercase = mode; }
  
  /**
   * Sets whether the text in this field should be lower cased before tokenizing.
   */
  public void setLowerCase(boolean value) { setLowerCaseMode(value ? LowerCaseMode.YES : LowerCaseMode.NO); }

  /**
   * Determines whether the text in this field should be lower cased before tokenizing.
   * @see #getLowerCaseMode()
   */
  public boolean isLowerCase() { 
    // Under AUTO, lower-casing follows isTokenized, so a non-indexed field is not lower-cased. YES
    // only applies to tokenized types.
    switch(lowercase) { 
    case YES:
      return type.isTokenized();

    case NO:
      return false;

    case AUTO:
    default:
      return isTokenized();
    }
  }
  
  
  /**
   * Is this field joinable when using query join?
   * 
   */
  public boolean isJoinable() { return joinable; }

  /**
   * Set whether this field is joinable when using query join.
   */
  public void setJoinable(boolean value) { joinable = value; }

  @Override
  public Iterator<String> iterator() {
    // Iterates the live include list in insertion order.
    return includeFields.iterator();
  }

  /**
   * Add one or more fields for which this field includes (For example, 'text' field would include a#,b#,title,description).
   * The list of included fields can be traversed by calling the iterator() and accessed directly by calling getIncludedFieldCount().
   * @throws IllegalArgumentException if thrown if any of the field name's match the name of the current schema field or if it doesn't represent a string type.
   */
  public void addIncludeField(String ... fName) {
    // Only STRING and TEXT report isTokenized, so only they accept includes. Duplicates are kept.
    // If a name equal to this field's own name appears partway through the arguments, the names
    // before it have already been added when the exception is thrown.
    if (getType().isTokenized()) {
      for (String s : fName) {
        if (s.equals(name)) { 
          throw new IllegalArgumentException("Can not include schema field in itself: " + s);
        } else {
          includeFields.add(s);
        }
      }
    } else {
      throw new IllegalArgumentException("Only string fields can have includes: " + getName());
    }
  }

  /**
   * Get the number of included fields.
   */
  public int getIncludedFieldCount() {
    return includeFields.size();
  }

  /**
   * @return Returns the name.
   */
  public String getName() {
    return name;
  }

  /**
   * @param name The name to set.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return Returns the indexed.
   */
  public boolean isIndexed() {
    return indexed;
  }

  /**
   * @param indexed The indexed to set.
   */
  public void setIndexed(boolean indexed) {
    this.indexed = indexed;
  }

  /**
   * @return Returns whether this is a facet field.
   */
  public boolean isFacet() {
    return facet;
  }

  /**
   * Set whether this is a facet field.
   */
  public void setFacet(boolean value) {
    this.facet = value;
  }

  /**
   * Should this field should return the value of this field when the document is found via a search.
   */
  public boolean isStored() { return stored; }

  /**
   * Set whether this field should return back the value of this field when the document is found via a search.
   */
  public void setStored(boolean value) { this.stored = value; }

  /**
   * Is this a sortable field.
   */
  public boolean isSort() { return sort; }

  /**
   * Set whether this field is sortable.
   */
  public void setSort(boolean value) { this.sort = value; }

  /**
   * @return Returns the type.
   */
  public Type getType() {
    return type;
  }

  /**
   * @param type The type to set.
   */
  public void setType(Type type) {
    this.type = type;
  }

  /**
   * @return Returns the additional properties for the field.
   */
  public Map<String, String> getProperties() {
    return properties;
  }

  /**
   * @param features The additional properties for the field.
   */
  public void setProperties(Map<String, String> features) {
    // Replaces the field's own properties rather than merging. Schema-wide properties are
    // untouched.
    properties.clear();
    properties.putAll(features);
  }

  /**
   * Add a property to this field
   */
  public void addProperty(String propName, String propValue) {
    properties.put(propName, propValue);
  }

  /**
   * @return Returns the default field value.
   */
  public String getDefaultValue() {
    return defaultValue;
  }

  /**
   * @param defaultValue The default value to set to the field.
   */
  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  /**
   * Is there any value for the given property for this field.  The
   * value can be set for this field directly, or if not set directly
   * it uses a default value that is used for all fields in the schema.
   */
  public boolean containsProperty(String property) {
    return getProperty(property) != null;
  }

  /**
   * Used internally to allow a field to access the properties of the schema that contains them.
   */
  void setSchemaProperties(Map<String, String> schemaProperties) {
    // The map is held, not copied, so later changes to the schema's map are visible through
    // getProperty.
    this.schemaProperties = schemaProperties;
  }

  /**
   * Get the value of a property for this field.  The value can be set
   * for this field directly, or if not set directly it uses a default value
   * that is used for all fields in the schema.  If no value is set
   * anywhere for this property, null is returned.
   */
  public String getProperty(String property) {
    final String value = properties.get(property);
    // A value set on the field wins. The schema-wide value is used only when the field has none.
    return value == null ? schemaProperties.get(property) : value;
  }

  /**
   * Get the value of a property for this field.  The string value of
   * the property determined as in the {@link #getProperty(String)}
   * method. If no value is set anywhere for this property, the
   * defaultVal parameter value is returned.
   * @param property The property name
   * @param defaultVal The default return value
   * @return The associated value, if any, or the supplied default
   * value otherwise.
   */
  public String getProperty(String property, String defaultVal) {
    return ObjectUtils.toStringValue(getProperty(property), defaultVal);
  }

  /**
   * Get the value of a property for this field.  The boolean value of
   * the property determined as in the {@link #getProperty(String)}
   * method. If no value is set anywhere for this property, the
   * defaultVal parameter value is returned.
   * @param property The property name
   * @param defaultVal The default return value
   * @return The associated value, if any, or the supplied default
   * value otherwise.
   */
  public boolean getProperty(String property, boolean defaultVal) {
    return ObjectUtils.toBooleanValue(getProperty(property), defaultVal);
  }

  /**
   * Get the value of a property for this field.  The int value of the
   * property determined as in the {@link #getProperty(String)} method.
   * If no value is set anywhere for this property, the  defaultVal
   * parameter value is returned.
   * @param property The property name
   * @param defaultVal The default return value
   * @return The associated value, if any, or the supplied default
   * value otherwise.
   */
  public int getProperty(String property, int defaultVal) {
    return ObjectUtils.toIntValue(getProperty(property), defaultVal);
  }

  /**
   * Get the value of a property for this field.  The long value of the
   * property determined as in the {@link #getProperty(String)} method.
   * If no value is set anywhere for this property, the  defaultVal
   * parameter value is returned.
   * @param property The property name
   * @param defaultVal The default return value
   * @return The associated value, if any, or the supplied default
   * value otherwise.
   */
  public long getProperty(String property, long defaultVal) {
    return ObjectUtils.toLongValue(getProperty(property), defaultVal);
  }

  /**
   * Get the value of a property for this field.  The single-precision
   * floating point value of the property determined as in the {@link
   * #getProperty(String)} method. If no value is set anywhere for this
   * property, the  defaultVal parameter value is returned.
   * @param property The property name
   * @param defaultVal The default return value
   * @return The associated value, if any, or the supplied default
   * value otherwise.
   */
  public float getProperty(String property, float defaultVal) {
    return ObjectUtils.toFloatValue(getProperty(property), defaultVal);
  }

  /**
   * Get the value of a property for this field.  The double-precision
   * floating point value of the property determined as in the {@link
   * #getProperty(String)} method. If no value is set anywhere for this
   * property, the  defaultVal parameter value is returned.
   * @param property The property name
   * @param defaultVal The default return value
   * @return The associated value, if any, or the supplied default
   * value otherwise.
   */
  public double getProperty(String property, double defaultVal) {
    return ObjectUtils.toDoubleValue(getProperty(property), defaultVal);
  }

  /**
   * Is this a dynamic field?  Note that when client code creates a SchemaField object directly, this is
   * true only if the object's name starts with an asterisk.  For dynamic field that is generated when a
   * document is added, it can be added by the system schema handler even if its name starts with an
   * asterisk, so you need to check here if it's dynamic.
   */
  public boolean isDynamic() {
    return dynamic;
  }

  /**
   * Set whether this is a dynamic field.
   */
  public void setDynamic(boolean value) {
    dynamic = value;
  }

  /**
   * Check if the supplied field name is the same as this field.
   * If this is a dynamic field, then the supplied fieldName is also
   * considered the same if it ends with the same characters that follow
   * the "*" character in field definition.  This assumes that the supplied
   * fieldName was generated from this dynamic field and also that there aren't
   * other dynamic fields that would match this same field name.
   */
  public boolean isSameField(String fieldName) {
    if (!dynamic) {
      return name.equals(fieldName);
    } else {
      // A dynamic field matches by suffix. With "*_s" the suffix is "_s", so "title_s" matches,
      // but "bad name_s" does not because the whole name must still be a valid static name.
      if (fieldName.endsWith(suffix)) {
        return isValidStaticField(fieldName);
      } else {
        return false;
      }
    }
  }

  /**
   * @return Returns the displayName.
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * @param displayName The displayName to set.
   */
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /**
   * Maps a Java value to its schema type. It returns null for null and for any other class, for
   * example Short or Byte.
   */
  public static Type getSchemaFieldType(Object o) {
    Type toRet = null;

    if (o instanceof Integer) {
      toRet = Type.INTEGER;
    }
    else if ( o instanceof Date) {
      toRet = Type.DATE;
    }
    else if ( o instanceof String) {
      toRet = Type.STRING;
    }
    else if (o instanceof Long) {
      toRet = Type.LONG;
    }
    else if ( o instanceof Double) {
      toRet = Type.DOUBLE;
    }
    else if ( o instanceof Float) {
      toRet = Type.FLOAT;
    }
    else if ( o instanceof Boolean) {
      toRet = Type.BOOLEAN;
    }
    else if ( o instanceof BigDecimal) {
      toRet = Type.DECIMAL;
    }
    return toRet;
  }
  
  /**
   * Creates a field of the same type using the supplied name.
   * @param fieldName The fully qualifid name of the field including any suffix for multivalue, predicates, etc.
   * @return A new instance of the field with the supplied name.
   */
  public Field<?> createField(String fieldName) {
    // Each type builds its own Field class. MONEY, DECIMAL and REFERENCE all produce a
    // StringField.
    return type.createField(this, fieldName);
  }
  
  @Override
  public int hashCode() {
    // Hashes only the name. This stays consistent with equals, because equal fields always have
    // equal names.
    return ObjectUtils.hashCode(name);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this)
      return true;
    if (other instanceof SchemaField) {
      SchemaField field = (SchemaField) other;
      
      // Compares every serialized attribute plus dynamic. It ignores suffix, maxTokens and the
      // schema-wide properties.
      return ObjectUtils.equals(name, field.name) &&
          type == field.type &&
          ObjectUtils.equals(displayName, field.displayName) &&
          realTime == field.realTime &&
          indexed == field.indexed &&
          stored == field.stored &&
          sort == field.sort &&
          facet == field.facet && 
          tokenize == field.tokenize && 
          lowercase == field.lowercase && 
          dynamic == field.dynamic &&
          joinable == field.joinable &&
          isvolatile == field.isvolatile &&
          multiValue == field.multiValue &&
          ObjectUtils.equals((Object) includeFields, (Object) field.includeFields) && 
          ObjectUtils.equals(defaultValue, field.defaultValue) &&
          ObjectUtils.equals(properties, field.properties);
    }
    return false;
  }

  /**
   * Is the specified name a valid and non-dynamic field name.
   */
  public static boolean isValidStaticField(String name) {
    // First character: letter, digit or underscore. Every character: letter, digit, '.', '-' or
    // '_'. An empty name makes charAt(0) throw StringIndexOutOfBoundsException.
    if (!(Character.isLetterOrDigit(name.charAt(0)) || (('_' == name.charAt(0))))) {
      return false;
    }

    for (char c: name.toCharArray()) {
      if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != '_') {
        return false;
      }
    }

    return true;
  }

  /**
   * Does the specified name meet the formal requirements for a dynamic field.
   */
  public static boolean isValidDynamicField(String name) {
    // a lone asterisk is accepted
    if (name.length() == 1 && name.equals("*")) {
      return true;
    }

    // skip the non-letter characters following the asterisk
    int pos = 1;
    // Skips every non-letter character after the asterisk up to the first letter, so "*_s"
    // validates "s" and "*1a" validates "a". Index 0 is the asterisk itself.
    while (pos < name.length() && !Character.isLetter(name.charAt(pos))) {
      pos++;
    } 

    // The rest of the name, from the first letter on, must pass the static-name rules.
    return name.startsWith("*") && pos < name.length() && isValidStaticField(name.substring(pos));
  }

  @XmlEnum
  public static enum Type {
    STRING {
      @Override
      public boolean isTokenized() {
        return true;
      }      
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new StringField(name, field);
      }      
    },
    /**
     * Like {@link Type#STRING} but without facet support.
     */
    TEXT {
      @Override
      public boolean isTokenized() {
        return true;
      }      
      @Override
      protected boolean supportsFacet() {
        return false;
      } 
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new StringField(name, field);
      }      
    },
    DATE {
      @Override
      public boolean isDate() {
        return true;
      }      
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new DateField(name, field);
      }      
    },
    INTEGER {
      @Override
      public boolean isNumeric() {
        return true;
      }      
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new IntegerField(name, field);
      }      
    },
    FLOAT {
      @Override
      public boolean isNumeric() {
        return true;
      }      
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new FloatField(name, field);
      }      
    },
    LONG {
      @Override
      public boolean isNumeric() {
        return true;
      }
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new LongField(name, field);
      }      
    },
    DOUBLE {
      @Override
      public boolean isNumeric() {
        return true;
      }      
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new DoubleField(name, field);
      }      
    },
    /**
     * Boolean values.
     */
    BOOLEAN {
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new BooleanField(name, field);
      }      
    },
    /** 
     * A point in space.
     */
    POINT {
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new PointField(name, field);
      }
    },
    /**
     * General type for any polygon shape.
     */
    SHAPE {
      @Override
      protected boolean supportsFacet() {
        return false;
      } 
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new ObjectField(name, field);
      }      
    },
    /**
     * A reference to another {@link com.bradato.model.document.Document} by id.
     */
    REFERENCE {
      @Override
      protected boolean supportsFacet() {
        return false;
      } 
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new StringField(name, field);
      }      
    },
    /**
     * Numeric type whose values are held in a string field.
     */
    MONEY {
      @Override
      public boolean isNumeric() {
        return true;
      }      
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new StringField(name, field);
      }      
    },
    /**
     * Like {@link #DOUBLE}, but uses the BigDecimal class for the converted value.
     */
    DECIMAL {
      @Override
      public boolean isNumeric() {
        return true;
      }      
      @Override
      Field<?> createField(SchemaField field, String name) {
        return new StringField(name, field);
      }      
    };

    /**
     * Types that override this to false start new fields with facet off.
     */
    protected boolean supportsFacet() {
      return true;
    }
    
    /**
     * Returns whether the xml value is interpreted as a number.
     */
    public boolean isNumeric() {
      return false;
    }

    /**
     * Returns whether the xml value is interpreted as a date type.
     */
    public boolean isDate() {
      return false;
    }

    /**
     * Returns whether the xml value of this type gets tokenized by default if not specified in the field.
     */
    public boolean isTokenized() {
      return false;
    }
    
    /**
     * Every constant must supply this, since there is no shared implementation.
     */
    abstract Field<?> createField(SchemaField field, String name);
    
    /**
     * Returns the type name in the form that should be externalized.
     */
    public String toExternal() { return this.toString().toLowerCase(); }
    
    /**
     * Converts the type name used in an external format into the internal type variant.  
     */
    public static Type fromExternal(String s) {
      // Null or empty input gives STRING. Matching ignores case, and "int" and "bool" are accepted
      // as aliases. Any other unknown name makes valueOf throw IllegalArgumentException.
      if (s == null || s.length() == 0) {
        return Type.STRING;
      } else {
        String value = s.toUpperCase();
        // short aliases
        if (value.equals("INT")) { 
          return Type.INTEGER;
        }
        if (value.equals("BOOL")) {
          return Type.BOOLEAN;
        }        
        // Accepts the constant names, for example "double" or "reference".
        return Type.valueOf(value);
      }
    }
  }
  
  @XmlEnum
  public static enum MultiValueMode {
    /** Uses the implicit default based on field type */
    DEFAULT,
    /* The field holds multiple values. */
    YES,
    /* The field holds a single value. */
    NO;
    
    public static MultiValueMode fromExternal(String value) {
      // "default" in any case gives DEFAULT, and null gives DEFAULT as well. Other text is read as
      // a boolean with false as the fallback, so anything not read as true gives NO.
      if (value != null) {
        value = value.toUpperCase();
        
        if (value.equals("DEFAULT")) {
          return DEFAULT;
        } else if (ObjectUtils.toBooleanValue(value, false)) {
          return YES;
        } else {
          return NO;
        }
      } else {
        return DEFAULT;
      }
    }
  }
  
  @XmlEnum
  public static enum TokenizeMode {
    NO, YES, AUTO;
    
    /**
     * Same rules as MultiValueMode.fromExternal, with AUTO in place of DEFAULT.
     */
    public static TokenizeMode fromExternal(String value) {
      if (value != null) {
        value = value.toUpperCase();
        if (value.equals("AUTO")) {
          return AUTO;
        } else if (ObjectUtils.toBooleanValue(value, false)) {
          return YES;
        } else {
          return NO;
        }
      } else {
        return AUTO;
      }      
    }
  }
  
  @XmlEnum
  public static enum LowerCaseMode {
    NO, YES, AUTO;
    
    /**
     * Same rules as TokenizeMode.fromExternal.
     */
    public static LowerCaseMode fromExternal(String value) {
      if (value != null) {
        value = value.toUpperCase();
        if (value.equals("AUTO")) {
          return AUTO;
        } else if (ObjectUtils.toBooleanValue(value, false)) {
          return YES;
        } else {
          return NO;
        }
      } else {
        return AUTO;
      }      
    }
  }
  
  @com.bradato.util.SuppressWarnings("BX_BOXING_IMMEDIATELY_UNBOXED")
  public int getMaxTokens() {
    // Computed once and cached: the first call reads "index.maxTokens" through the field and
    // schema properties, falling back to 10000. Later property changes are not seen unless
    // setMaxTokens replaces the cached value. Being transient, the cache is empty again after
    // deserialization.
    if (maxTokens == null) {
      maxTokens = getProperty("index.maxTokens", 10000);
      // Any negative setting means no limit. For example -1 becomes Integer.MAX_VALUE
      // (2147483647), while 0 stays 0.
      maxTokens = maxTokens < 0 ? Integer.MAX_VALUE : maxTokens;
    }
    return maxTokens;
  }
  
  public void setMaxTokens(int maxTokens) {
    this.maxTokens = maxTokens;
  }  
  
  @Override
  public SchemaField clone() throws CloneNotSupportedException {
    // The shallow copy shares every other reference. properties and includeFields get their own
    // copies, so edits of them on the clone do not reach the original.
    SchemaField sf = (SchemaField) super.clone();
    sf.includeFields = new ArrayList<>(includeFields);
    sf.properties = new BaseTypesMap<>(properties.size());
    sf.properties.putAll(properties);
    return sf;
  }
  
  /**
   * Use {@link #getType()} instead.
   */
  @Deprecated
  public Type getStoredType() { 
    return getType(); 
  }
  
  /**
   * These deprecated setters can only raise realTime, never clear it. For example,
   * setStoredRealTime(false) clears stored but leaves realTime as it was.
   */
  @Deprecated
  public void setStoredRealTime(boolean value) { realTime = realTime || value; stored = value; }
  
  @Deprecated
  public void setFacetRealTime(boolean value) { realTime = realTime || value; facet = value; }
  
  @Deprecated
  public void setIndexedRealTime(boolean value) { realTime = realTime || value; indexed = value; }
  
  @Deprecated
  public void setSortRealTime(boolean value) { realTime = realTime || value; sort = value; }
  
  /**
   * REALTIME and YES both enable the attribute. Only REALTIME also raises realTime.
   */
  @Deprecated
  public void setStoredMode(IndexMode mode) { realTime = realTime || (IndexMode.REALTIME == mode); stored = mode != IndexMode.NO; }
  
  @Deprecated
  public void setIndexedMode(IndexMode mode) { realTime = realTime || (IndexMode.REALTIME == mode); indexed = mode != IndexMode.NO; }
  
  @Deprecated
  public void setFacetMode(IndexMode mode) { realTime = realTime || (IndexMode.REALTIME == mode); facet = mode != IndexMode.NO; }
  
  @Deprecated
  public void setSortMode(IndexMode mode) { realTime = realTime || (IndexMode.REALTIME == mode); sort = mode != IndexMode.NO; }
  
  @Deprecated
  public boolean isSortRealTime() { return isRealTime() && isSort(); }
  
  @Deprecated
  public boolean isIndexedRealTime() { return isRealTime() && isIndexed(); }
  
  @Deprecated
  public boolean isFacetRealTime() { return isRealTime() && isFacet(); }
  
  @Deprecated
  public boolean isStoredRealTime() { return isStored() && isRealTime(); }
  
  /**
   * The getters report REALTIME whenever the field-wide realTime flag is on and the attribute is
   * enabled.
   */
  @Deprecated
  public IndexMode getFacetMode() { return IndexMode.valueOf(isFacet(), isRealTime()); }
  
  @Deprecated
  public IndexMode getStoredMode() { return IndexMode.valueOf(isStored(), isRealTime()); }
  
  @Deprecated
  public IndexMode getIndexedMode() { return IndexMode.valueOf(isIndexed(), isRealTime()); }
  
  @Deprecated
  public IndexMode getSortMode() { return IndexMode.valueOf(isSort(), isRealTime()); }

  @XmlEnum 
  @Deprecated 
  public static enum IndexMode {
    NO, YES, REALTIME;
    
    /**
     * Real-time only matters when the attribute is enabled. (false, true) gives NO.
     */
    public static IndexMode valueOf(boolean indexed, boolean realTime) {
      if (indexed) {
        return realTime ? REALTIME : YES;
      } else {
        return NO;
      }
    }

    public static IndexMode fromExternal(String s) {
      // Unlike the other fromExternal methods, null is rejected here rather than defaulted.
      if (s == null) {
        throw new IllegalArgumentException("Invalid IndexMode: null");
      }
      String mode = s.toUpperCase();
      // Matching ignores case. "true"/"yes" and "false"/"no" are accepted, and anything else
      // throws.
      if (mode.equals("REALTIME")) {
        return IndexMode.REALTIME;
      } else if (mode.equals("TRUE") || mode.equals("YES")) {
        return IndexMode.YES;
      } else if (mode.equals("FALSE") || mode.equals("NO")) {
        return IndexMode.NO;
      } else {
        throw new IllegalArgumentException("Invalid IndexMode: " + s);
      }
    }
  }
}
