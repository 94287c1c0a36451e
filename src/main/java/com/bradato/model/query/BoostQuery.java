package com.bradato.model.query;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A query that matches its first clause; the other clauses do not restrict
 * the result and only add to the score of the documents they match.
 * <p>
 * It is written in the query language as {@code BOOST(clause, clause, ...)},
 * followed by its parameters.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class BoostQuery extends AbstractBooleanQuery {

    /**
     * Create an empty query.
     */
    public BoostQuery() {
        super();
    }

    /**
     * Create a query with the specified clauses.
     *
     * @param clauses the query clauses
     */
    public BoostQuery(final Query... clauses) {
        super(clauses);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void toString(final StringBuilder buffer, final boolean compact) {
        toString("BOOST", buffer, compact);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void prettyFormat(final StringBuilder buffer, final int indent) {
        prettyFormat("BOOST", buffer, indent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BoostQuery clone() {
        return (BoostQuery) super.clone();
    }
}
