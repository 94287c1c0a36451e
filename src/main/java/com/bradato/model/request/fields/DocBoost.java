package com.bradato.model.request.fields;

import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.FieldExpressionHandler;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Boosts the score of documents with the given 'ids'.
 * <pre>
 * select primaryKey, DOCBOOST() from default
 * </pre>
 */
@XmlRootElement
public final class DocBoost extends FieldExpression {
    /**
     * One shared empty array stands for "no ids", so ids is never null; sharing is harmless
     * because a zero-length array cannot be changed.
     */
    private static final String[] DEFAULT_IDS = new String[0];

    private String[] ids = DocBoost.DEFAULT_IDS;

    /** Used by JAXB. */
    private DocBoost() {
        // Needed by JAXB
    }

    /**
     * Creates a DocBoost FieldExpression with the given 'ids'.
     * @param ids Boost IDs
     */
    public DocBoost(String... ids) {
        setIds(ids);
    }

    /**
     * Creates a DocBoost FieldExpression using ids from the 'ids' List. The default alias is
     * used.
     * @param ids list of ids.
     */
    public DocBoost(List<String> ids) {
        this(ids, null);
    }

    /**
     * Creates a DocBoost FieldExpression using ids from the 'ids' List. The alias is
     * is used.
     * @param ids list of ids.
     * @param alias the alias for the expression.
     */
    public DocBoost(List<String> ids, String alias) {
        super(alias);
        setIds(ids);
    }

    /**
     * DocBoost does not take any sub-expressions.
     * @return false - does not have any children.
     **/
    @Override
    public boolean hasChildren() {
        return false;
    }

    /**
     * Output expression type - always <code>Type.DOUBLE</code>.
     * @param schema unused by this method.
     * @return Type.DOUBLE
     */
    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.DOUBLE;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isConstant() {
        // With no ids there is nothing to boost, so the expression is treated as constant.
        return this.ids.length == 0;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isMultiValue() {
        return false;
    }

    /**
     * Returns a clone of the ids in this expression.
     * @return id clone.
     */
    public String[] getIds() {
        return this.ids.clone();
    }

    /**
     * Sets the ids for this DocBoost expression.
     * @param value id values, or null for none.
     */
    public void setIds(String... value) {
        if (value == null) {
            this.ids = DocBoost.DEFAULT_IDS;
        } else {
            // The caller's array is stored as given, not copied, so the caller must not modify it
            // afterwards; only the List overload takes a copy.
            this.ids = value;
        }
    }

    /**
     * Sets the ids for this DocBoost expression.
     * @param value id values.
     */
    public void setIds(List<String> value) {
        if (value == null) {
            this.ids = DocBoost.DEFAULT_IDS;
        } else {
            // Copies the list, so later changes to the list do not reach this expression.
            this.ids = value.toArray(new String[value.size()]);
        }
    }

    /**
     * Returns the default alias used by this expression.
     * @return 'DOCBOOST()'
     */
    @Override
    protected String getDefaultAlias() {
        // getName is not overridden, so this is always "DOCBOOST()".
        return getName() + "()";
    }

    /**
     * Has no effect on this expression.
     * @param handler handler to use.
     * @return this.
     */
    @Override
    public FieldExpression traverseChildren(FieldExpressionHandler handler) {
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public void toString(StringBuilder buffer) {
        buffer.append(getName()).append('(');
        // Ids are joined with commas and no spaces, each passed through quote; e.g. ids a and b
        // give DOCBOOST(a,b) before quoting, and no ids give DOCBOOST().
        if (this.ids != null && this.ids.length > 0) {
            quote(buffer, this.ids[0]);
            for (int i = 1; i < this.ids.length; ++i) {
                buffer.append(',');
                quote(buffer, this.ids[i]);
            }
        }
        buffer.append(')');
    }

    /** {@inheritDoc} */
    @Override
    public boolean equalsIgnoreAlias(FieldExpression other) {
        // Order matters: Arrays.equals treats {a,b} and {b,a} as different.
        return other instanceof DocBoost
        && Arrays.equals(this.ids, ((DocBoost) other).ids);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Alias is left out, but equal objects still hash alike because equals also requires equal
        // ids.
        return Arrays.hashCode(this.ids);
    }
}
