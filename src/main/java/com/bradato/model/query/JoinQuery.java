package com.bradato.model.query;

import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A query that performs a nested query and joins returned values
 * into the current query using a document field.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class JoinQuery extends AbstractFilterQuery {

    /**
     * The join clauses.
     */
    private List<JoinClause> clauses;

    /**
     * Default constructor.
     */
    public JoinQuery() {
        // The list starts with room for one clause, since most joins carry a single clause.
        this.clauses = new ArrayList<JoinClause>(1);
    }

    /**
     * Constructor.
     *
     * @param query The nested query to run.
     */
    public JoinQuery(final Query query) {
        super(query);
        this.clauses = new ArrayList<JoinClause>(1);
    }

    /**
     * Constructor.
     *
     * @param query   The nested query to run.
     * @param clauses A set of clauses.
     */
    public JoinQuery(final Query query, final ArrayList<JoinClause> clauses) {
        super(query);
        // The given list is kept, not copied, so later changes the caller makes to it show up in
        // this query. A null list becomes an empty one, so the clause loops never see null.
        this.clauses = clauses == null ? new ArrayList<JoinClause>(1) : clauses;
    }

    /**
     * Set one of the parameters that control how this join query
     * behaves.
     *
     * @param name  The name of the parameter.
     * @param value The value to set.
     */
    @Override
    public void setParameter(final String name, final Object value) {
        // "on" and "local" belong to each JoinClause, so they are rejected here instead of being
        // stored on the join as a whole.
        if ("on".equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("'on' parameter must be specified per clause");
        } else if ("score.explain".equalsIgnoreCase(name)) {
            setBooleanParameter("score.explain", value);
        } else if ("minimum".equalsIgnoreCase(name)) {
            // "minimum" must be unsigned; its compare default is 0 in Query's defaults.
            setUnsignedParameter("minimum", value);
        } else if ("local".equalsIgnoreCase(name)) {
            throw new IllegalArgumentException("'local' parameter must be specified per clause");
        } else {
            super.setParameter(name, value);
        }
    }

    /**
     * Add a JoinClause to the list of clauses.
     *
     * @param clause A JoinClause to add.
     */
    public void add(final JoinClause clause) {
        if (clause == null) {
            throw new IllegalArgumentException("Cannot add null JoinClause");
        }
        this.clauses.add(clause);
    }

    /**
     * Add an inner join clause.
     *
     * @param query The nested query to run.
     */
    public void addInnerJoin(final Query query) {
        this.clauses.add(new JoinClause(query, JoinMode.INNER));
    }

    /**
     * Add an inner join clause.
     *
     * @param query      The nested query.
     * @param primaryKey The primary key field.
     * @param foreignKey The foreign key field.
     */
    public void addInnerJoin(final Query query, final String primaryKey, final String foreignKey) {
        this.clauses.add(new JoinClause(query, JoinMode.INNER, primaryKey, foreignKey));
    }

    /**
     * Add an outer join clause.
     *
     * @param query The nested query to run.
     */
    public void addOuterJoin(final Query query) {
        this.clauses.add(new JoinClause(query, JoinMode.OUTER));
    }

    /**
     * Add an outer join clause.
     *
     * @param query      The nested query.
     * @param primaryKey The primary key field.
     * @param foreignKey The foreign key field.
     */
    public void addOuterJoin(final Query query, final String primaryKey, final String foreignKey) {
        this.clauses.add(new JoinClause(query, JoinMode.OUTER, primaryKey, foreignKey));
    }

    /**
     * Returns the list of join clauses.
     *
     * @return A list of join clauses.
     */
    public List<JoinClause> getClauses() {
        return clauses;
    }

    /**
     * Returns the JoinClause at the given index.
     *
     * @param index The index to return.
     * @return The join clause at the given index
     */
    public JoinClause getClause(final int index) {
        return clauses.get(index);
    }

    /**
     * Returns the number of join clauses.
     *
     * @return The number of clauses.
     */
    public int clauses() {
        return clauses.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Query rewrite(final QueryHandler handler) {
        final Query result = super.rewrite(handler);
        // Clauses are visited only when the handler keeps this node as is. A replacement or null
        // result is returned with the clauses untouched.
        if (result == this) { // the handler wasn't interested in this node; keep recursing
            final Iterator<JoinClause> iter = clauses.iterator();
            while (iter.hasNext()) {
                final JoinClause clause = iter.next();
                if (clause != null && clause.getQuery() != null) {
                    final Query rewrite = clause.getQuery().rewrite(handler);
                    if (rewrite == null) {
                        // Removing through the iterator lets clauses be dropped during the walk
                        // without a ConcurrentModificationException. A clause whose query rewrites
                        // to null is dropped rather than kept empty.
                        iter.remove();
                    } else {
                        clause.setQuery(rewrite);
                    }
                } else {
                    // Null clauses and clauses with no query are also dropped, so after a rewrite
                    // every remaining clause has a query.
                    iter.remove();
                }
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rewriteChildren(final QueryHandler handler) {
        super.rewriteChildren(handler);
        final Iterator<JoinClause> iter = clauses.iterator();
        while (iter.hasNext()) {
            final JoinClause clause = iter.next();
            if (clause != null && clause.getQuery() != null) {
                // Each clause query goes straight to the handler rather than through its own
                // rewrite, so only direct children are replaced in place. The same removal rules
                // as in rewrite apply.
                final Query rewrite = handler.handleQuery(clause.getQuery());
                if (rewrite == null) {
                    iter.remove();
                } else {
                    clause.setQuery(rewrite);
                }
            } else {
                iter.remove();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Query getFirstNode(final QueryHandler selector) {
        // check ourselves first
        Query result = super.getFirstNode(selector);
        if (result == null) {
            // not a match, so recursively check our clause's nested queries
            for (JoinClause clause : this.clauses) {
                final Query q = clause.getQuery();
                if (q != null) {
                    result = q.getFirstNode(selector);
                    if (result != null) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void getNodes(final List<Query> nodes, final QueryHandler selector) {
        super.getNodes(nodes, selector);
        for (JoinClause clause : this.clauses) {
            final Query q = clause.getQuery();
            if (q != null) {
                q.getNodes(nodes, selector);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Query optimize() {
        if (this.query == null) {
            return null;
        } else if (this.clauses.size() == 0) {
            return query;
        } else {
            return this;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), this.clauses);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean equals(final Object other, final Map<String, Object> defaults, final Set<String> ignore) {
        if (other instanceof JoinQuery) {
            final JoinQuery o = (JoinQuery) other;
            // Clauses are compared pairwise by position, so the same clauses in a different order
            // make the joins unequal. The size check avoids indexing past the shorter list.
            if (this.clauses.size() == o.clauses.size()) {
                for (int i = 0; i < this.clauses.size(); i++) {
                    if (!getClause(i).equals(o.getClause(i), defaults, ignore)) {
                        return false;
                    }
                }
                // Parent attributes and parameters are checked only after every clause matches.
                return super.equals(other, defaults, ignore);
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void toString(final StringBuilder buffer, final boolean compact) {
        buffer.append("JOIN(");
        this.query.toString(buffer, compact);
        // This yields "JOIN(" followed by the nested query, then ", " before each non-null clause,
        // then the parameters and ")". With one clause that is JOIN(q, c).
        for (JoinClause clause : this.clauses) {
            if (clause != null) {
                buffer.append(',').append(' ');
                clause.toString(buffer, compact);
            }
        }
        appendParameters(buffer, compact);
        buffer.append(')');
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void prettyFormat(final StringBuilder buffer, final int indent) {
        ModelStringUtils.repeat(buffer, "  ", indent).append("JOIN(\n");
        this.query.prettyFormat(buffer, indent + 1);
        for (JoinClause clause : this.clauses) {
            clause.prettyFormat(buffer, indent + 1);
        } prettyFormatParameters(buffer, indent + 1);
        ModelStringUtils.repeat(buffer, "  ", indent).append(")\n");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JoinQuery clone() {
        final JoinQuery clone = (JoinQuery) super.clone();
        if (this.clauses != null) {
            // Each clause is cloned into a new list, so edits to the clone's clauses never reach
            // this query.
            clone.clauses = new ArrayList<JoinClause>();
            for (JoinClause clause : this.clauses) {
                clone.clauses.add(clause.clone());
            }
        }
        return clone;
    }

}
