package com.bradato.model.query;

import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A query evaluated by a named server-side plugin. Everything the plugin
 * needs besides its name comes from the query parameters.
 * <p>
 * It is written in the query language as {@code PLUGIN("name", param=value, ...)}.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class QueryPlugin extends Query {

    /**
     * The name of the plugin that evaluates this query.
     */
    private String name;

    /** Constructor for JAXB. */
    public QueryPlugin() {
    }

    /**
     * Constructor.
     *
     * @param name The name of the plugin that evaluates this query.
     */
    public QueryPlugin(final String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void toString(final StringBuilder buffer, final boolean compact) {
        buffer.append("PLUGIN(");
        if (name == null) {
            // A missing name is printed as an empty quoted string.
            buffer.append("\"\"");
        } else {
            ModelStringUtils.quote(buffer, name);
        }
        appendParameters(buffer, compact);
        buffer.append(')');
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean equals(final Object other, final Map<String, Object> defaults, final Set<String> ignore) {
        return (other instanceof QueryPlugin) &&
               super.equals(other, defaults, ignore) &&
               ObjectUtils.equals(name, ((QueryPlugin) other).name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public QueryPlugin clone() {
        return (QueryPlugin) super.clone();
    }
}
