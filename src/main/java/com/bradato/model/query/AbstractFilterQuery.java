/*
 * Wraps a single child query and passes traversal, rewriting, equality and cloning through to it.
 * A null child is rejected unless the subclass overrides isAllowNull to return true. The node is
 * always visited before its child. When the child becomes null, optimize removes the whole node.
 */
package com.bradato.model.query;

import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for queries that act as filter queries.
 */
abstract class AbstractFilterQuery extends Query {

  //
  // Fields
  //

  protected Query query;

  //
  // Constructors
  //

  /**
   * Constructor used for deserialization.
   */
  protected AbstractFilterQuery() {
  }

  /**
   * Routes through setQuery, so the null check applies during construction as well.
   */
  public AbstractFilterQuery(Query query) {
    setQuery(query);
  }

  /**
   * A non-null term is stored as a PhraseQuery.
   */
  public AbstractFilterQuery(String term) {
    setQuery(term);
  }

  //
  // Methods
  //

  // Subclasses may override this to accept a null wrapped query
  protected boolean isAllowNull() {
    return false;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query value) {
    if (value == null) {
      if (!isAllowNull()) {
        throw new IllegalArgumentException("Query cannot be null");
      } else {
        this.query = null;
      }
    } else {
      this.query = value;
    }
  }

  public void setQuery(String term) {
    if (term == null) {
      if (!isAllowNull()) {
        throw new IllegalArgumentException("Query term cannot be null");
      } else {
        this.query = null;
      }
    } else {
      this.query = new PhraseQuery(term);
    }
  }

  @Override
  public Query optimize() {
    // A filter with nothing to filter collapses to null, so the parent can drop it.
    return query == null ? null : this;
  }

  @Override
  public Query getFirstNode(QueryHandler selector) {
    Query result = selector.handleQuery(this);
    if (result != null) {
      return result;
    }
    return query != null ? query.getFirstNode(selector) : null;
  }

  @Override
  public Query rewrite(QueryHandler handler) {
    Query result = handler.handleQuery(this);
    // The child is only rewritten when the handler keeps this node; a replacement node is returned
    // untouched. The result is assigned directly rather than through setQuery, so a null result is
    // stored whatever isAllowNull says, and optimize then reduces this node to null.
    if (result == this && query != null) {
      query = query.rewrite(handler);
    }
    return result;
  }

  @Override
  public void rewriteChildren(QueryHandler handler) {
    if (query != null) {
      // The child goes through the handler only once, with no recursion into its own children.
      query = handler.handleQuery(query);
    }
  }
  
  @Override
  protected void getNodes(List<Query> nodes, QueryHandler selector) {
    Query result = selector.handleQuery(this);
    if (result != null) {
      nodes.add(result);
    }
    if (query != null) {
      query.getNodes(nodes, selector);
    }
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), query);
  }

  @Override
  protected boolean equals(Object other, Map<String,Object> defaults, Set<String> ignore) {
    if (other instanceof AbstractFilterQuery) {
      AbstractFilterQuery o = (AbstractFilterQuery)other;
      // Compares the children first, then the parameters held by the superclass.
      return equals(query, o.query, defaults, ignore) && super.equals(other, defaults, ignore);
    }
    return false;
  }

  @Override
  public AbstractFilterQuery clone() {
    AbstractFilterQuery clone = (AbstractFilterQuery)super.clone();
    // Deep-copies the child so that edits to the clone leave this query untouched.
    clone.query = query != null ? query.clone() : null;
    return clone;
  }
}
