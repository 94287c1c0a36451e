/*
 * Applies one single-argument math function, picked by the Method enum, to one child field
 * expression held by the parent class. The method decides the name used in the alias and string
 * form, fixes the result type from the child's type, and takes part in equality, hashing and
 * cloning. Traversal rebuilds the node through clone(FieldExpression), so the method and alias
 * survive a child swap.
 */
package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
public final class UnaryMathExpression extends UnaryFieldExpression
{
    @XmlType(name = "unaryMathExpressionMethod")
	public static enum Method {
		DEGREES,
		RADIANS,
		ABS,
		ACOS,
		ASIN,
		ATAN,
		COS,
		LN,
		SQRT,
		SIN,
		TAN,
		COT,
		SIGN,
		CEILING,
		FLOOR,
		ROUND,
		RANDOM,
	}
	
	/**
	 * Defaults to ABS so an instance built by JAXB without this attribute still has a non-null
	 * method for getName and getType.
	 */
	@XmlAttribute
	private Method method = Method.ABS;

	
	@SuppressWarnings("unused")
    private UnaryMathExpression() {
	    // needed by JAXB
	}
	
	public UnaryMathExpression(Method method, String fieldName) {
	    this(method, fieldName, null);
	}

	public UnaryMathExpression(Method method, String fieldName, String alias) {
	    this(method, new StoredField(fieldName), alias);
	}
	
	public UnaryMathExpression(Method method, FieldExpression expression) {
		this(method, expression, null);
	}

	/**
	 * The parent constructor runs first, so a null method is rejected only after the child and
	 * alias are stored.
	 */
	public UnaryMathExpression(Method method, FieldExpression expression, String alias) {
		super(expression, alias);
		if (method == null) {
			throw new IllegalArgumentException("method cannot be null");
		}
		this.method = method;
	}
	
	@Override
	public String getName() {
		return method.toString();
	}

    @Override
	public SchemaField.Type getType(final Schema schema) {
		// With no child there is no type to inherit, so DOUBLE is reported.
		if (expression != null) {
			final SchemaField.Type type = expression.getType(schema);
			switch (method) {
			case ABS:
				return type;
			case CEILING:
				return type;
			case FLOOR:
				return type;
			case ROUND:
				return type;
			case SIGN:
				return SchemaField.Type.INTEGER;
			case RANDOM:
				return SchemaField.Type.INTEGER;
			case DEGREES:
				return type == SchemaField.Type.POINT ? SchemaField.Type.POINT : SchemaField.Type.DOUBLE;
            case RADIANS:
                return type == SchemaField.Type.POINT ? SchemaField.Type.POINT : SchemaField.Type.DOUBLE;
			default:
				return SchemaField.Type.DOUBLE;
			}
		} else {
			return SchemaField.Type.DOUBLE;
		}
	}
	
	/**
	 * RANDOM is reported non-constant even over a constant child; every other method follows the
	 * child.
	 */
	@Override
	public boolean isConstant() {
	    if (method != Method.RANDOM) {
	        return super.isConstant();
	    } else {
	        return false;
	    }
	}

	/**
	 * @return the method
	 */
	public Method getMethod() {
		return method;
	}

	/**
	 * Called by the parent's final equals and equalsIgnoreAlias, so equal children can still
	 * differ by method.
	 */
	@Override
	protected boolean parametersEqual(final FieldExpression other) {
	    return other instanceof UnaryMathExpression && method == ((UnaryMathExpression)other).method;
	}
	
	@Override
	public int hashCode() {
		return ObjectUtils.hashCode(super.hashCode(), method);
	}

	@Override
    public UnaryMathExpression clone() {
	    return (UnaryMathExpression)super.clone();
	}
	
    /**
     * Builds a new instance with the same method and alias around the replacement child.
     */
    @Override
    protected UnaryMathExpression clone(final FieldExpression e) {
        return new UnaryMathExpression(method, e, alias);
    }
}
