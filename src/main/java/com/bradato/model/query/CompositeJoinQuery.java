package com.bradato.model.query;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A query that combines the joined result sets of its clauses, which are
 * typically {@link JoinQuery} clauses.
 * <p>
 * It is written in the query language as {@code COMPOSITEJOIN(clause, clause, ...)},
 * followed by its parameters.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class CompositeJoinQuery extends AbstractBooleanQuery {

    /**
     * Create an empty query.
     */
    public CompositeJoinQuery() {
        super();
    }

    /**
     * Create a query with the specified clauses.
     *
     * @param clauses the query clauses
     */
    public CompositeJoinQuery(final Query... clauses) {
        super(clauses);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void toString(final StringBuilder buffer, final boolean compact) {
        toString("COMPOSITEJOIN", buffer, compact);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void prettyFormat(final StringBuilder buffer, final int indent) {
        prettyFormat("COMPOSITEJOIN", buffer, indent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CompositeJoinQuery clone() {
        return (CompositeJoinQuery) super.clone();
    }
}
