package com.bradato.model.query;

import com.bradato.model.request.Sort;
import com.bradato.model.request.SortSpecification;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.fields.StoredField;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.FieldExpressionParsers;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Clause that defines a combination of two sets of documents based on some key.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class JoinClause extends AbstractJoinClause {
    /**
     * Indicates whether the join defaults to rollup behavior or not.
     * 
     * @deprecated Use the rollup limit instead.
     */
    @Deprecated
    public static final boolean DEFAULT_ROLLUP = true;
    
    /**
     * Whether a match in the right (child) query is required for a match in the left (parent) query or not.
     */
    @XmlElement(defaultValue = "INNER")
    private JoinMode mode = JoinMode.INNER;
    
    /**
     * A sort specification that defines the order in which child documents will be joined. Child documents appear in the
     * subanswer in the order in which they are joined. If omitted, child documents are joined in whatever order they
     * appear from the query.
     */
    private Sort order;

    /**
     * The key-value pair that expresses the equality relationship between the results of the parent query and the
     * results of the child (right) query. May be <code>null</code> if the key references are specified as a
     * post-processing join expression (XON) in {@link #joinConstraint}.
     */
    private JoinExpression key = null;
    
    /**
     * A post-processing expression (XON) that defines which child documents should be matched with parent documents.
     */
    private FieldExpression joinConstraint = null;
    
    /**
     * Creates a new join clause with an empty query and no key relationships.
     */
    public JoinClause() {
        super();
    }
    
    /**
     * Creates a new JoinClause with the specified parent query and relationship.
     * 
     * @param query The child (right) query.
     * @param mode The relationship between the left and right queries.
     */
    public JoinClause(final Query query, final JoinMode mode) {
        // With both key names null, setJoinExpression stores a null key, not an empty expression.
        this(query, mode, null, null);
    }
    
    /**
     * Creates a new JoinClause with the specified parent query, relationship, and key relationships.
     * 
     * @param query The child (right) query.
     * @param mode The relationship between the left and right queries.
     * @param primaryKey The primary key field that is to be joined. May be <code>null</code> if the join key references
     *     are specified as a post-processing join expression (XON).
     * @param foreignKey The foreign key field used for the join,in the child (right) queries. May be <code>null</code>
     *     if the join key references are specified as a post-processing join expression (XON).
     */
    public JoinClause(final Query query, final JoinMode mode, final String primaryKey, final String foreignKey) {
        super(query);
        setMode(mode);
        // If both names are null the key stays null; if only one is null, an expression with that
        // side unset is stored.
        setJoinExpression(primaryKey, foreignKey);
    }
    
    /**
     * Creates a new JoinClause with the specified parent query, relationship, and key relationships.
     * 
     * @param query The child (right) query.
     * @param mode The relationship between the left and right queries.
     * @param key The join key expression. May be <code>null</code> if the join key references are specified as a
     *     post-processing join expression (XON).
     */
    public JoinClause(final Query query, final JoinMode mode, final JoinExpression key) {
        super();
        setQuery(query);
        setMode(mode);
        // The expression is stored by reference, so later setPrimaryKey or setForeignKey calls on
        // this clause modify that same object.
        setJoinExpression(key);
    }
    
    /**
     * Returns the sort order for the joined documents. Child documents appear in the subanswer in the order in which
     * they are joined. If omitted, child documents are joined in whatever order they appear from the query.
     * 
     * @return The sort order for the joined documents.
     */
    public Sort getOrder() {
        return order;
    }
    
    /**
     * Sets the sort order for the joined documents. Child documents appear in the subanswer in the order in which they
     * are joined. If omitted, child documents are joined in whatever order they appear from the query.
     * 
     * @param value The sort order for the joined documents. May be <code>null</code>.
     */
    public void setOrder(Sort value) {
        order = value;
    }
    
    @Override
    public JoinMode getMode() {
        return mode;
    }

    /**
     * Sets the relationship between the left and right queries.
     * 
     * @param mode The relationship between the left and right queries.
     */
    public void setMode(JoinMode mode) {
        this.mode = mode;
    }
    
    /**
     * Returns the minimum number of child documents that must match for a parent document to be included in the joined
     * results.
     * 
     * @return The minimum number of child documents that must match for a parent document to be included in the joined
     *     results. The default is 1.
     */
    public int getMinimum() {
        // Defaults to 1 when the "minimum" parameter was never set.
        return getParameter("minimum", 1);
    }
    
    /**
     * Sets the minimum number of child documents that must match for a parent document to be included in the joined
     * results. The default is 1.
     * 
     * @param value The minimum match count.
     */
    public void setMinimum(int value) {
        setObjectParameter("minimum", value);
    }
    
    public JoinExpression getJoinExpression() {
        return key;
    }
    
    public void setJoinExpression(JoinExpression value) {
        key = value;
    }
    
    public void setJoinExpression(String primaryKey, String foreignKey) {
        // Returns null only when both names are null; a single null name still yields an
        // expression.
        key = JoinExpression.valueOf(primaryKey, foreignKey);
    }
    
    public FieldExpression getJoinConstraint() {
        return joinConstraint;
    }
    
    public void setJoinConstraint(FieldExpression value) {
        joinConstraint = value;
    }
    
    /**
     * Returns the primary key specification for this query, may be <code>null</code> if the primary key is not
     * a simple field name.
     * 
     * @deprecated Use methods that return {@link FieldExpression} values.
     * @return the primary key fieldname or <code>null</code> if not specified or not a stored field
     */
    @Deprecated
    public String getPrimaryKey() {
        if (key == null) {
            return null;
        }
        // Only a StoredField has a plain name; a computed key expression gives null here, as if
        // the key were absent.
        if ((key.getPrimaryKey() instanceof StoredField)) {
            return ((StoredField)key.getPrimaryKey()).getFieldName();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the primary key specification for this query, may return the defaultKey if the primary key is not
     * a simple field name.
     * 
     * @deprecated Use methods that return {@link FieldExpression} values.
     * @param defaultKey the value to return if no stored primary key field is specified
     * @return the primary key fieldname or <code>defaultKey</code> if not specified or not a stored field
     */
    @Deprecated
    public String getPrimaryKey(String defaultKey) {
        if (key == null) {
            return defaultKey;
        }
        if ((key.getPrimaryKey() instanceof StoredField)) {
            return ((StoredField)key.getPrimaryKey()).getFieldName();
        } else {
            return defaultKey;
        }
    }
    
    /**
     * Sets primary key field name.
     * 
     * @param field the primary key fieldname
     */
    public void setPrimaryKey(String field) {
        if (key == null) {
            // The new expression has only a primary key; the foreign key stays null.
            key = new JoinExpression(field);
        } else {
            // Changes the existing expression in place, including one passed in through
            // setJoinExpression(JoinExpression).
            key.setPrimaryKey(field);
        }
    }
    
    /**
     * Returns the foreign key specification for this query, may be <code>null</code> if the foreign key is not
     * a simple field name.
     * 
     * @deprecated Use methods that return {@link FieldExpression} values.
     * @return the foreign key fieldname or <code>null</code> if not specified or not a stored field
     */
    @Deprecated
    public String getForeignKey() {
        if (key == null) {
            return null;
        }
        if ((key.getForeignKey() instanceof StoredField)) {
            return ((StoredField)key.getForeignKey()).getFieldName();
        } else {
            return null;
        }
    }
    
    /**
     * Sets the foreign key field name.
     * 
     * @param field the foreign key field name
     */
    public void setForeignKey(String field) {
        if (key == null) {
            // Creates an expression whose primary key is null and whose foreign key is the given
            // field.
            key = new JoinExpression(null, field);
        } else {
            key.setForeignKey(field);
        }
    }

    @Override
    public void setParameter(String parameter, Object value) {
        if ("on".equalsIgnoreCase(parameter)) {
            // Parameter names match in any case, and the value must be non-null. "on" replaces the
            // whole key, primary and foreign sides together, with the parsed expression.
            key = JoinExpression.valueOf(value.toString());
        } else if ("xon".equalsIgnoreCase(parameter)) {
            // "xon" is parsed into a field expression at set time, not stored as text.
            this.joinConstraint = FieldExpressionParsers.parse(value.toString());
        } else if ("order".equalsIgnoreCase(parameter)) {
            this.order = SortSpecification.parseSort(value.toString());
        } else if ("minimum".equalsIgnoreCase(parameter)) {
            // "minimum" goes through setUnsignedParameter rather than setMinimum or the
            // superclass.
            setUnsignedParameter("minimum", value);
        } else if ("relevancyModel".equalsIgnoreCase(parameter)) {
            setStringParameter("relevancyModel", value.toString());
        } else {
            super.setParameter(parameter, value);
        }
    }
    
    /**
     * Indicates whether this join will generate nested results or not,
     * 
     * @return <code>true</code> if results are nested based on the join expression.
     * 
     * @deprecated Use {@link #getRollupLimit()} instead.
     */
    @Deprecated
    public boolean isRollup() {
        // Any positive rollup limit counts as rollup; 0 means no rollup.
        return getRollupLimit() > 0;
    }
    
    /**
     * Sets whether this join should generate nested results or not.
     * 
     * @param value <code>true</code> to nest results based on the join expression.
     * 
     * @deprecated Use {@link #setRollupLimit(int)} instead.
     */
    @Deprecated
    public void setRollup(boolean value) {
        // true maps to Integer.MAX_VALUE, in effect an uncapped rollup; false maps to 0.
        setRollupLimit(value ? Integer.MAX_VALUE : 0);
    }
    
    @Override
    public int hashCode() {
        // Only mode is added to the hash. That stays consistent with equals, which also requires
        // equal modes.
        return ObjectUtils.hashCode(super.hashCode(), mode);
    }

    
    @Override
    public JoinClause clone() {
        JoinClause clause = (JoinClause) super.clone();
        // The key, order and constraint are each cloned so the copy can be edited on its own.
        // JoinExpression.clone is a field copy, so the key's field expressions are still shared.
        clause.key = key != null ? key.clone() : null;
        clause.order = order == null ? null : order.clone();
        clause.joinConstraint = joinConstraint != null ? joinConstraint.clone() : null;
        return clause;
    }
    
    @Override
    protected boolean equals(Object other, Map<String, Object> defaults, Set<String> ignore) {
        if (other instanceof JoinClause) {
            if (super.equals(other, defaults, ignore)) {
                JoinClause o = (JoinClause) other;
                // mode is dereferenced directly, so it must be non-null when equality is checked.
                return mode.equals(o.mode) && ObjectUtils.equals(key, o.key) &&
                        ObjectUtils.equals(joinConstraint, o.joinConstraint) && ObjectUtils.equals(order, o.order);
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void appendParameters(StringBuilder buffer, boolean compact) {
        // Parameters are written as on, xon, order, then the superclass parameters, using the same
        // names that setParameter accepts.
        if (key != null) {
            buffer.append(", ");
            key.toString("on", buffer);
        }
        if (joinConstraint != null) {
            buffer.append(", ").append("xon").append('=');
            ModelStringUtils.quote(buffer, joinConstraint.toString());
        }
        if (order != null) {
            buffer.append(", ").append("order").append('=');
            ModelStringUtils.quote(buffer, this.order.toString());
        }
        super.appendParameters(buffer, compact);
    }

    @Override
    protected void prettyFormatParameters(StringBuilder buffer, int indent) {
        if (key != null) {
            key.prettyFormat("on", buffer, indent + 1);
        }
        if (joinConstraint != null) {
            ModelStringUtils.repeat(buffer, "  ", indent).append("xon");
            buffer.append(" = ");
            ModelStringUtils.quote(buffer, joinConstraint.toString());
            buffer.append('\n');
        }
        if (order != null) {
            ModelStringUtils.repeat(buffer, "  ", indent).append("order");
            buffer.append(" = ");
            ModelStringUtils.quote(buffer, this.order.toString());
            buffer.append('\n');
        }
        super.prettyFormatParameters(buffer, indent);
    }
}
