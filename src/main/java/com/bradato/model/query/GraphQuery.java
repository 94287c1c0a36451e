package com.bradato.model.query;

import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A query that optimizes the expansion of an existing set of documents across a graph of relationships. A graph is
 * represented by the concept of a <i>link</i> which represents a relationship from one document to another, and
 * a <i>reverse link</i> which represents a relationship from a document to another document that links to it. Links and
 * reverse links are represented by a pair of fields: one that holds the <i>key</i> and the other that holds the
 * <i>foreign key</i>. These fields may have different names or the same name.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class GraphQuery extends AbstractFilterQuery {
    /**
     * The name of the link field.
     */
    private String linkField = null;
    
    /**
     * The name of the id field.
     */
    private String idField = null;

    /**
     * Creates a new instance with the specified query, using the specified field names for the linking.
     * 
     * @param query The query whose results will be used to compute the graph.
     * @param linkField The name of the document field using the link.  <code>null</code> will disable the processing.
     * @param idField The name of the document field using the id.  <code>null</code> will disable the processing.
     */
    public GraphQuery(Query query, String linkField, String idField) {
        super(query);
        setLinkField(linkField);
        setIdField(idField);
    }
    
    /**
     * Creates a new instance with no query and no links.
     */
    public GraphQuery() {
        super();
    }

    /**
     * Returns the requested depth of the graph, which is the maximum number of link levels to follow. A depth of zero
     * (0) means to have no limit. A depth of one (1) means to include only those documents directly connected by a
     * relationship. A depth of greater than one (1) means to include transitively connected documents. For example, a
     * depth of two includes all documents that are directly connected to any of the original match documents, plus all
     * documents connected to those documents, and so on.
     * 
     * @return The requested depth of the graph. The default is (0).
     */
    public int getDepth() {
        // 0 is the default and means no depth limit.
        return getParameter("depth", 0);
    }

    /**
     * Sets the depth of the graph to traverse.
     * 
     * @param value The number of link levels to follow. Zero (0) means no limit, one (1) means to expand the original
     *     set by one level, two (2) means to expand the original set by two levels, etc.
     */
    public void setDepth(int value) {
        setObjectParameter("depth", value);
    }
    
    /**
     * Returns the name of the field that identifies the forward links of a document. The link value is compared against
     * the value of the {@link #getIdField() id field} to determine matches.
     * 
     * @return The link field name.
     */
    public String getLinkField() {
        return linkField;
    }
    
    /**
     * Sets the name of the field that identifies the forward links of a document. The link value is compared against the
     * value of the {@link #getIdField() id field} to determine matches.
     * 
     * @param name The link field name. May be <code>null</code> to disable processing.
     */
    public void setLinkField(String name) {
        linkField = name;
    }
    
    /**
     * Returns the name of the field that identifies the reverse id link of a document. The id link value is compared
     * against the value of the {@link #getLinkField() link field} to determine matches.
     * 
     * @return The id field name.
     */
    public String getIdField() {
        return idField;
    }

    /**
     * Sets the name of the field that identifies the id document field. The id value is compared against the
     * value of the {@link #getLinkField() link field} to determine matches.
     * 
     * @param name The id field name. May be <code>null</code> to disable processing.
     */
    public void setIdField(final String name) {
        this.idField = name;
    }
    
    @Override
    public void setParameter(String key, Object value) {
        // The key matches in any case, and the value must be non-null because it is converted with
        // toString. "parent = id" sets linkField to "parent" and idField to "id". A value without
        // '=' sets only linkField and keeps the current idField.
        if ("on".equalsIgnoreCase(key)) {
            final String on = value.toString();
            final int eq = on.indexOf('=');
            if (eq == -1) {
                linkField = on.trim();
            } else {
                // The split is at the first '=', so "a=b=c" gives linkField "a" and idField "b=c".
                linkField = on.substring(0, eq).trim();
                idField = on.substring(eq + 1).trim();
            }
        } else if ("depth".equalsIgnoreCase(key)) {
            // Depth goes through setUnsignedParameter instead of the generic superclass handling.
            setUnsignedParameter(key, value);
        } else {
            super.setParameter(key, value);
        }
    }
    
    @Override
    protected void toString(StringBuilder buffer, boolean compact) {
        buffer.append("GRAPH(");
        if (query == null) {
            buffer.append("FALSE()"); // Convert null query into (GRAPH(FALSE(), ...)
        } else {
            query.toString(buffer, compact);
        }
        // "on" is written only when both fields are set. A linkField set alone does not appear in
        // this text form.
        String on = getJoinKey();
        if (on != null) {
            buffer.append(", ").append("on").append('=');
            // The pair is written as one quoted "link=id" value, the same shape that
            // setParameter("on", ...) splits at '='.
            ModelStringUtils.quote(buffer, on);
        }
        appendParameters(buffer, compact);
        buffer.append(')');
    }
    
    /**
     * Returns the join key for this query.
     * 
     * @return the key for this query's join, may be <code>null</code> if the key is not specified
     */
    private String getJoinKey() {
        // Both names are required, so with either one null there is no key to print.
        if ((idField != null) && (linkField != null)) {
            return this.linkField + '=' + this.idField;
        } else {
            return null;
        }
    }

    @Override
    protected void prettyFormat(StringBuilder buffer, int indent) {
        if (query == null) {
            // A null query prints as a bare FALSE(), with no GRAPH wrapper, join key or
            // parameters.
            ModelStringUtils.repeat(buffer, "  ", indent).append("FALSE()");
        } else {
            ModelStringUtils.repeat(buffer, "  ", indent).append("GRAPH(\n");
            query.prettyFormat(buffer, indent + 1);
            String on = getJoinKey();
            if (on != null) {
                ModelStringUtils.repeat(buffer, "  ", indent + 1).append("on");
                buffer.append(" = ");
                ModelStringUtils.quote(buffer, on);
                buffer.append('\n');
            }
            prettyFormatParameters(buffer, indent + 1);
            ModelStringUtils.repeat(buffer, "  ", indent).append(")\n");
        }
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), query);
    }
    
    @Override
    protected boolean equals(Object other, Map<String, Object> defaults, Set<String> ignore) {
        if (other instanceof GraphQuery) {
            GraphQuery o = (GraphQuery) other;
            // The link and id fields are compared here; the query and parameters are left to the
            // superclass.
            return ObjectUtils.equals(linkField, o.linkField) && ObjectUtils.equals(idField, o.idField) &&
                    super.equals(other, defaults, ignore);
        } else {
            return false;
        }
    }
    
    @Override
    public GraphQuery clone() {
        // The only fields added here are Strings, which are immutable, so the superclass copy is
        // enough.
        return (GraphQuery) super.clone();
    }
}
