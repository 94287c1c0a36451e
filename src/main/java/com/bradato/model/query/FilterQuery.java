package com.bradato.model.query;

import com.bradato.model.request.filter.Filter;
import com.bradato.model.request.filter.QueryFilter;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A query that restricts the results of another query by applying a filter expression to the results.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class FilterQuery extends AbstractFilterQuery {
    /**
     * A filter to apply to the specified query. May be <code>null</code>.
     */
    private Filter filter;
    
    /**
     * Creates a new empty filter query instance.
     */
    public FilterQuery() {
        super();
    }
    
    /**
     * Creates a new filter query.
     * 
     * @param query The underlying query. May be <code>null</code> to remove all documents.
     * @param filter The intersection expression to apply to the query.
     */
    public FilterQuery(Query query, Query filter) {
        this(query, new QueryFilter(filter));
    }
    
    /**
     * Creates a new filter query.
     * 
     * @param query The underlying query. May be <code>null</code> to remove all documents.
     * @param filter The filter to apply to the query. May be <code>null</code>.
     */
    public FilterQuery(Query query, Filter filter) {
        super(query);
        this.filter = filter;
    }
    
    @Override
    protected boolean isAllowNull() {
        return true;
    }
    
    public Filter getFilter() {
        return filter;
    }
    
    public void setFilter(Filter filter) {
        this.filter = filter;
    }
    
    @Override
    public Query rewrite(QueryHandler handler) {
        // The handler may swap this node for another; children are rewritten only when it hands
        // back this same instance, and a replacement is returned without descending into it.
        Query result = handler.handleQuery(this);
        if (result == this) {
            if (query != null) {
                query = query.rewrite(handler);
            }
            if (filter != null) {
                // The filter object is kept and its rewrite result is not assigned, so any change
                // must happen inside it. This passes true, where rewriteChildren passes false.
                filter.rewrite(handler, true);
            }
        }
        return result;
    }
    
    @Override
    public void rewriteChildren(QueryHandler handler) {
        if (query != null) {
            // Only the immediate child goes to the handler here; unlike rewrite, this does not
            // call query.rewrite, so grandchildren are not visited.
            query = handler.handleQuery(query);
        }
        if (filter != null) {
            filter.rewrite(handler, false);
        }
    }
    
    @Override
    public Query optimize() {
        // With no filter nothing restricts the query, so the bare query replaces this node. That
        // may be null when the query is null too.
        if (filter == null) {
            return query;
        }
        // A null query means no documents, so the whole node reduces to null whatever the filter
        // is.
        if (query == null) {
            return null;
        }
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void prettyFormat(StringBuilder buffer, int indent) {
        // A null query prints as FALSE() with no FILTER wrapper, and its parameters are not
        // printed.
        if (query == null) {
            ModelStringUtils.repeat(buffer, "  ", indent).append("FALSE()");
        } else {
            if (filter == null) {
                query.prettyFormat(buffer, indent);
            } else {
                ModelStringUtils.repeat(buffer, "  ", indent).append("FILTER(\n");
                query.prettyFormat(buffer, indent + 1);
                ModelStringUtils.repeat(buffer, "  ", indent + 1);
                filter.toQueryString(buffer);
                buffer.append("\n");
                prettyFormatParameters(buffer, indent + 1);
                ModelStringUtils.repeat(buffer, "  ", indent).append(")\n");
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void toString(StringBuilder buffer, boolean compact) {
        buffer.append("FILTER(");
        if (query == null) {
            buffer.append("FALSE()"); // Convert null query into FILTER(FALSE(), ...)
        } else {
            query.toString(buffer, compact);
        }
        buffer.append(',');
        if (filter != null) {
            filter.toQueryString(buffer);
        } else {
            buffer.append("FALSE()"); // Convert null filter expression into FILTER(arg, FALSE())
        }
        appendParameters(buffer, compact);
        buffer.append(')');
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean equals(Object other, Map<String, Object> defaults, Set<String> ignore) {
        if (other instanceof FilterQuery) {
            FilterQuery o = (FilterQuery) other;
            // Only the filter is compared here; the query and parameters are left to the
            // superclass.
            return ObjectUtils.equals(filter, o.filter) && super.equals(other, defaults, ignore);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same extra field that equals compares, so equal queries hash equally.
        return ObjectUtils.hashCode(super.hashCode(), filter);
    }
    
    @Override
    public FilterQuery clone() {
        FilterQuery e = (FilterQuery) super.clone();
        // The filter is cloned, not shared, so editing the copy's filter leaves this one
        // untouched.
        e.filter = filter == null ? null : filter.clone();
        return e;
    }
}
