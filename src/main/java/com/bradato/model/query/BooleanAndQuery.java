package com.bradato.model.query;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A boolean query that matches when every one of its clauses matches.
 * <p>
 * It is written in the query language as {@code AND(clause, clause, ...)},
 * followed by its parameters.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class BooleanAndQuery extends AbstractBooleanQuery {

    /**
     * Create an empty query.
     */
    public BooleanAndQuery() {
        super();
    }

    /**
     * Create a query with the specified clauses.
     *
     * @param clauses the query clauses
     */
    public BooleanAndQuery(final Query... clauses) {
        super(clauses);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void toString(final StringBuilder buffer, final boolean compact) {
        toString("AND", buffer, compact);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void prettyFormat(final StringBuilder buffer, final int indent) {
        prettyFormat("AND", buffer, indent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BooleanAndQuery clone() {
        return (BooleanAndQuery) super.clone();
    }
}
