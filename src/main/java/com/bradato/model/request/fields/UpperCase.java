/*
 * Upper-cases the string result of one child field expression, relying on the parent class for
 * traversal, equality and cloning.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UpperCase extends UnaryFieldExpression {

	@SuppressWarnings("unused")
    private UpperCase() {
	    // needed by JAXB
	}
	
	public UpperCase(String fieldName) {
	    this(fieldName, null);
	}
	
	public UpperCase(String fieldName, String alias) {
	    this(new StoredField(fieldName), alias);
	}

	public UpperCase(FieldExpression expression) {
		this(expression, null);
	}

	public UpperCase(FieldExpression expression, String alias) {
		super(expression, alias);
	}

	/**
	 * The result is STRING whatever the child's type.
	 */
	@Override
	public SchemaField.Type getType(Schema schema) {
		return SchemaField.Type.STRING;
	}

	/**
	 * The default alias is fixed as UPPER(...) around the child's alias, not built from getName.
	 */
	@Override
	protected String getDefaultAlias() {
	    return String.format("UPPER(%s)", getAlias(expression));
	}
	
	@Override
    public void toString(final StringBuilder buffer) {
        buffer.append(getName()).append('(');
        toString(buffer, expression);
        buffer.append(')');
    }

	@Override
	public int hashCode() {
		return super.hashCode();
	}

    /**
     * There are no extra parameters, so any UpperCase with an equal child matches.
     */
    @Override
    protected boolean parametersEqual(final FieldExpression other) {
        return other instanceof UpperCase;
    }
    
    @Override
    public UpperCase clone() {
        return (UpperCase)super.clone();
    }

    /**
     * Traversal uses this to rebuild the node around a replacement child, keeping the alias.
     */
    @Override
    protected UpperCase clone(FieldExpression e) {
        return new UpperCase(e, alias);
    }
}
