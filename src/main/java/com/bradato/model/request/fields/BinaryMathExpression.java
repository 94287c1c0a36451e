package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a binary mathematical operation on two scalar or multi-valued field expressions.
 * Accepts two arguments representing the math operands, and has a <code>method</code> property
 * with one of the following values:
 * <ul>
 *  <li>ADD: addition</li>
 *  <li>SUBTRACT: subtraction</li>
 *  <li>MULTIPLY: multiplication</li>
 *  <li>DIVIDE: division</li>
 *  <li>MOD: modulus (remainder)</li>
 *  <li>ATAN2: four-quadrant angle based on two vector components</li>
 *  <li>LOG: logarithm</li>
 *  <li>POW: raise to a power</li>
 *  <li>MIN2: two-argument minimum; for aggregate minimum of multi-value, use {@link AggregateExpression}</li>
 *  <li>MAX2: two-argument maximum; for aggregate maximum of multi-value, use {@link AggregateExpression}</li>
 * </ul>
 */
@XmlRootElement
public final class BinaryMathExpression extends BinaryFieldExpression {

    @XmlType(name = "binaryMathExpressionMethod")
    public enum Method {
        ADD,
        SUBTRACT,
        MULTIPLY,
        DIVIDE,
        MOD,
        ATAN2,
        LOG,
        POW,
        MIN2,
        MAX2,
    }

    /**
     * Constructor (for JAXB deserialization).
     */
    private BinaryMathExpression() {
        // JAXB
    }

    /**
     * Constructor with method only.
     * @param method The arithmetic operation represented by this object.
     * @param arg0 The first argument of the operation.
     * @param arg1 The second argument of the operation.
     */
    public BinaryMathExpression(Method method, FieldExpression arg0, FieldExpression arg1) {
        this(method, arg0, arg1, DEFAULT_MULTI_VALUE_MODE, null);
    }

    /**
     * Constructor without alias.
     * @param method The arithmetic operation to perform.
     * @param arg0 The first operand.
     * @param arg1 The second operand.
     * @param mode The multi-value processing mode.
     */
    public BinaryMathExpression(Method method, FieldExpression arg0, FieldExpression arg1, MultiValueMode mode) {
        this(method, arg0, arg1, mode, null);
    }

    /**
     * Constructor with alias.
     * @param method The arithmetic operation to perform.
     * @param arg0 The first operand.
     * @param arg1 The second operand.
     * @param alias Custom alias for this expression, or null to use default alias.
     */
    public BinaryMathExpression(Method method, FieldExpression arg0, FieldExpression arg1, String alias) {
        this(method, arg0, arg1, DEFAULT_MULTI_VALUE_MODE, alias);
    }

    /**
     * Constructor with alias.
     * @param method The arithmetic operation to perform.
     * @param arg0 The first operand.
     * @param arg1 The second operand.
     * @param mode The multi-value processing mode.
     * @param alias Custom alias for this expression, or null to use default alias.
     */
    public BinaryMathExpression(Method method, FieldExpression arg0, FieldExpression arg1, MultiValueMode mode, String alias) {
        // Method and mode must be non-null; the mode is checked by its setter.
        super(arg0, arg1, alias);
        if (method == null) {
            throw new IllegalArgumentException("method cannot be null");
        }
        this.method = method;
        setMultiValueMode(mode);
    }

    @Override
    public String getName() {
        return method.toString();
    }

    /**
     * ATAN2 and LOG always give DOUBLE. POW gives DECIMAL if either side is DECIMAL, and DOUBLE
     * otherwise.
     */
    @Override
    public SchemaField.Type getType(Schema schema) {
        switch (method) {
            case ATAN2:
                return SchemaField.Type.DOUBLE;
            case POW:
                {
                    SchemaField.Type t0 = (arg0 != null ? arg0.getType(schema) : null);
                    SchemaField.Type t1 = (arg1 != null ? arg1.getType(schema) : null);
                    if (t0 == SchemaField.Type.DECIMAL || t1 == SchemaField.Type.DECIMAL) {
                        return SchemaField.Type.DECIMAL;
                    } else {
                        return SchemaField.Type.DOUBLE;
                    }
                }
            case LOG:
                return SchemaField.Type.DOUBLE;
            default:
                // For other methods the wider operand type wins, and a missing argument counts as
                // DOUBLE. Example: INTEGER with MONEY gives MONEY, and LONG with FLOAT gives
                // FLOAT. On a tie the second argument's type is returned.
                SchemaField.Type def = SchemaField.Type.DOUBLE;
                SchemaField.Type t0 = (arg0 != null ? arg0.getType(schema) : def);
                SchemaField.Type t1 = (arg1 != null ? arg1.getType(schema) : def);
                return (ordinal(t0) > ordinal(t1) ? t0 : t1);
        }
    }

    /**
     * Promotion rank, not the enum's declaration order: INTEGER < LONG < MONEY < DECIMAL < FLOAT <
     * DOUBLE. Non-numeric types rank -1, so any numeric operand outranks them.
     */
    private int ordinal(SchemaField.Type t) {
        switch (t) {
            case INTEGER:
                return 0;
            case LONG:
                return 1;
            case MONEY:
                return 2;
            case DECIMAL:
                return 3;
            case FLOAT:
                return 4;
            case DOUBLE:
                return 5;
            default:
                return -1;
        }
    }

    public Method getMethod() {
        return method;
    }

    public MultiValueMode getMultiValueMode() {
        return multiValueMode;
    }
    public void setMultiValueMode(MultiValueMode value) {
        if (value == null) {
            throw new IllegalArgumentException("mode cannot be null");
        }
        this.multiValueMode = value;
    }

    @Override
    public void toString(StringBuilder buffer) {
        buffer.append(getName()).append('(');
        toString(buffer, arg0);
        buffer.append(", ");
        toString(buffer, arg1);
        // The mode is printed only when it differs from TRUNCATE, so default expressions print as
        // "ADD(a, b)".
        if (multiValueMode != DEFAULT_MULTI_VALUE_MODE) {
            buffer.append(", ").append(multiValueMode);
        }
        buffer.append(')');
    }

    /**
     * Method and multi-value mode both take part in equality and in hashCode.
     */
    @Override
    protected boolean parametersEqual(FieldExpression obj) {
        if (obj instanceof BinaryMathExpression) {
            BinaryMathExpression that = (BinaryMathExpression)obj;
            return this.method == that.method
                && this.multiValueMode == that.multiValueMode;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = ObjectUtils.hashCode(result, method);
        result = ObjectUtils.hashCode(result, multiValueMode);
        return result;
    }

    /**
     * The superclass clone already deep-copies the arguments; method and mode are enums, which the
     * shallow copy shares.
     */
    @Override
    public BinaryMathExpression clone() {
        BinaryMathExpression clone = (BinaryMathExpression)super.clone();
        return clone;
    }

    /**
     * Keeps method, multi-value mode and alias, and swaps in only the new arguments.
     */
    @Override
    protected BinaryMathExpression clone(FieldExpression arg0, FieldExpression arg1) {
        return new BinaryMathExpression(this.method, arg0, arg1, this.multiValueMode, this.alias);
    }

    // INSTANCE PROPERTIES

    @XmlAttribute
    private Method method = Method.ADD;

    @XmlAttribute
    private MultiValueMode multiValueMode = DEFAULT_MULTI_VALUE_MODE;

    // CONSTANTS

    public static final MultiValueMode DEFAULT_MULTI_VALUE_MODE = MultiValueMode.TRUNCATE;
}
