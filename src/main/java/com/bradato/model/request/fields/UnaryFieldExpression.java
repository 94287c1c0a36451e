package com.bradato.model.request.fields;

import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

/**
 * Abstract base class for field expressions that only take a single argument.
 */
public abstract class UnaryFieldExpression extends FieldExpression
{
    
	/**
	 * The single argument; null means an empty expression, for which the predicates below report
	 * false and getFieldName reports null.
	 */
	protected FieldExpression expression = null;

	
	/**
	 * Instantiates an empty expression.
	 */
	public UnaryFieldExpression() {
		// nothing to do
	}
	
	/**
	 * Instantiates an empty expression with an alias.
	 * @param alias an alias for the resulting field
	 */
	public UnaryFieldExpression(String alias) {
        super(alias);
    }
	
	public UnaryFieldExpression(FieldExpression argument) {
		this.expression = argument;
	}

	/**
	 * Instantiates an expression with an argument and an alias.
	 * @param argument the expression to be evaluated
	 * @param alias an alias for the resulting field
	 */
	public UnaryFieldExpression(FieldExpression argument, String alias) {
        super(alias);
        this.expression = argument;
    }

	@Override
	public boolean isConstant() {
		// With no argument there is nothing to inherit, so an empty expression counts as not
		// constant, not multi-valued and not aggregate.
		return expression != null ? expression.isConstant() : false;
	}

	@Override
	public boolean isMultiValue() {
		return expression != null ? expression.isMultiValue() : false;
	}

	@Override
	public boolean isAggregate() {
		return expression != null ? expression.isAggregate() : false;
	}

	/**
	 * Gets the expression to be evaluated.
	 * @return the field expression to be evaluated by this function.
	 */
	public FieldExpression getExpression() {
		return expression;
	}
	
	/**
	 * Sets the expression to be evaluated.
	 * @param expression the expression to be evaluated by this function.
	 */
	public void setExpression(FieldExpression expression) {
        this.expression = expression;
    }
	
	@Override
    public String getFieldName() {
	    return expression != null ? expression.getFieldName() : null;
	}

	@Override
	protected String getDefaultAlias() {
	    // Wraps this expression's name around the string getAlias returns for the argument, so
	    // name SQRT and argument string price give "SQRT(price)".
	    return String.format("%s(%s)", getName(), getAlias(expression));
	}
	
	@Override
	public boolean hasChildren() {
		// Always true, even while the argument is still null.
		return true;
	}

    @Override
    public void rewrite(final QueryHandler handler, final boolean recursive) {
        if (expression != null) {
            expression.rewrite(handler, recursive);
        }
    }
	
    @Override
    public FieldExpression traverseChildren(final FieldExpressionHandler handler) {
        // A null result from the handler drops this whole expression. The same instance back means
        // nothing changed, so this is returned unchanged. Any other result yields a copy holding
        // the new argument, so the original tree is never modified.
        final FieldExpression e = expression != null ? handler.handleFieldExpression(expression) : null;
        
        if (e == null) {
            return null;
        } else if (e == expression) {
            return this;
        } else {
            return clone(e);
        }
    }
    
    @Override
    public FieldExpression traverse(final FieldExpressionHandler handler) {
        // The argument is traversed before this node, so the handler always sees children before
        // parents.
        final FieldExpression e = expression != null ? expression.traverse(handler) : null;

        if (e == null) {
            return null;
        } else if (e instanceof ClauseContext) { // pass clause context up 
            final ClauseContext c = (ClauseContext)e;
            final FieldExpression child = handler.handleFieldExpression(clone(c.getExpression()));
            
            if (child != null) {
                // The alias moves to the ClauseContext, so it must not also stay on the inner
                // expression.
                child.alias = null; // the alias is really part of the clause here
                return new ClauseContext(child, c.getClauseName(), alias);
            } else {
                return null;
            }
        } else if (e == expression) {
            return handler.handleFieldExpression(this);
        } else {
            return handler.handleFieldExpression(clone(e));
        }
    }

	@Override
    public void toString(final StringBuilder buffer) {
        buffer.append(getName()).append('(');
        toString(buffer, expression);
        buffer.append(')');
	}

    @Override
    public final boolean equals(final Object other) {
        if (other instanceof UnaryFieldExpression) {
            final UnaryFieldExpression o = (UnaryFieldExpression)other;
            // Final so that every subclass compares alias and argument the same way;
            // subclass-specific state is checked only through parametersEqual.
            return ObjectUtils.equals(alias, o.alias) && parametersEqual(o) && ObjectUtils.equals(expression, o.expression);
        }
        
        return false;
	}

    @Override
    public final boolean equalsIgnoreAlias(final FieldExpression other) {
        if (other instanceof UnaryFieldExpression) {
            final UnaryFieldExpression o = (UnaryFieldExpression)other;
            return parametersEqual(o) && equalsIgnoreAlias(expression, o.expression);
        }
        
        return false;
    }

    /**
     * Returns whether this expression has the same parameters (extra properties) as
     * another expression. 
     * This method is called by {@link #equals(Object)} to continue checking for equality.
     *
     * @param other the other expression
     * @return <code>true</code> if this field expression has the same parameters as the other
     */
    protected abstract boolean parametersEqual(FieldExpression other);
    
    @Override
    public int hashCode() {
        // Subclasses with extra parameters combine them with this value, as UnaryMathExpression
        // does with its method.
        return ObjectUtils.hashCode(super.hashCode(), expression);
    }

    @Override
    public FieldExpression clone() {
        final UnaryFieldExpression clone = (UnaryFieldExpression)super.clone();
        
        if (expression != null) {
            // The argument is copied deeply so that a clone can be rewritten without touching the
            // original tree.
            clone.expression = expression.clone();
        }
        
        return clone;
    }
    
    /**
     * Makes a copy of this expression with just a different child expression.
     *
     * @param e the new child expression
     * @return a new expression of the same type
     */
    protected FieldExpression clone(final FieldExpression e) {
        // Unlike clone(), the given argument is used as is and not copied, so the caller's
        // instance becomes the clone's child.
        final UnaryFieldExpression clone = (UnaryFieldExpression)super.clone();
        clone.expression = e;
        return clone;
    }
}
