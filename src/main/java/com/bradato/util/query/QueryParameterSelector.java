/*
 * Filters query nodes on one parameter: a node passes through unchanged when that parameter's
 * string form equals the configured value, and otherwise null is returned.
 */
package com.bradato.util.query;

import com.bradato.model.query.Query;

public final class QueryParameterSelector implements QueryHandler {
    private final String parameter;
    private final String value;
    public QueryParameterSelector(String parameter, String value){
        this.parameter = parameter;
        this.value = value;
    }

    @Override
    public Query handleQuery(Query node){
        Object actual = node.getParameter(this.parameter);
        // A missing parameter never matches. Comparison uses toString, so an Integer parameter 5
        // matches value "5".
        return (actual != null && actual.toString().equals(this.value)) ? node : null;
    }
}
