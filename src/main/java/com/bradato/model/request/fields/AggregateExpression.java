/*
 * Wraps one field expression together with an aggregation method, and reports what that aggregate
 * yields. Every constructor funnels into the four-argument one, which rejects a null method, and a
 * plain field name becomes a StoredField operand. getType derives the result type from the method
 * and the operand's type. The expression is always an aggregate and never constant, and only
 * DISTINCT is multi-valued. Equality and hashing add the method to what the superclass compares.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class AggregateExpression extends UnaryFieldExpression {

    @XmlType(name = "aggregateExpressionMethod")
    public enum Method {
        AVG,
        MIN,
        MAX,
        SUM,
        STDEV,
        STDEVP,
        COUNT,
        FIRST,
        LAST,
        DISTINCT,
    }

    /** Constructor (for JAXB deserialization). */
    private AggregateExpression() {
    }

    /**
     * Passes a null alias, so the superclass is left to supply a default alias.
     */
    public AggregateExpression(Method method, String fieldName) {
        this(method, fieldName, null);
    }

    public AggregateExpression(Method method, String fieldName, String alias) {
        this(method, new StoredField(fieldName), alias);
    }

    public AggregateExpression(Method method, FieldExpression expression) {
        this(method, expression, null);
    }

    /**
     * Both the alias and the operand are handed to the superclass, and the method is checked only
     * after that call.
     */
    public AggregateExpression(Method method, FieldExpression expression, String alias) {
        super(expression, alias);
        if (method == null) {
            throw new IllegalArgumentException("method cannot be null");
        }
        this.method = method;
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public SchemaField.Type getType(Schema schema) {
        // A missing operand yields STRING for every method.
        if (this.expression != null) {
            SchemaField.Type exprType = this.expression.getType(schema);
            // For example, AVG of INTEGER gives DOUBLE, but AVG of MONEY stays MONEY. STDEV and
            // STDEVP always give DOUBLE, and COUNT always gives LONG.
            switch (method) {
                case AVG:
                    switch (exprType) {
                        case MONEY:
                            return SchemaField.Type.MONEY;
                        case DECIMAL:
                            return SchemaField.Type.DECIMAL;
                        default:
                            return SchemaField.Type.DOUBLE;
                    }
                case STDEV:
                    return SchemaField.Type.DOUBLE;
                case STDEVP:
                    return SchemaField.Type.DOUBLE;
                case COUNT:
                    return SchemaField.Type.LONG;
                case SUM:
                    // SUM widens its operand's type: INTEGER becomes LONG and FLOAT becomes
                    // DOUBLE. Any non-numeric operand type, such as a date, falls to STRING.
                    SchemaField.Type t = this.expression.getType(schema);
                    switch (t) {
                        case INTEGER:
                            return SchemaField.Type.LONG;
                        case LONG:
                            return SchemaField.Type.LONG;
                        case DECIMAL:
                            return SchemaField.Type.DECIMAL;
                        case DOUBLE:
                            return SchemaField.Type.DOUBLE;
                        case FLOAT:
                            return SchemaField.Type.DOUBLE;
                        case MONEY:
                            return SchemaField.Type.MONEY;
                        default:
                            return SchemaField.Type.STRING;
                    }
                default:
                    // MIN, MAX, FIRST, LAST and DISTINCT keep the operand's type unchanged.
                    return exprType;
            }
        } else {
            return SchemaField.Type.STRING;
        }
    }

    @Override
    public boolean isMultiValue() {
        // DISTINCT returns the set of distinct values, while every other method reduces them to a
        // single value.
        return (method == Method.DISTINCT);
    }

    @Override
    public boolean isAggregate() {
        return true;
    }

    @Override
    public String getName() {
        // The enum constant's name, for example "SUM".
        return method.toString();
    }

    public Method getMethod() {
        return method;
    }

    @Override
    protected boolean parametersEqual(FieldExpression obj) {
        // Only the method is compared here; any object that is not an AggregateExpression yields
        // false.
        return obj instanceof AggregateExpression
            && this.method == ((AggregateExpression)obj).method;
    }

    @Override
    public int hashCode() {
        // Mixing the method into the hash makes expressions that differ only in method usually
        // hash apart.
        return ObjectUtils.hashCode(super.hashCode(), method);
    }

    @Override
    public AggregateExpression clone() {
        return (AggregateExpression)super.clone();
    }

    @Override
    protected AggregateExpression clone(FieldExpression expression) {
        // Builds a fresh instance around a replacement operand, keeping this instance's method and
        // alias.
        return new AggregateExpression(this.method, expression, this.alias);
    }

    // INSTANCE PROPERTIES

    @XmlAttribute
    private Method method = Method.AVG;
}
