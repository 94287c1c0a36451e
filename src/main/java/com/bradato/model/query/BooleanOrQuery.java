package com.bradato.model.query;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A boolean query that matches when any of its clauses matches, subject to
 * the {@code minimum} parameter (the minimum number of matching clauses).
 * <p>
 * It is written in the query language as {@code OR(clause, clause, ...)},
 * followed by its parameters.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class BooleanOrQuery extends AbstractBooleanQuery {

    /**
     * Create an empty query.
     */
    public BooleanOrQuery() {
        super();
    }

    /**
     * Create a query with the specified clauses.
     *
     * @param clauses the query clauses
     */
    public BooleanOrQuery(final Query... clauses) {
        super(clauses);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void toString(final StringBuilder buffer, final boolean compact) {
        toString("OR", buffer, compact);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void prettyFormat(final StringBuilder buffer, final int indent) {
        prettyFormat("OR", buffer, indent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BooleanOrQuery clone() {
        return (BooleanOrQuery) super.clone();
    }
}
