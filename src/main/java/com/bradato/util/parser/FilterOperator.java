package com.bradato.util.parser;

import com.bradato.model.request.filter.Filter;

import java.text.ParseException;

/**
 * An operator for creating filters.
 */
public abstract class FilterOperator<T extends Filter> extends Operator<T> {
    
    /**
     * Subclasses override.
     */
    public abstract T parse(QueryParsers qp, TokenReader stream) throws ParseException;

    /**
     * Set a boolean param.
     */
    @Override
    public void addAttribute(QueryParsers qp, T t, String name) {
        // A bare attribute name, with no value, is stored as the parameter value true.
        t.setParameter(name, true);
    }

    /**
     * Add a 'param1:value'.
     */
    @Override
    public void addParameter(QueryParsers qp, T t, String name, TokenReader stream) throws ParseException {
        // The value is parsed from the stream by qp.parseObject, so its type depends on the next
        // tokens.
        t.setParameter(name, qp.parseObject(stream));
    }
}
