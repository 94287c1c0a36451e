package com.bradato.model.request.fields;

import com.bradato.messages.QueryRequest;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.FieldExpressionHandler;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base class of various field expressions that can be selected in a QueryRequest. Each
 * FieldExpression has a number of formatting and rewriting helper methods. Note that {@code
 * FieldExpression.equals()} compares on the expression structure, so two expressions that behave the
 * same way in the output may not {@code equals} unless they also had the same structure.
 *
 * <b>NOTE: </b> Any class that extends FieldExpression must be added to the list of subclasses
 * in the <code>XmlSeeAlso</code> annotation at the top of this class.
 */
@XmlSeeAlso({
    AggregateExpression.class,
    BinaryMathExpression.class,
    BooleanExpression.class,
    Cast.class,
    ClauseContext.class,
    Coalesce.class,
    Compare.class,
    Concat.class,
    ConstantExpression.class,
    DateFormat.class,
    DateMathExpression.class,
    DateDiff.class,
    DocBoost.class,
    Freshness.class,
    GeoBoost.class,
    GeoDistance.class,
    MatchingFields.class,
    MultiValueJoin.class,
    Reciprocal.class,
    ScopeField.class,
    ScoreExplain.class,
    StoredField.class,
    SubString.class,
    Teaser.class,
    ScopeTeaser.class,
    TitleCase.class,
    LowerCase.class,
    UpperCase.class,
    UnaryMathExpression.class
})
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class FieldExpression implements Cloneable, Serializable {
    // Computed from the runtime class on construction and never serialized; e.g. DocBoost yields
    // "DOCBOOST". Subclasses wanting another function name override getName instead.
    @XmlTransient
    private final String name = getClass().getSimpleName().toUpperCase();
    // Null means no explicit alias; getAlias then falls back to getDefaultAlias and toString
    // prints no AS clause.
    @XmlAttribute
    protected String alias = null;

    /** Creates an expression with no alias. */
    public FieldExpression () { }
    
    public FieldExpression (String alias) {
        this.alias = alias;
    }
    
    /**
     * Returns the name of this expression when used as a function. Defaults to the
     * upper-cased simple class name.
     *
     * @return expression function name.
     */
    public String getName () {
        return this.name;
    }

    /**
     * Attempts to determine output expression type based on the schema. This may or may not be accurate
     * depending on the level of complexity of the expression.  For example, MIN(Constant) on a 
     * String column will be a String, not a Number.
     * 
     * @param schema the Apollo schema.
     * @return output expression type as a SchemaField Type value.
     * 
     */
    public abstract SchemaField.Type getType (Schema schema);
    
    /**
     * Returns the output expression type based on the schema. The request is not used.
     *
     * @return output expression type as a SchemaField Type value.
     * @see #getType(Schema)
     */
    @Deprecated
    public final SchemaField.Type getType(Schema schema, QueryRequest request) {
        // The request argument is ignored; the result is the same as getType(schema).
        return getType(schema);
    }

    /**
     * Determines if the return value of this expression is multi-value (array of values).
     *
     * @return false if it is single-value only. Returns true by default.
     */
    public boolean isMultiValue () {
        // Defaults to multi-value; single-valued subclasses must override this to return false.
        return true;
    }

    /**
     * Determines if the value of this field is a constant. For instance,
     * it could be 'SPEED' or 5 times 10.
     *
     * @return true if this field expression evaluates to a constant. False
     * otherwise.
     */
    public abstract boolean isConstant ();

    /**
     * Returns the constant equivalent of this expression or
     * null if not constant.
     * @return the constant equivalent of this expression.
     *  null if not constant.
     */
    protected FieldExpression getConstant() {
        // Subclasses that can fold to a simpler constant override this; by default a constant
        // expression is its own constant.
        return isConstant() ? this : null;
    }
    
    /**
     * Determines if this field is an aggregate. This is used primarily by {@link QueryRequest}
     * in determining the use of a GROUPBY clause in the request.
     *
     * @return true if the field expression contains an aggregate function such as AVERAGE.
     * False if it does not contain any aggregate expressions.
     */
    public boolean isAggregate() {
        return false;
    }

    /**
     * Determine if the field was created using an alias for its output value
     * ('this AS &lt;alias&gt;').
     *
     * @return true if there is an alias specified for it.
     * False if it does not have an alias.
     */
    public boolean containsAlias () {
        return this.alias != null;
    }

    /**
     * Returns the alias used for this field expression's output
     * value in the result set when no alias was assigned.
     *
     * @return the default alias.
     */
    protected abstract String getDefaultAlias ();

    /**
     * Returns the normal alias to call this field expression's output
     * value with in the result set.
     *
     * @return alias.
     */
    public String getAlias () {
        // The default alias is recomputed on each call, so it follows later changes to parameters
        // or children.
        return this.alias == null ? getDefaultAlias () : this.alias;
    }
    
    /**
     * Set an alias by which to identify this FieldExpression in the response. This is equivalent to the
     * notation '[field] AS 'my alias''.
     *
     * @param alias Name to use for the field when refering to it in the result set.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Attach an alias name by which to identify this FieldExpression in the response.
     * This is equivalent to the notation '[field] AS 'my alias''.
     *
     * @param alias name for the FieldExpression.
     * @return the FieldExpression with the new alias.
     */
    public FieldExpression as (String alias) {
        // Mutates and returns this instance rather than a copy; any holder of the same object sees
        // the new alias.
        this.alias = alias;
        return this;
    }

    /**
     * Gets the field name associated with this expression, if
     * it is a Stored Field expression.
     * @return null if not, otherwise the field name.
     */
    public String getFieldName () {
        return null;
    }

    /**
     * Determines if this expression has children.
     * @return true if this expression has children. False if not.
     **/
    public abstract boolean hasChildren();
    
    /**
     * Returns a FieldExpression where this field expression's
     * children expressions have been replaced with the FieldExpressions
     * returned by the handler.
     * @param handler handler to use.
     * @return field expression the result of calling the handler on each child.
     **/
    public abstract FieldExpression traverseChildren(FieldExpressionHandler handler);
    
    /**
     * Invokes {@code handler.handleFieldExpression(this)} and returns the result.
     *
     * @param handler the function to call.
     * @return result of the function.
     **/
    public FieldExpression traverse(FieldExpressionHandler handler) {
        // Only this node is passed to the handler; descending into children is left to the
        // handler, e.g. through traverseChildren.
        return handler.handleFieldExpression(this);
    }

    /**
     * Rewrite expression children, this may change the underlying expression object. Classes
     * that override this method must call each child's rewrite method afterwards.
     *
     * @param handler user defined value to pass into the rewrite of the children
     * @param recursive if true, the method will recursively rewrite client components
     */
    public void rewrite(QueryHandler handler, boolean recursive) {
        // no-op by default
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Only the alias is hashed here; subclasses combine their parameters with this value.
        return ObjectUtils.hashCode(this.alias);
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        // Subclasses write only the expression body; the AS clause is added here for explicit
        // aliases only, never for the default alias.
        StringBuilder buffer = new StringBuilder();
        toString(buffer);

        if (this.alias != null) {
            buffer.append(" AS ");
            quote(buffer, this.alias);
        }
        return buffer.toString();
    }

    /**
     * Appends this object's related Apollo Request representation to the specified {@link StringBuilder}. 
     * @param buffer destination for the string representation.
     */
    public abstract void toString(StringBuilder buffer);
    
    /**
     * Appends a field name to the given buffer, quoted as needed.
     *
     * @param buffer the {@link StringBuilder} to append to.
     * @param text the text to append to the buffer.
     */
    protected static void quote(StringBuilder buffer, String text) {
        ModelStringUtils.quoteFieldName(buffer, text);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object other) {
        if (other instanceof FieldExpression) {
            FieldExpression o = (FieldExpression) other;
            // Aliases must match, with two null aliases counting as equal, before the structure is
            // compared.
            return ObjectUtils.equals(this.alias, o.alias)
                && equalsIgnoreAlias(o);
        }
        return false;
    }

    /**
     * Returns true if this object and the other represent the same expression, ignoring aliases.
     *
     * @param other object to compare with.
     * @return true if they match, except for any alias. Otherwise false.
     */
    public abstract boolean equalsIgnoreAlias (FieldExpression other);

    /**
     * Determines if the two FieldExpression objects are the same, ignoring aliases.
     *
     * @param first first expression to test, may be null.
     * @param second second expression to compare against, may be null.
     * @return true if they are the same, false if they are not.
     */
    protected static boolean equalsIgnoreAlias(FieldExpression first, FieldExpression second) {
        // Null-tolerant: two nulls are equal, and null never equals a non-null expression.
        if (first == null) {
            return second == null;
        }
        if (second == null) {
            return false;
        }
        return first.equalsIgnoreAlias(second);
    }

    /**
     * Create a shallow copy of this object.
     *
     * @return shallow copy of this object. It has the same internal expressions as
     * this expression.
     */
    @Override
    public FieldExpression clone () {
        try {
            // The class implements Cloneable, so this exception cannot occur; it is wrapped
            // unchecked only to satisfy the compiler. The copy is shallow and shares child
            // expressions.
            return (FieldExpression)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns a copy of this array, truncated or null padded to the given length.
     * This method will preserve null internal values. If it is shorter than length,
     * the array will be padded with nulls.
     * 
     * @param args array of FieldExpressions.
     * @param length length of the resulting array.
     *
     * @return copy of this array, truncated to length. Null padded if needed.
     */
    public static final FieldExpression[] copyOf(FieldExpression[] args, int length) {
        // For example, 3 entries and length 5 give the 3 entries followed by 2 nulls, while length
        // 2 keeps the first 2. A negative length throws NegativeArraySizeException and a null
        // array throws NullPointerException.
        FieldExpression[] copy = new FieldExpression[length];
        System.arraycopy(args, 0, copy, 0, Math.min(args.length, length));
        return copy;
    }
    
    /**
     * Outputs the appropriate alias string to use for a single field expression.
     *
     * @return The alias of the field expression, or if it is null, the string "NULL()".
     */
    protected static final String getAlias(FieldExpression expr) {
        // "NULL()" stands in for a missing sub-expression so that default aliases stay
        // well-formed.
        return expr == null? "NULL()" : expr.getAlias();
    }

    /**
     * Appends the full expression to the StringBuilder. If the field expression
     * is null, the string "NULL()" will be appended to the buffer.
     * @param buffer the StringBuilder
     * @param expr the field expression
     */
    protected static final void toString(StringBuilder buffer, FieldExpression expr) {
        if (expr == null) {
            // Same "NULL()" placeholder as getAlias, so printed and alias forms agree on missing
            // children.
            buffer.append("NULL()");
        } else {
            expr.toString(buffer);
        }
    }
}
