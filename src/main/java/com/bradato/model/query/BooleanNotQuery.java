package com.bradato.model.query;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A boolean query that matches its first clause minus all of the other
 * clauses.
 * <p>
 * It is written in the query language as {@code NOT(clause, clause, ...)},
 * followed by its parameters.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class BooleanNotQuery extends AbstractBooleanQuery {

    /**
     * Create an empty query.
     */
    public BooleanNotQuery() {
        super();
    }

    /**
     * Create a query with the specified clauses.
     *
     * @param clauses the query clauses
     */
    public BooleanNotQuery(final Query... clauses) {
        super(clauses);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void toString(final StringBuilder buffer, final boolean compact) {
        toString("NOT", buffer, compact);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void prettyFormat(final StringBuilder buffer, final int indent) {
        prettyFormat("NOT", buffer, indent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BooleanNotQuery clone() {
        return (BooleanNotQuery) super.clone();
    }
}
