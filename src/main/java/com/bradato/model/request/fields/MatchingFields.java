package com.bradato.model.request.fields;

import com.bradato.model.query.Query;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a MATCHING_FIELDS expression. This returns the names of the fields
 * matching a passed-in Query.
 */
@XmlRootElement
public class MatchingFields extends FieldExpression {
  /**
   * toString leaves minimumBoost out while it equals this value.
   */
  private static final int DEFAULT_MINIMUM_BOOST = -1;

  @XmlAttribute
  private int minimumBoost = DEFAULT_MINIMUM_BOOST;
  private Query query = null;

  public MatchingFields() {
    super();
  }

  /**
   * @param alias alias to use
   */
  public MatchingFields(String alias) {
    super(alias);
  }

  /**
   * The query is not a field expression child, so this is a leaf for traversal and is reached only
   * through rewrite.
   */
  @Override
  public boolean hasChildren() {
    return false;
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
   * @return query to search for matching terms; can be null
   */
  public Query getQuery() {
    return query;
  }

  /**
   * @param value query to search for matching terms; can be null
   */
  public void setQuery(Query value) {
    query = value;
  }

  /**
   * @return the minimum boost factor that is required for a term to match in order to be returned
   */
  public int getMinimumBoost() {
    return minimumBoost;
  }

  /**
   * @param value the minimum boost factor that is required for a term to match in order to be returned
   */
  public void setMinimumBoost(int value) {
    minimumBoost = value;
  }

  @Override
  public FieldExpression traverseChildren(FieldExpressionHandler handler) {
    return this;
  }

  /**
   * When recursive, the whole query tree is rewritten through query.rewrite. Otherwise the handler
   * sees only the top-level query. A null query is left as it is.
   */
  @Override
  public void rewrite(QueryHandler handler, boolean recursive) {
    if (query != null) {
      query = recursive ? query.rewrite(handler) : handler.handleQuery(query);
    }
  }

  /**
   * Gives NAME() when nothing is set, NAME(minimumBoost=5) with only a boost, and NAME(query=...,
   * minimumBoost=5) when both are set.
   */
  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName());
    buffer.append('(');
    if (query != null) {
      buffer.append("query=").append(query.toString());
      if (minimumBoost != DEFAULT_MINIMUM_BOOST) {
        buffer.append(", minimumBoost=").append(minimumBoost);
      }
    } else {
      if (minimumBoost != DEFAULT_MINIMUM_BOOST) {
        buffer.append("minimumBoost=").append(minimumBoost);
      }
    }
    buffer.append(')');
  }

  /**
   * Unlike toString, this always includes both values and prints a missing query as null, e.g.
   * NAME(null,-1).
   */
  @Override
  protected String getDefaultAlias() {
    return getName() + '(' + query + ',' + minimumBoost + ')';
  }

  /**
   * The alias is ignored. Two null queries compare equal.
   */
  @Override
  public boolean equalsIgnoreAlias(FieldExpression other) {
    if (other instanceof MatchingFields) {
      MatchingFields o = (MatchingFields)other;
      return ObjectUtils.equals(query, o.query) && minimumBoost == o.minimumBoost;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, query);
    hash = ObjectUtils.hashCode(hash, minimumBoost);
    return hash;
  }
}
