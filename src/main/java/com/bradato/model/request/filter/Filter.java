package com.bradato.model.request.filter;

import com.bradato.model.request.geometry.ShapeFilter;
import com.bradato.util.query.QueryHandler;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Abstract class that all other filters derive from.
 */
@XmlSeeAlso({GeoDistanceFilter.class, GeoPolygonFilter.class, QueryFilter.class, VolatileFilter.class, ShapeFilter.class, FieldExpressionFilter.class})
public abstract class Filter implements Cloneable, Serializable
{
    // Kept fixed so that serialized forms of subclasses stay compatible.
    private static final long serialVersionUID = -9063410797770154961L;
    
	/**
	 * Lets the filter rewrite its query string(s) with the given {@code QueryHandler}.
	 * Does nothing by default.
	 * 
	 * @param handler The {@code QueryHandler} to use when rewriting the query string(s).
	 * @param recursive Indicates if the rewrite is recursive.
	 */
	public void rewrite(QueryHandler handler, boolean recursive) {
		// nothing by default
	}
	
	
	/**
     * Returns a copy of this object.
     *
     * @return a copy of this filter
     */
    public Filter clone() {
        try {
            // Filter implements Cloneable, so this exception cannot occur here; it is wrapped
            // unchecked so that overrides need no throws clause. The copy is shallow, and
            // subclasses with mutable fields must copy them themselves.
            return (Filter)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns a String representation of this object that can be included
     * as part of a request, for example using the FILTER syntax.
     * 
     * @return a String that represents this Filter in the query parameter FILTER syntax
     */
    public final String toQueryString() {
        final StringBuilder buffer = new StringBuilder();
        toQueryString(buffer);
        return buffer.toString();
    }
    
    /**
     * Appends to the given buffer a String representation of this 
     * filter that can be included as part of a request,
     * for example using the FILTER syntax.
     * 
     * @param buffer the StringBuilder onto which to append the resulting string
     */
    public void toQueryString(StringBuilder buffer) {
        // A subclass must override either this or toString(); if toString() calls toQueryString()
        // without this being overridden, the two recurse endlessly.
        buffer.append(toString());
    }
    
    // Unknown names and values are ignored unless a subclass handles them.
    public void setParameter(String name, Object value) {
        // do nothing by default
    }
}
