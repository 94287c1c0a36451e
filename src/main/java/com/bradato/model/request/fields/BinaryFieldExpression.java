package com.bradato.model.request.fields;

import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

public abstract class BinaryFieldExpression extends FieldExpression {

    /**
     * Constructor (for JAXB deserialization).
     */
    public BinaryFieldExpression() {
        // JAXB
    }

    /**
     * Constructor.
     * @param alias custom alias for this expression, may be null to use a default.
     */
    public BinaryFieldExpression(String alias) {
        super(alias);
    }

    /**
     * Constructor.
     * @param arg0 first argument, or null.
     * @param arg1 second argument, or null.
     */
    public BinaryFieldExpression(FieldExpression arg0, FieldExpression arg1) {
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    /**
     * Constructor with custom alias.
     * @param arg0 first argument, or null.
     * @param arg1 second argument, or null.
     * @param alias custom alias for this expression, may be null to use a default.
     */
    public BinaryFieldExpression(FieldExpression arg0, FieldExpression arg1, String alias) {
        super(alias);
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    @Override
    public boolean isConstant() {
        // Constant only when both arguments are present and both are constant.
        return arg0 != null && arg1 != null && arg0.isConstant() && arg1.isConstant();
    }

    @Override
    public boolean isMultiValue() {
        return (arg0 != null && arg0.isMultiValue()) || (arg1 != null && arg1.isMultiValue());
    }

    @Override
    public boolean isAggregate() {
        return (arg0 != null && arg0.isAggregate()) || (arg1 != null && arg1.isAggregate());
    }

    public FieldExpression getFirstArgument() {
        return arg0;
    }
    public void setFirstArgument(FieldExpression expression) {
        this.arg0 = expression;
    }

    public FieldExpression getSecondArgument() {
        return arg1;
    }
    public void setSecondArgument(FieldExpression expression) {
        this.arg1 = expression;
    }

    @Override
    protected String getDefaultAlias() {
        // Example: name ADD with argument aliases "a" and "b" gives "ADD(a, b)".
        return String.format("%s(%s, %s)", getName(), getAlias(arg0), getAlias(arg1));
    }

    @Override
    public boolean hasChildren() {
        // Reports children even when both arguments are null.
        return true;
    }

    @Override
    public void rewrite(QueryHandler handler, boolean recursive) {
        if (arg0 != null) {
            arg0.rewrite(handler, recursive);
        }
        if (arg1 != null) {
            arg1.rewrite(handler, recursive);
        }
    }

    /**
     * Applies the handler only to the direct children. It returns this when both are unchanged and
     * a fresh copy when either changed. If either child is missing or handled to null, the result
     * is null.
     */
    @Override
    public FieldExpression traverseChildren(FieldExpressionHandler handler) {
        FieldExpression a0 = (arg0 != null ? handler.handleFieldExpression(arg0) : null);
        FieldExpression a1 = (arg1 != null ? handler.handleFieldExpression(arg1) : null);
        if (a0 != null && a1 != null) {
            if (a0 == arg0 && a1 == arg1) {
                return this;
            }
            return clone(a0, a1);
        } else {
            return null;
        }
    }

    /**
     * <p>Handle cases where both arguments are the same context, or one of them is a constant.</p>
     * {@inheritDoc}
     */
    @Override
    public final FieldExpression traverse(FieldExpressionHandler handler) {
        // Traverses both arguments first, bottom-up. A null argument, or a null result from either
        // argument, makes the whole expression null.
        FieldExpression a0 = (arg0 != null ? arg0.traverse(handler) : null);
        FieldExpression a1 = (arg1 != null ? arg1.traverse(handler) : null);
        if (a0 != null && a1 != null) {
            // When both arguments are in the same clause context, the operation is applied to
            // their inner expressions. The handled result is then wrapped back into that single
            // context.
            if ((a0 instanceof ClauseContext) && (a1 instanceof ClauseContext)) {
                ClauseContext ctx0 = (ClauseContext)a0;
                ClauseContext ctx1 = (ClauseContext)a1;
                if (ObjectUtils.equals(ctx0.getClauseName(), ctx1.getClauseName())) {
                    FieldExpression ctxClone = clone(ctx0.getExpression(), ctx1.getExpression());
                    a0 = handler.handleFieldExpression(ctxClone);
                    if (a0 != null) {
                        // The inner alias is cleared because the wrapping context carries this
                        // expression's alias.
                        a0.alias = null;
                        return new ClauseContext(a0, ctx0.getClauseName(), this.alias);
                    } else {
                        return null;
                    }
                }
            }

            // If an argument reduces to a constant, it is replaced by that constant. If the other
            // argument is a clause context, the constant is pushed inside that context instead.
            FieldExpression nestedConst = a0.getConstant();
            if (nestedConst != null) {
                if (a1 instanceof ClauseContext) {
                    ClauseContext ctx = (ClauseContext)a1;
                    FieldExpression ctxClone = clone(nestedConst, ctx.getExpression());
                    a0 = handler.handleFieldExpression(ctxClone);
                    if (a0 != null) {
                        a0.alias = null;
                        return new ClauseContext(a0, ctx.getClauseName(), this.alias);
                    } else {
                        return null;
                    }
                } else {
                    a0 = nestedConst;
                }
            }

            nestedConst = a1.getConstant();
            if (nestedConst != null) {
                if (a0 instanceof ClauseContext) {
                    ClauseContext ctx = (ClauseContext)a0;
                    FieldExpression ctxClone = clone(ctx.getExpression(), nestedConst);
                    a0 = handler.handleFieldExpression(ctxClone);
                    if (a0 != null) {
                        a0.alias = null;
                        return new ClauseContext(a0, ctx.getClauseName(), this.alias);
                    } else {
                        return null;
                    }
                } else {
                    a1 = nestedConst;
                }
            }

            // When nothing changed, the handler gets this instance rather than a copy, so identity
            // is kept.
            if (a0 == arg0 && a1 == arg1) {
                return handler.handleFieldExpression(this);
            }
            return handler.handleFieldExpression(clone(a0, a1));
        }
        return null;
    }

    @Override
    public void toString(StringBuilder buffer) {
        buffer.append(getName()).append('(');
        toString(buffer, arg0);
        buffer.append(", ");
        toString(buffer, arg1);
        buffer.append(')');
    }

    /**
     * {@inheritDoc}
     * <p>
     * Compares the aliases and both arguments, and delegates the comparison of other parameters
     * to the abstract method {@link #parametersEqual(FieldExpression)}.
     */
    @Override
    public final boolean equals(Object obj) {
        // Aliases, subclass parameters and both arguments must all match; subclasses extend
        // equality only through parametersEqual.
        if (obj instanceof BinaryFieldExpression) {
            BinaryFieldExpression that = (BinaryFieldExpression)obj;
            return ObjectUtils.equals(this.alias, that.alias)
                && this.parametersEqual(that)
                && ObjectUtils.equals(this.arg0, that.arg0)
                && ObjectUtils.equals(this.arg1, that.arg1);
        } else {
            return false;
        }
    }

    @Override
    public final boolean equalsIgnoreAlias(FieldExpression obj) {
        if (obj instanceof BinaryFieldExpression) {
            BinaryFieldExpression that = (BinaryFieldExpression)obj;
            return this.parametersEqual(that)
                && equalsIgnoreAlias(this.arg0, that.arg0)
                && equalsIgnoreAlias(this.arg1, that.arg1);
        } else {
            return false;
        }
    }

    /**
     * Protected method to compare all of the argument-independent parameters of this expression with
     * another FieldExpression. Invoked by {@link #equals(Object)} and {@link #equalsIgnoreAlias(FieldExpression)}.
     * @param obj other field expression to compare to.
     * @return true if all parameters are equal.
     */
    protected abstract boolean parametersEqual(FieldExpression obj);

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = ObjectUtils.hashCode(result, arg0);
        result = ObjectUtils.hashCode(result, arg1);
        return result;
    }

    /**
     * Arguments are deep-copied, so changing a clone's arguments does not affect the original.
     */
    @Override
    public BinaryFieldExpression clone() {
        BinaryFieldExpression clone = (BinaryFieldExpression)super.clone();
        if (arg0 != null) {
            clone.arg0 = arg0.clone();
        }
        if (arg1 != null) {
            clone.arg1 = arg1.clone();
        }
        return clone;
    }

    /**
     * Create a copy of this expression with different arguments.
     * @param arg0 first argument, may be null.
     * @param arg1 second argument, may be null.
     */
    protected abstract FieldExpression clone(FieldExpression arg0, FieldExpression arg1);

    // INSTANCE PROPERTIES

    /**
     * First argument.
     */
    protected FieldExpression arg0 = null;

    /**
     * Second argument.
     */
    protected FieldExpression arg1 = null;
}
