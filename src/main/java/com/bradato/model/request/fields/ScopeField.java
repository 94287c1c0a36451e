/*
 * Represents a field plus a named scope inside it, with a mode for handling markup in the source
 * text, as an expression that is never constant, has no children and reports STRING as its type.
 * Traversal returns the object itself, since there is nothing below it. The default alias
 * "field:scope" and the printed form SCOPE/RAWSCOPE/XMLSCOPE/HTMLSCOPE are both built from the
 * same two names. Comparison ignoring alias checks field name, scope and mode, while hashCode
 * mixes in only the base hash, field name and scope.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Retrieves the content of a field found within a given scope.
 */
@XmlRootElement
public class ScopeField extends FieldExpression {

  /**
   * For a field containing XML (or generally markup), the way in which the source text should be processed.
   */
  public enum ScopeMode {
    DEFAULT,
    RAW,
    TEXT,
    XML,
    HTML;
  }

  // attributes
  @XmlAttribute private String fieldName;
  @XmlAttribute private String scope;
  /**
   * Defaults to TEXT, and the four-argument constructor maps a null mode to TEXT too, but setMode
   * stores whatever it is given, null included.
   */
  @XmlAttribute private ScopeMode mode = ScopeMode.TEXT;

  /** Private constructor for deserialization only. */
  private ScopeField() {
    super();
  }
  
  public ScopeField(String field, String scope) {
    this(ScopeMode.TEXT, field, scope);
  }
  
  public ScopeField(ScopeMode mode, String field, String scope) {
    this(mode, field, scope, null);
  }
  
  public ScopeField(String field, String scope, String alias) {
    this(ScopeMode.TEXT, field, scope, alias);
  }

  public ScopeField(ScopeMode mode, String fieldName, String scope, String alias) {
    super(alias);
    this.mode = mode == null ? ScopeMode.TEXT : mode;
    this.fieldName = fieldName;
    this.scope = scope;
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }

  @Override
  public String getFieldName() {
    return fieldName;
  }
  
  public void setFieldName(String value) {
    fieldName = value;
  }
  
  public String getScope() {
    return scope;
  }
  
  public void setScope(String value) {
    scope = value;
  }
  
  public ScopeMode getMode() {
    return mode;
  }
  
  public void setMode(ScopeMode value) {
    mode = value;
  }
  
  @Override
  public FieldExpression traverseChildren(FieldExpressionHandler handler) {
    return this;
  }

  @Override
  public void toString(StringBuilder buffer) {
    // DEFAULT, TEXT and a null mode all fall through to plain SCOPE(, so mode TEXT with field body
    // and scope title prints SCOPE( then quoted body, a colon, quoted title and ).
    if (mode== ScopeMode.RAW) {
      buffer.append("RAWSCOPE(");
    } else if (mode== ScopeMode.XML) {
      buffer.append("XMLSCOPE(");
    } else if (mode== ScopeMode.HTML) {
      buffer.append("HTMLSCOPE(");
    } else {
      buffer.append("SCOPE(");
    }
    quote(buffer, fieldName);
    buffer.append(':');
    quote(buffer, scope);
    buffer.append(')');
  }

  @Override
  protected String getDefaultAlias() {
    // Field body and scope title give the alias "body:title"; because this is string
    // concatenation, a null name appears as the text "null".
    return fieldName + ":" + scope;
  }
  
  @Override
  public boolean equalsIgnoreAlias(FieldExpression other) {
    if (other instanceof ScopeField) {
      ScopeField o = (ScopeField)other;
      return ObjectUtils.equals(fieldName, o.fieldName) && ObjectUtils.equals(scope, o.scope) && mode == o.mode;
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    // Mode is left out of the hash, so expressions differing only in mode share a hash code while
    // still comparing unequal.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), fieldName), scope);
  }
}
