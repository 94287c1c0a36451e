package com.bradato.model.query;

import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.fields.StoredField;
import com.bradato.util.FieldExpressionFactory;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.serialization.jaxb.XmlFieldExpressionAdapter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A join expression expresses the application specific relationship between two document sets. Join expressions can be
 * specified in one of two ways; (1) As one or two field name expressions that identify named document fields, possibly
 * computed fields defined by a summary view, or (2) as one or more composite field expressions that identify one or more
 * other document fields. Joins are usually evaluated as natural conjunctive joins where the other side of the join is the
 * opposite side of the join. Compound relationships do support Cartesian products on the right side of the join, but not
 * on the left (parent) side. When joining sub-document queries (a rollup across the join), only one side of the join can
 * be a multi-valued field (usually the right "child" side of the join, although the left/right expressions can be
 * reversed).
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class JoinExpression implements Cloneable, Serializable {
    /**
     * Defines the join operator.
     */
    @XmlEnum
    public enum JoinOperator {
        /** = */
        EQ("="),
        /** > */
        GT(">"),
        /** >= */
        GE(">="),
        /** < */
        LT("<"),
        /** <= */
        LE("<="),
        /** <> */
        NE("<>");
        
        /**
         * The enumeration value.
         */
        private final String op;
        
        /**
         * Creates a new comparison operator with the specified enumeration value.
         * 
         * @param op The enumeration value.
         */
        private JoinOperator(String op) {
            this.op = op;
        }
    };
    
    /**
     * An expression that identifies the parent (left) field for the join. May be a {@link #setPrimaryKey(String) stored
     * field} or a post-processing computed value.
     */
    @XmlJavaTypeAdapter(XmlFieldExpressionAdapter.class)
    private FieldExpression primaryKey = null;
    
    /**
     * An expression that identifies the child (right) field for the join. May be a {@link #setForeignKey(String) stored
     * field} or a post-processing computed value.
     */
    @XmlJavaTypeAdapter(XmlFieldExpressionAdapter.class)
    private FieldExpression foreignKey = null;

    /**
     * The join operator.
     */
    @XmlElement(defaultValue = "EQ")
    private JoinOperator operator = JoinOperator.EQ;
    
    /**
     * Creates a new join expression with no values.
     */
    public JoinExpression() {
        super();
    }
    
    /**
     * Creates a new instance with only a primary key field.
     *
     * @param key The primary key field name.
     */
    public JoinExpression(String key) {
        super();
        // The name is wrapped as a StoredField; null leaves the primary key null.
        setPrimaryKey(key);
    }
    
    /**
     * Creates a new instance.
     * 
     * @param primaryKey The primary key field name for the join. May be a field name or <code>null</code> if
     *     specified as a decorated expression and an expression appears in
     *     {@link JoinClause#setJoinConstraint(FieldExpression)}.
     * @param foreignKey The foreign key field name for the join.May be a field name or <code>null</code> if
     *     specified as a decorated expression and an expression appears in
     *     {@link JoinClause#setJoinConstraint(FieldExpression)}.
     */
    public JoinExpression(String primaryKey, String foreignKey) {
        super();
        setPrimaryKey(primaryKey);
        setForeignKey(foreignKey);
    }
   
    /**
     * Creates a new instance, using the primary key expression. The foreign key remains unspecified.
     * 
     * @param primaryKey The primary key expression for the join. May be <code>null</code> to indicate that the join is
     *     specified as a decorated expression and the decoration is expressed by
     *     {@link JoinClause#setJoinConstraint(FieldExpression)}.
     */
    public JoinExpression(FieldExpression primaryKey) {
        // Equality is the operator used when none is given.
        this(JoinOperator.EQ, primaryKey, null);
    }

   
    /**
     * Creates a new instance, using the primary and foreign key expressions with the equality operator.
     * 
     * @param primaryKey The primary key expression for the join. May be <code>null</code> to indicate that the join is
     *     specified as a decorated expression and the decoration is expressed by
     *     {@link JoinClause#setJoinConstraint(FieldExpression)}.
     * @param foreignKey The foreign key expression for the join. May be <code>null</code> to indicate that the join is
     *     specified as a decorated expression and the decoration is expressed by
     *     {@link JoinClause#setJoinConstraint(FieldExpression)}.
     */
    public JoinExpression(FieldExpression primaryKey, FieldExpression foreignKey) {
        this(JoinOperator.EQ, primaryKey, foreignKey);
    }
    
    /**
     * Creates a new instance, using the operator and the primary and foreign key expressions.
     * 
     * @param op The operator for the join.
     * @param primaryKey The primary key expression for the join. May be <code>null</code> to indicate that the join is
     *     specified as a decorated expression and the decoration is expressed by
     *     {@link JoinClause#setJoinConstraint(FieldExpression)}.
     * @param foreignKey The foreign key expression for the join. May be <code>null</code> to indicate that the join is
     *     specified as a decorated expression and the decoration is expressed by
     *     {@link JoinClause#setJoinConstraint(FieldExpression)}.
     */
    public JoinExpression(JoinOperator op, FieldExpression primaryKey, FieldExpression foreignKey) {
        super();
        this.operator = op;
        this.primaryKey = primaryKey;
        this.foreignKey = foreignKey;
    }

    /**
     * Returns the join operator.
     * 
     * @return The join operator. The default is {@link JoinOperator#EQ}.
     */
    public JoinOperator getOperator() {
        return operator;
    }
    
    /**
     * Sets the join operator.
     * 
     * @param value The join operator.
     */
    public void setOperator(JoinOperator value) {
        this.operator = value;
    }
    
    /**
     * Returns expression that identifies the parent (left) field for the join. May be a {@link #setPrimaryKey(String)
     * stored field} or a post-processing computed value.
     * 
     * @return Expression that identifies the parent (left) field for the join.
     */
    public FieldExpression getPrimaryKey() {
        return primaryKey;
    }
    
    /**
     * Sets the primary key expression for the join.
     * 
     * @param value The primary key field name for the join. May be a field name or <code>null</code> if specified as a
     *     decorated expression and an expression appears in {@link JoinClause#setJoinConstraint(FieldExpression)}.
     */
    public void setPrimaryKey(String value) {
        // A name becomes a StoredField, and null clears the key. A computed key needs the
        // FieldExpression overload.
        primaryKey = (value != null) ? new StoredField(value) : null;
    }
    
    /**
     * Sets the primary key expression for the join.
     * 
     * @param value The primary key expression for the join. May be <code>null</code> if specified as a
     *     decorated expression and an expression appears in {@link JoinClause#setJoinConstraint(FieldExpression)}.
     */
    public void setPrimaryKey(FieldExpression value) {
        primaryKey = value;
    }
    
    /**
     * Returns expression that identifies the child (right) field for the join. May be a {@link #setForeignKey(String)
     * stored field} or a post-processing computed value.
     * 
     * @return Expression that identifies the child (right) field for the join.
     */
    public FieldExpression getForeignKey() {
        return foreignKey;
    }
    
    /**
     * Sets the foreign key expression for the join.
     * 
     * @param value The foreign key expression for the join.
     */
    public void setForeignKey(FieldExpression value) {
        foreignKey = value;
    }
    
    /**
     * Sets the foreign key expression for the join.
     * 
     * @param value The foreign key field name for the join.
     */
    public void setForeignKey(String value) {
        foreignKey = (value != null) ? new StoredField(value) : null;
    }
    
    @Override
    public int hashCode() {
        // The operator is left out of the hash, which is allowed because equals compares it too.
        // XOR also makes a swapped pair, a=b and b=a, hash alike even though they are not equal.
        return ObjectUtils.hashCode(primaryKey) ^ ObjectUtils.hashCode(foreignKey);
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof JoinExpression) {
            JoinExpression o = (JoinExpression) other;
            // Identity comparison is enough for the operator because it is an enum.
            return ObjectUtils.equals(primaryKey, o.primaryKey) && ObjectUtils.equals(foreignKey, o.foreignKey) &&
                    operator == o.operator;
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        if (foreignKey != null) {
            // With a foreign key the text is primary key, operator symbol, foreign key, each
            // expression through its own toString; EQ joins them with "=".
            return String.format("%s%s%s", primaryKey, operator.op, foreignKey);
        } else {
            // With no foreign key the operator is dropped and only the primary key is printed; a null
            // primary key prints as empty text.
            return (primaryKey != null) ? primaryKey.toString() : "";
        }
    }
    
    /**
     * Appends this join expression to the specified buffer, formatted in "pretty print" style. "Pretty print" style is
     * intended to be easy for human consumption. Do not rely on the specific output format; it may change without
     * notice.
     * 
     * @param parameter The parameter name. This will appear at the start of the first line.
     * @param buffer The string buffer to append to.
     * @param indent The indent level for the output.
     */
    @com.bradato.util.SuppressWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    protected void prettyFormat(String parameter, StringBuilder buffer, int indent) {
        // The text is built before anything is appended, so if toString throws, the buffer is left
        // unchanged.
        final String value = toString();
        ModelStringUtils.repeat(buffer, "  ", indent).append(parameter).append(" = ");
        ModelStringUtils.quote(buffer, value);
        buffer.append('\n');
    }
    
    /**
     * Appends an attribute definition for this parameter to the specified string buffer, formatted as
     * <code>parameter="expression"</code>.
     * 
     * @param parameter The name of the parameter to output.
     * @param buffer The string buffer to append to.
     */
    @com.bradato.util.SuppressWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    protected void toString(String parameter, StringBuilder buffer) {
        buffer.append(parameter).append('=');
        ModelStringUtils.quote(buffer, toString());
    }
        
    /**
     * Constructs a join expression using the specified join specification string. The specification is expected to
     * contain field name expressions separated by an '=' operator.
     * 
     * @param value The join specification expression.
     * @return The resulting join expression, or <code>null</code> if the value argument is <code>null</code>.
     */
    public static JoinExpression valueOf(Object value) {
        // null gives null; any other object is converted with toString and parsed like a String.
        return (value == null) ? null : valueOf(value.toString());
    }
    
    /**
     * Constructs a join expression using the specified join specification string. The specification is expected to
     * contain field name expressions separated by an '=' operator.
     * 
     * @param value The join specification expression.
     * @return The resulting join expression, or <code>null</code> if the value argument is <code>null</code>.
     */
    public static JoinExpression valueOf(String value) {
        // Parsing of the specification text is handled entirely by FieldExpressionFactory.
        return (value != null) ? FieldExpressionFactory.parseJoinExpression(value) : null;
    }
    
    /**
     * Returns a join expression from a primary and a foreign key.  If both are null, returns null.
     * @param primaryKey possibly <code>null</code> primary key in the join expression
     * @param foreignKey possibly <code>null</code> foreign key in the join expression
     * @return the join expression from the two keys or <code>null</code> if both keys are null
     */
    public static JoinExpression valueOf(String primaryKey, String foreignKey) {
        // null is returned only when both names are null. With one null, that side of the new
        // expression stays unset.
        if ((null == primaryKey) && (null == foreignKey)) {
            return null;
        }
        return new JoinExpression(primaryKey, foreignKey);
        
    }

    @Override
    public JoinExpression clone() {
        try {
            // This is a field copy: the key expressions are shared with the copy, not cloned. The
            // checked exception cannot occur because this class implements Cloneable.
            return (JoinExpression) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
