package com.bradato.model.request.fields;

import com.bradato.model.query.Query;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

import java.util.Arrays;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a teaser generated from the text of a field expression.
 */
@XmlRootElement
public class Teaser extends UnaryFieldExpression {

  // attributes 
  @XmlAttribute private String fallbackField = null;
  /**
   * Boxed settings: null means unset, so the per-call default or the schema field property applies
   * instead.
   */
  @XmlAttribute private Boolean fragment = null;
  @XmlAttribute private Boolean mergeFragments = null;
  @XmlAttribute private Integer numFragments = null;
  @XmlAttribute private Integer fragmentSize = null;
  @XmlAttribute private Integer maxChars = null;
  @XmlAttribute private String preTag = null;
  @XmlAttribute private String postTag = null;
  @XmlAttribute private String separator = null;
  @XmlAttribute private String tokenizer = null;
  @XmlAttribute private String fragmentScope = null;
  /**
   * DEFAULT marks the mode as unset; see getScopeMode(ScopeMode).
   */
  @XmlAttribute private ScopeField.ScopeMode scopeMode = ScopeField.ScopeMode.DEFAULT;
  @XmlAttribute private String matchScope = null;
  
  /**
   * null means all fields, per getWhitelist. An empty array is a different value from null in
   * equality and in the string form.
   */
  private String[] whitelist = null;

  /**
   * Not an XML attribute, unlike the settings above. When null, getQuery(Query) falls back to the
   * caller's query.
   */
  private Query query = null;

  /** Constructor for deserialization and subclasses only. */
  protected Teaser() {
    super();
  }
  
  /**
   * Creates a new teaser
   * @param fieldName name of the field to get teaser text from
   */
  public Teaser(String fieldName) {
    this(fieldName, (String)null);
  }

  /**
   * Creates a new teaser
   * @param fieldName name of the field to get teaser text from
   * @param aliasName name for the column in the result set
   */
  public Teaser(String fieldName, String aliasName) {
    this(new StoredField(fieldName), aliasName);
  }

  /**
   * Creates a new teaser
   * @param expr expression to get teaser text from
   * @param aliasName name for the column in the result set
   */
  public Teaser(FieldExpression expr, String aliasName) {
    super(expr, aliasName);
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }

  /**
   * Sets the field name.
   * 
   * @param fieldName the fieldName to set
   */
  public void setFieldName(String fieldName) {
    // Replaces the whole expression, so any wrapped expression such as a ScopeField gives way to a
    // plain stored field.
    setExpression(new StoredField(fieldName));

  }

  /**
   * @return optionally, a query other than main query to create teaser from
   */
  public Query getQuery() {
    return this.query;
  }

  /**
   * Gets this teaser's query or the provided default query if there is none for this teaser.
   * 
   * @param defaultQuery the default
   * @return the query to use
   */
  public Query getQuery(Query defaultQuery) {
    // The teaser's own query wins; the argument is used only when none is set.
    return this.query == null ? defaultQuery : this.query;
  }
  /**
   * @param query optionally, a query other than main query to create teaser from
   */
  public void setQuery(Query query) {
    this.query = query;
  }

  /**
   * Sets the name of the tokenizer to use.
   * 
   * @param tokenizer the tokenizer to use
   */
  public void setTokenizer(String tokenizer) {
    this.tokenizer = tokenizer;
  }
  
  /**
   * @return the override tokenizer to use
   */
  public String getTokenizer() {
    return this.tokenizer;
  }
  
  /**
   * @param field the field to use as the source for the property value
   * @return the tokenizer to use, or the field's highlighting tokenizer property if none is set
   */
  public String getTokenizer(SchemaField field) {
    // field is read only when no tokenizer is set, so it may be null once a tokenizer has been
    // set.
    return this.tokenizer == null ? field.getProperty("highlight.tokenizer") : this.tokenizer;
  }
  
  /**
   * @return a scope field that the hit must match. 
   */
  public String getMatchScope() {
    return this.matchScope;
  }
  /**
   * @param scopeField a scope field name for which to evaluate any matches. 
   */
  public void setMatchScope(String scopeField) {
    this.matchScope = scopeField;
  }
  /**
   * @return a scope field that controls behavior on scope matching
   */
  public ScopeField.ScopeMode getScopeMode() {
    return this.scopeMode;
  }
  /**
   * @param scopeMode the behavior mode when match scope is in use  
   */
  public void setScopeMode(ScopeField.ScopeMode scopeMode) {
    this.scopeMode = scopeMode;
  }
  
  /**
   * @return the scope mode or the provided default if there is none for this teaser.
   */
  public ScopeField.ScopeMode getScopeMode(ScopeField.ScopeMode defaultValue) {
    // Only DEFAULT yields the default; a null set through setScopeMode is returned as null.
    return this.scopeMode != ScopeField.ScopeMode.DEFAULT ? this.scopeMode : defaultValue;
  }
  
  /**
   * @param field the name of the document field to use whole for a teaser if no search
   * term matches are found in the requested field
   */
  public void setFallbackField(String field) {
    this.fallbackField = field;
  }

  /**
   * @return the name of the document field to use for the whole teaser if no search
   * term matches are found in the requested field, or <code>null</code> if there is no fallback field
   */
  public String getFallbackField() {
    return this.fallbackField;
  }

  /**
   * @param def the default fallback field name.
   * @return fallback field or the provided default if there is none for this teaser. 
   */
  public String getFallbackField(String def) {
    return this.fallbackField != null ? this.fallbackField : def;
  }
  
  /**
   * @param field the field to use as the source for the property value
   * @return fallback field or value set on the field in the schema
   */
  public String getFallbackField(SchemaField field) {
    // field is always dereferenced, even when a fallback is set. With no schema property and no
    // teaser value the result is null.
    return getFallbackField(field.getProperty("highlight.fallbackField", null));
  }
  
  /**
   * Sets whether or not to use fragmenting. See {@link #isFragment()}.
   * 
   * @param b true/false
   */
  public void setFragment(Boolean b) {
    this.fragment = b;
  }

  /**
   * Returns whether or not to use fragmenting. When fragmenting is used the matching terms found within the field
   * value are presented within one or more short sections of text joined by the separator. Use {@link #getFragmentSize()}
   * to adjust the size of these sections. When fragment is false, the entire field value is presented up to
   * {@link #getMaxChars()} in size. See the example below.
   * 
   * <pre>
   * Original field value: He's trying to take away my baby...<br/>
   * fragment=true: ... trying ... take ... <br/>
   * fragment=false: He's trying to take away my baby...
   * </pre>
   * 
   * @return fragment
   */
  public Boolean isFragment() {
    return this.fragment;
  }
  
  /**
   * @param def the default value.
   * @return fragment property or the provided default if there is none for this teaser. 
   */
  public boolean isFragment(boolean def) {
    return this.fragment != null ? this.fragment.booleanValue() : def;
  }

  /**
   * @param field the field to use as the source for the property value
   * @return fragment property or value set on the field in the schema
   */
  public boolean isFragment(SchemaField field) {
    // Schema default false: fragmenting stays off unless the teaser or the field turns it on.
    return isFragment(field.getProperty("highlight.fragment", false));
  }
  
  /**
   * Sets whether or not to use fragment merging. See {@link #isMergeFragments()}.
   * 
   * @param b true/false
   */
  public void setMergeFragments(Boolean b) {
    this.mergeFragments = b;
  }

  /**
   * Returns whether or not to use fragment merging. When set to true fragments are combined such that the entire
   * {@link #getFragmentSize()} window is filled before moving onto the next separator. When false each
   * fragment is presented around the next matching term up to {@link #getFragmentSize()} in size.
   * 
   * @return mergeFragments
   */
  public Boolean isMergeFragments() {
    return this.mergeFragments;
  }
  
  /**
   * @param def the default value.
   * @return mergeFragments or the provided default if there is none for this teaser. 
   */
  public boolean isMergeFragments(boolean def) {
    return this.mergeFragments != null ? this.mergeFragments.booleanValue() : def;
  }

  /**
   * Sets the maximum number of matching regions from the teased field to return to the user when
   * {@link #isFragment()} is true.
   * 
   * @param value the number of fragments.
   */
  public void setNumFragments(Integer value) {
    this.numFragments = value;
  }

  /**
   * Gets the maximum number of matching regions from the teased field to return to the user when
   * {@link #isFragment()} is true.
   * 
   * @return number of fragments or null if unset
   */
  public Integer getNumFragments() {
    return this.numFragments;
  }

  /**
   * @param def the default value.
   * @return number of fragments property or the provided default if there is none for this teaser. 
   */
  public int getNumFragments(int def) {
    return this.numFragments != null ? this.numFragments.intValue() : def;
  }
  
  /**
   * @param field the field to use as the source for the property value
   * 
   * @return number of fragments property or the field's value (default 3) if there is none for this teaser. 
   */
  public int getNumFragments(SchemaField field) {
    // Example: numFragments unset and no highlight.numFragments property gives 3;
    // setNumFragments(5) gives 5 whatever the schema says.
    return getNumFragments(field.getProperty("highlight.numFragments", 3));
  }

  /**
   * Sets the maximum size of each fragment that is used with {@link #isFragment()} set to true. 
   * 
   * @param value the number of characters 
   */
  public void setFragmentSize(Integer value) {
    this.fragmentSize = value;
  }

  /**
   * Gets the maximum size of each fragment that is used with {@link #isFragment()} set to true. 
   * 
   * @return fragment size or null if unset
   */
  public Integer getFragmentSize() {
    return this.fragmentSize;
  }

  /**
   * The fragment scope, if any. When this value is not null then fragments shall be limited only to terms found
   * in the same field and scope pair.
   * 
   * @param scope the scope
   */
  public void setFragmentScope(String scope) {
    this.fragmentScope = scope;
  }
  
  /**
   * The fragment scope, if any. When this value is not null then fragments shall be limited only to terms found
   * in the same field and scope pair.
   * 
   * @return the scope
   */
  public String getFragmentScope() {
    return this.fragmentScope;
  }
  
  /**
   * The fragment scope or the given default, if any. When this value is not null then fragments shall be limited only to terms found
   * in the same field and scope pair.
   * 
   * @param def the default
   * @return the scope
   */
  public String getFragmentScope(String def) {
    return this.fragmentScope != null ? this.fragmentScope : def;
  }
  
  /**
   * @param def the default value.
   * @return the fragmentSize or the provided default if there is none for this teaser. 
   */
  public int getFragmentSize(int def) {
    return this.fragmentSize != null ? this.fragmentSize.intValue() : def;
  }

  /**
   * @param field the field to use as the source for the property value
   * @return fragment size property or the field's value (default 100) if there is none for this teaser. 
   */
  public int getFragmentSize(SchemaField field) {
    // Same lookup order: teaser value first, then highlight.fragmentSize, then 100.
    return getFragmentSize(field.getProperty("highlight.fragmentSize", 100));
  }
  
  /**
   * Sets the maximum size of a teaser to generate.
   * 
   * @param value the size to use, or <code>null</code> for the default.
   */
  public void setMaxChars(Integer value) {
    this.maxChars = value;
  }

  /**
   * Gets the maximum size of a teaser to generate.
   * 
   * @return max chars setting or <code>null</code>
   * @see #setMaxChars(Integer)
   */
  public Integer getMaxChars() {
    return this.maxChars;
  }

  /**
   * @param def the default value.
   * @return max chars property or the provided default if there is none for this teaser. 
   */
  public int getMaxChars(int def) {
    return this.maxChars != null ? this.maxChars.intValue() : def;
  }
  
  /**
   * @param field the field to use as the source for the property value
   * @return max chars property or the field's value (default 10240) if there is none for this teaser. 
   */
  public int getMaxChars(SchemaField field) {
    // Resolves to 10240 when neither the teaser nor the schema sets a limit.
    return getMaxChars(field.getProperty("highlight.maxChars", 10240));
  }
  
  /**
   * Sets a tag to insert before matching text.
   * 
   * @param value the text to use
   */
  public void setPreTag(String value) {
    this.preTag = value;
  }

  /**
   * Gets the tag to insert before matching text.
   * 
   * @return the text
   */
  public String getPreTag() {
    return this.preTag;
  }
  
  /**
   * Gets the tag to insert before matching text or use the provided default if there is no configured pre-tag.
   * 
   * @param def the default
   * @return the tag to use
   */
  public String getPreTag(String def) {
    return this.preTag != null ? this.preTag : def;
  }

  /**
   * @param field the field to use as the source for the property value
   * @return pre tag property or the field's value (default &lt;b&gt;) if there is none for this teaser. 
   */
  public String getPreTag(SchemaField field) {
    // Pre and post tags resolve separately, so overriding one keeps the other's default.
    return getPreTag(field.getProperty("highlight.preTag", "<b>"));
  }

  /**
   * Sets a tag to insert after matching text.
   * 
   * @param value the text to use
   */
  public void setPostTag(String value) {
    this.postTag = value;
  }

  /**
   * Gets the tag to insert after matching text.
   * 
   * @return the text
   */
  public String getPostTag() {
    return this.postTag;
  }
  
  /**
   * Gets the tag to insert after matching text or use the provided default if there is no configured post-tag.
   * 
   * @param def the default
   * @return the tag to use
   */
  public String getPostTag(String def) {
    return this.postTag != null ? this.postTag : def;
  }

  /**
   * @param field the field to use as the source for the property value
   * @return post tag property or the field's value (default &lt;/b&gt;) if there is none for this teaser. 
   */
  public String getPostTag(SchemaField field) {
    return getPostTag(field.getProperty("highlight.postTag", "</b>"));
  }

  /**
   * Sets a separator to insert between regions of text.
   * 
   * @param value the text to use, or <code>null</code> for the default.
   */
  public void setSeparator(String value) {
    this.separator = value;
  }

  /**
   * Gets the separator to insert between regions of text.
   * 
   * @return the text or null
   */
  public String getSeparator() {
    return this.separator;
  }

  /**
   * Gets the separator or the given default if there is none configured.
   * 
   * @param def the default
   * @return the separator to use
   */
  public String getSeparator(String def) {
    return this.separator != null ? this.separator : def;
  }
  
  /**
   * @param field the field to use as the source for the property value
   * @return separator property or the field's value (default "...") if there is none for this teaser. 
   */
  public String getSeparator(SchemaField field) {
    return getSeparator(field.getProperty("highlight.separator", "..."));
  }

  /**
   * A list of zero or more strings representing fields or (scoped) field:scope pairs to which the Teaser should be limited.
   * If a scope is given along with a field then the scope must also match.  If a scope element is not restricted then all scoped elements of the given field will
   * be returned.
   *
   * @return the whitelist or null for all fields
   */
  public String[] getWhitelist() {
    // Returns a copy so callers cannot change the stored list; null passes through as null.
    return this.whitelist == null ? null : this.whitelist.clone();
  }
  /**
   * @param whitelist
   *          optional whitelist for holding fields of documents to be returned for results
   * @see #getWhitelist()
   */
  public void setWhitelist(String... whitelist) {
    // The varargs array is kept as given, not copied. Calling with no arguments stores an empty
    // array, not null.
    this.whitelist = whitelist;
  }
  /**
   * @param whitelist
   *          optional whitelist for holding fields of documents to be returned for results
   * @see #getWhitelist()
   */
  public void setWhitelist(Collection<String> whitelist) {
    // Copies the collection; an empty one yields an empty array, while null clears the whitelist.
    this.whitelist = (whitelist == null) ? null : whitelist.toArray(new String[whitelist.size()]);
  }

  @Override
  public void rewrite(QueryHandler handler, boolean rewriteNested) {
    if (query != null) {
      // Nested rewriting lets the query rewrite its own parts; otherwise the handler sees only the
      // top query. The teased expression is not rewritten here.
      query = rewriteNested ? query.rewrite(handler) : handler.handleQuery(query);
    }
  }

  @Override
  public int hashCode() {
    // Settings are left out of the hash; equal teasers still hash alike, while teasers that differ
    // only in settings collide.
    return super.hashCode();
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    if (other instanceof Teaser) {
      Teaser teaser = (Teaser)other;
      
      // Every setting takes part, including the query and the whitelist, which is compared by
      // content and order; scopeMode compares by identity since it is an enum.
      return ObjectUtils.equals(this.fallbackField, teaser.fallbackField) && 
          ObjectUtils.equals(this.fragment, teaser.fragment) && 
          ObjectUtils.equals(this.mergeFragments, teaser.mergeFragments) && 
          ObjectUtils.equals(this.numFragments, teaser.numFragments) && 
          ObjectUtils.equals(this.fragmentSize, teaser.fragmentSize) && 
          ObjectUtils.equals(this.fragmentScope, teaser.fragmentScope) && 
          this.scopeMode == teaser.scopeMode &&
          ObjectUtils.equals(this.matchScope, teaser.matchScope) &&
          ObjectUtils.equals(this.maxChars, teaser.maxChars) && 
          ObjectUtils.equals(this.preTag, teaser.preTag) && 
          ObjectUtils.equals(this.postTag, teaser.postTag) && 
          ObjectUtils.equals(this.separator, teaser.separator) &&
          Arrays.equals(this.whitelist, teaser.whitelist) &&
          ObjectUtils.equals(this.tokenizer, teaser.tokenizer) &&
          ObjectUtils.equals(this.query, teaser.query);
    } else {
      return false;
    }
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName());
    buffer.append('(');
    toString(buffer, this.expression);
    
    // Only settings that are set are printed, so a fresh teaser prints as NAME(expr).
    if (this.fallbackField != null) {
      buffer.append(", fallback=");
      quote(buffer, this.fallbackField);
    }
    if (this.fragment != null) {
      buffer.append(", fragment=").append(this.fragment);
    }
    if (this.mergeFragments != null) {
      buffer.append(", mergeFragments=").append(this.mergeFragments);
    }
    if (this.numFragments != null) {
      buffer.append(", numFragments=").append(this.numFragments);
    }
    if (this.fragmentSize != null) {
      buffer.append(", fragmentSize=").append(this.fragmentSize);
    }
    if(this.fragmentScope != null) {
      buffer.append(", fragmentScope=");
      quote(buffer, this.fragmentScope);
    }
    if (this.maxChars != null) {
      buffer.append(", maxChars=").append(this.maxChars);
    }
    if (this.preTag != null) {
      buffer.append(", preTag=");
      quote(buffer, this.preTag);
    }
    if (this.postTag != null) {
      buffer.append(", postTag=");
      quote(buffer, this.postTag);
    }
    if (this.separator != null) {
      buffer.append(", separator=");
      quote(buffer, this.separator);
    }
    if (this.tokenizer != null) {
      buffer.append(", tokenizer=");
      quote(buffer, this.tokenizer);
    }
    // DEFAULT and null both mean unset and are omitted.
    if (this.scopeMode != ScopeField.ScopeMode.DEFAULT && this.scopeMode != null) {
      buffer.append(", scopeMode=").append(this.scopeMode.toString());
    }
    if(this.matchScope != null) {
      buffer.append(", matchScope=");
      quote(buffer, this.matchScope);
    }
    if(this.whitelist != null) {
      // Entries are joined with commas inside a single quoted value.
      buffer.append(", whitelist='").append(ModelStringUtils.join(this.whitelist, ",")).append("'");
    }
    if (this.query != null) {
      buffer.append(", query=").append(this.query.toString());
    }
    buffer.append(')');
  }
  
  @Override
  public Teaser clone() { /* NOSONAR we really mean to call super.clone here */
    // Narrows the return type of the inherited clone.
    return (Teaser)super.clone();
  }
}
