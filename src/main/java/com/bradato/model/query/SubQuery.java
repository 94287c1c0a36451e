package com.bradato.model.query;

import com.bradato.util.ModelStringUtils;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holder for an inner query, used to isolate CUSTOM_METHOD filters
 * and other methods of influencing and rewriting query results.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class SubQuery extends AbstractFilterQuery {

    /** Constructor for JAXB. */
    public SubQuery() {
    }

    public SubQuery(Query query) {
        // The inner query is held by the superclass in the inherited query field that toString()
        // and prettyFormat() read.
        super(query);
    }


    /**
     * Set a named parameter.
     *
     * @param key the parameter name.
     * @param value the parameter value.
     */
    @Override
    public void setParameter(String key, Object value) {
        // Any letter case of "alias" is stored under the lowercase key, so getAlias() finds it
        // whatever case the caller used.
        if ("alias".equalsIgnoreCase(key)) {
            setStringParameter("alias", value);
        } else {
            super.setParameter(key, value);
        }
    }


    /**
     * Sets the string representation of this subquery.
     *
     * @param value the string representation of the query.
     */
    public void setQueryString(String value) {
        // The text is kept as the "query" parameter, not as a field, so it is printed with the
        // other parameters.
        setStringParameter("query", value);
    }


    /**
     * Gets the alias of this subquery, which is used by CUSTOM_METHOD filters
     * to find and rewrite this query to include inner filters and rewrites.
     *
     * @return null if no alias or the name of the subquery if one is defined.
     */
    public String getAlias() {
        // The typed null selects the String overload and is returned when no alias was set.
        return getParameter("alias", (String)null);
    }

    /**
     * Sets the alias of this subquery, which is used by CUSTOM_METHOD filters
     * to find and rewrite this query to include inner filters and rewrites.
     *
     * @param alias the alias of this subquery, if any.
     */
    public void setAlias(String alias) {
        setStringParameter("alias", alias);
    }


    @Override
    protected void toString(StringBuilder buffer, boolean compact) {
        buffer.append("SUBQUERY(");
        if (query == null) {
            // A missing inner query is printed as FALSE(), the same as a query that matches
            // nothing.
            buffer.append("FALSE()");
        } else {
            query.toString(buffer, compact);
        }
        appendParameters(buffer, compact);
        buffer.append(')');
    }

    @Override
    protected void prettyFormat(StringBuilder buffer, int indent) {
        if (query == null) {
            // With no inner query the pretty form is just FALSE(), with no SUBQUERY wrapper and no
            // parameters.
            ModelStringUtils.repeat(buffer, "  ", indent).append("FALSE()");
        } else {
            ModelStringUtils.repeat(buffer, "  ", indent).append("SUBQUERY(\n");
            query.prettyFormat(buffer, indent + 1);
            // Parameters are indented one level deeper, alongside the inner query.
            prettyFormatParameters(buffer, indent + 1);
            ModelStringUtils.repeat(buffer, "  ", indent).append(")\n");
        }
    }

    @Override
    public int hashCode() {
        // This adds no state beyond the superclass, so the inherited hash agrees with equals().
        return super.hashCode();
    }

    @Override
    protected boolean equals(Object other, Map<String,Object> defaults, Set<String> ignore) {
        // The type check keeps a SubQuery from equalling another AbstractFilterQuery with the same
        // inner query.
        return (other instanceof SubQuery) && super.equals(other, defaults, ignore);
    }

    @Override
    public SubQuery clone() {
        return (SubQuery) super.clone();
    }

}
