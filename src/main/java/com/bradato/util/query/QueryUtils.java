package com.bradato.util.query;

import com.bradato.model.query.Query;
import com.bradato.model.query.QueryString;

/**
 * Static helpers for working with queries.
 */
public final class QueryUtils {

    private QueryUtils() {
    }

    /**
     * Sets the query string of a query. A {@link QueryString} is updated in
     * place; any other query is replaced by a QueryString in the same query
     * language that keeps the other parameters and the boost.
     *
     * @param query       The current query, or null.
     * @param queryString The new query string.
     * @return The updated or new query.
     */
    public static Query setQueryString(final Query query, final String queryString) {
        if (query == null) {
            return new QueryString(queryString);
        } else if (query instanceof QueryString) {
            ((QueryString) query).setQueryString(queryString);
            return query;
        } else {
            final QueryString result = new QueryString(queryString, query.getQueryLanguage());
            copyParameters(query, result, query.getQueryLanguage());
            return result;
        }
    }

    /**
     * Sets the query language of a query. A {@link QueryString} is updated
     * in place; any other query is replaced by a QueryString with the same
     * query string that keeps the other parameters and the boost.
     *
     * @param query         The current query, or null.
     * @param queryLanguage The new query language.
     * @return The updated or new query.
     */
    public static Query setQueryLanguage(final Query query, final String queryLanguage) {
        if (query == null) {
            // An empty query keeps the language, so that a later setQueryString uses it.
            return new QueryString(null, queryLanguage);
        } else if (query instanceof QueryString) {
            ((QueryString) query).setQueryLanguage(queryLanguage);
            return query;
        } else {
            final QueryString result = new QueryString(query.getQueryString(), queryLanguage);
            copyParameters(query, result, queryLanguage);
            return result;
        }
    }

    private static void copyParameters(final Query from, final QueryString to, final String queryLanguage) {
        to.setParameters(from);
        // The query text is held by the QueryString itself, not as a parameter, and the language
        // is set again since the copied parameters may carry another one.
        to.setParameter("query", null);
        to.setQueryLanguage(queryLanguage);
        to.setBoost(from.getBoost());
    }
}
