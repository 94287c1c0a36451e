package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An <em>n</em>-ary expression that evaluates to a boolean result.  This type of expression
 * performs the specified boolean logic operation on the results of the sub-expressions it contains.
 */
@XmlRootElement
public class BooleanExpression extends MultiaryFieldExpression {

    @XmlType(name = "booleanExpressionOperator")
    public enum Operator {
        AND,
        OR,
        NOT,
    }

    private BooleanExpression() {
        super();
    }

    /**
     * With a null alias this resolves to the array constructor.
     */
    public BooleanExpression(Operator op, FieldExpression... args) {
        this(op, args, null);
    }

    public BooleanExpression(Operator op, List<FieldExpression> args) {
        this(op, args, null);
    }

    public BooleanExpression(Operator op, List<FieldExpression> args, String alias) {
        super(args, alias);
        this.op = op;
    }

    public BooleanExpression(Operator op, FieldExpression[] args, String alias) {
        super(args, alias);
        // A null operator is rejected through setOperator.
        setOperator(op);
    }

    @Override
    public String getName() {
        return op.toString();
    }

    /**
     * Always BOOLEAN, whatever the argument types.
     */
    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.BOOLEAN;
    }

    /**
     * Get the logical operator.
     * @return the logical operator, which may not be null.
     */
    public Operator getOperator() {
        return op;
    }

    /**
     * Sets the operator.
     * @param op the operator, which may not be null.
     */
    public void setOperator(Operator op) {
        if (op == null) {
            throw new IllegalArgumentException("Operator cannot be null.");
        }
        this.op = op;
    }

    /**
     * The cast selects the Boolean constructor, so the null constant is typed as a boolean.
     */
    @Override
    protected FieldExpression nullArgument() {
        return new ConstantExpression((Boolean)null);
    }

    /**
     * Only the operator is compared here; the base class compares the arguments.
     */
    @Override
    protected boolean parametersEqual(FieldExpression obj) {
        return obj instanceof BooleanExpression
            && this.op == ((BooleanExpression)obj).op;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), op);
    }

    @Override
    public BooleanExpression clone() {
        return (BooleanExpression)super.clone();
    }

    /**
     * Keeps the operator and alias and swaps in only the new arguments.
     */
    @Override
    protected BooleanExpression clone(FieldExpression... arguments) {
        return new BooleanExpression(this.op, arguments, this.alias);
    }

    // INSTANCE PROPERTIES

    /**
     * The operator to apply to the arguments.
     */
    @XmlAttribute
    private Operator op = Operator.AND;
}
