/*
 * A leaf expression with no children that is never constant. It names a field, an optional scope
 * and a term type (SEARCH by default, or FACET), and its value is of type STRING. traverseChildren
 * hands back the same instance. toString and the default alias render the field and scope, while
 * equality also compares the term type.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a MATCHING_TERMS operation. This gives back the terms for a given field matching a query,
 * optionally within a scope.
 */
@XmlRootElement
public class MatchingTerms extends FieldExpression {
  
  /**
   * Gives the nested enum its own XML schema type name.
   */
  @XmlType(name="matchingTermsType")
  public enum TermType {
    SEARCH, FACET
  }
  
  @XmlAttribute
  private String fieldName = null;
  @XmlAttribute
  private String scope = null;
  @XmlAttribute
  private TermType termType = TermType.SEARCH;

  /**
   * For JAXB only; it leaves fieldName and scope null and the type SEARCH.
   */
  private MatchingTerms() {
    super();
  }

  public MatchingTerms(String field) {
    super();
    fieldName = field;
  }

  public MatchingTerms(String field, String alias) {
    super(alias);
    fieldName = field;
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public String getFieldName() {
    return fieldName;
  }

  /**
   * @param value field name to return terms for; may be null
   */
  public void setFieldName(String value) {
    fieldName = value;
  }

  public TermType getTermType() {
    return termType;
  }

  /**
   * @param value type of terms to get matching terms for
   */
  public void setTermType(TermType value) {
    termType = value;
  }

  /**
   * @return the scope, or null if unscoped
   */
  public String getScope() {
    return scope;
  }

  /**
   * @param value field or term to scope to
   */
  public void setScope(String value) {
    scope = value;
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.STRING;
  }

  @Override
  public FieldExpression traverseChildren(FieldExpressionHandler handler) {
    return this;
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName());
    buffer.append('(');
    // With no field name, nothing goes inside the parentheses, so any scope or non-default type is
    // dropped from the text.
    if (fieldName != null) {
      quote(buffer, fieldName);
      if (scope != null) {
        buffer.append(':');
        quote(buffer, scope);
      }
      // SEARCH is omitted as the default, and only FACET adds a type= entry.
      if (termType != TermType.SEARCH) {
        buffer.append(", ").append("type=").append(termType);
      }
    }
    buffer.append(')');
  }

  @Override
  protected String getDefaultAlias() {
    // Plain concatenation, unquoted: field title with scope en gives name(title:en), and a null
    // field prints as null. The term type is not included, so SEARCH and FACET variants share a
    // default alias.
    if (scope != null) {
      return getName() + '(' + fieldName + ':' + scope + ')';
    }
    return getName() + '(' + fieldName + ')';
  }

  @Override
  public boolean equalsIgnoreAlias(FieldExpression other) {
    if (other instanceof MatchingTerms) {
      MatchingTerms o = (MatchingTerms)other;
      // The term type, field and scope must all match; the alias is not considered.
      return termType == o.termType && ObjectUtils.equals(fieldName, o.fieldName) && ObjectUtils.equals(scope, o.scope);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // termType is left out, so SEARCH and FACET instances of the same field and scope hash alike
    // while comparing unequal.
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, fieldName);
    hash = ObjectUtils.hashCode(hash, scope);
    return hash;
  }
}
