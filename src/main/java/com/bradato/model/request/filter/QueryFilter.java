package com.bradato.model.request.filter;

import com.bradato.model.query.Query;
import com.bradato.model.query.QueryString;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;
import com.bradato.util.query.QueryUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Specifies a filter using a Query.
 * 
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public final class QueryFilter extends Filter {
  /** The query. */
  private Query query;
  
  /**
   * Creates a filter with no query.
   */
  protected QueryFilter() {
  }
  
  /**
   * Creates a filter with the given query.
   * @param query The query.
   */
  public QueryFilter(Query query) {
    setQuery(query);
  }
  
  /**
   * Creates a filter with the given query string.
   * @param queryString The query string.
   */
  public QueryFilter(String queryString) {
    setQuery(queryString);
  }
  
  /**
   * Creates a filter with the given query string and language.
   * @param queryString The query string.
   * @param queryLanguage The query language.
   */
  public QueryFilter(String queryString, String queryLanguage) {
    setQuery(queryString, queryLanguage);
  }
  
  /**
   * Gets the query.
   * @return The query.
   */
  public Query getQuery() {
    return query;
  }
  
  /**
   * Sets the query.
   * @param query The new query.
   */
  public void setQuery(Query query) {
    if (query != null) {
      // Every stored query is tagged with filter=true. The query passed in is changed in place,
      // and results of rewrite are tagged again because they also pass through here.
      query.setParameter("filter", true);
    }
    this.query = query;
  }
  
  /**
   * Sets the query to the given query string using the "simple" language.
   * @param queryString The query string.
   */
  public void setQuery(String queryString) {
    setQuery(new QueryString(queryString, "simple"));
  }
  
  /**
   * Sets the query.
   * @param queryString The query string.
   * @param queryLanguage the query language. Defaults to simple.
   */
  public void setQuery(String queryString, String queryLanguage) {
    // A null language falls back to "simple", the same default that setQuery(String) uses.
    if (queryLanguage == null) {
      setQuery(new QueryString(queryString, "simple"));
    } else {
      setQuery(new QueryString(queryString, queryLanguage));
    }
  }
  
  public String getQueryString() {
    // With no query, the string is null while the language below still reports "simple".
    return (query == null ? null : query.getQueryString());
  }
  
  public String getQueryLanguage() {
    return (query == null ? "simple" : query.getQueryLanguage());
  }
  
  /**
   * This null-safe method will update the query string of the current query to the specified queryString. If the query
   * is carrying other parameters, these other parameters will be retained in the new query.
   * 
   * @param queryString The query string.
   * @deprecated Use setQuery instead
   */
  @Deprecated
  public void setQueryString(String queryString) {
    // This bypasses setQuery, so filter=true remains only if QueryUtils carries it over from the
    // old query.
    query = QueryUtils.setQueryString(query, queryString);
  }
  
  /**
   * This null-safe method will update the query language of the current query to the specified queryLanguage. If the
   * query is carrying other parameters, these other parameters will be retained in the new query.
   * 
   * @param queryLanguage The query language.
   * @deprecated Use setQuery instead
   */
  @Deprecated
  public void setQueryLanguage(String queryLanguage) {
    query = QueryUtils.setQueryLanguage(query, queryLanguage);
  }

  @Override
  public void rewrite(QueryHandler handler, boolean recursive) {
    if (query != null) {
      // When recursive, the whole query tree is rewritten; otherwise the handler sees only the
      // top-level query. Either result goes back through setQuery to be tagged again.
      Query rewrite = (recursive ? query.rewrite(handler) : handler.handleQuery(query));
      setQuery(rewrite);
    }
  }

  @Override
  public boolean equals(Object other) {
    // Equality and hashCode depend only on the query.
    if (other instanceof QueryFilter) {
      return ObjectUtils.equals(query, ((QueryFilter) other).query);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(query);
  }

  @Override
  public QueryFilter clone() {
    QueryFilter f = (QueryFilter) super.clone();
    if (query != null) {
      // Deep-copies the query so that rewriting or tagging the clone leaves the original alone.
      f.query = query.clone();
    }
    return f;
  }

  @Override
  public String toString() {
    // With no query the filter prints as "false()".
    return query == null ? "false()" : query.toString();
  }

}
