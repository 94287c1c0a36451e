package com.bradato.model.request.facet;

import com.bradato.model.request.fields.FieldExpression;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Tells the server to generate a facet on the results report based on a {@link FieldExpression} that the server will evaluate.
 * The facet is named after the alias of the expression.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class FunctionFacetRequest extends FieldExpressionFacetRequest {
    private FieldExpression function = null;

    /**
     * Required by JAXB.
     */
    @SuppressWarnings("unused")
    private FunctionFacetRequest() {
    }

    /**
     * Constructs a new facet request for the specified field expression.
     *
     * @param function the field expression to compute the facet over.
     */

    public FunctionFacetRequest(FieldExpression function) {
        // No field name is given; the facet is identified by the alias of the expression instead.
        super(null);
        this.function = function;
    }

    /**
     * Constructs a new facet request for the specified expression and shallow mode.
     *
     * @param function the field expression to compute the facet over.
     * @param mode the shallow-meta-mode.
     */

    public FunctionFacetRequest(FieldExpression function, ShallowMode mode) {
        this(function);
        setShallowMode(mode);
    }

    /**
     * Needs a non-null expression, otherwise this throws NullPointerException.
     */
    @Override
    public String getName() {
        // The facet name is the alias of the expression.
        return function.getAlias();
    }

    @Override
    public FieldExpression getFieldExpression() {
        return function;
    }

    public void setFieldExpression(FieldExpression value) {
        function = value;
    }

    @Override
    protected void addName(StringBuilder buffer) {
        // The quoted alias stands in for the field name in the request string. It also needs a
        // non-null expression.
        ModelStringUtils.quoteFieldName(buffer, function.getAlias());
    }

    @Override
    protected int addParameters(StringBuilder buffer, int index) {
        // shallow=true and the expression are written before the base and shallow-mode parameters.
        // A null expression omits field, but shallow is still sent.
        index = addParameter(buffer, index, "shallow", "true");
        if (this.function != null) {
            StringBuilder f = new StringBuilder();
            this.function.toString(f);
            index = addParameter(buffer, index, "field", f.toString());
        }
        return super.addParameters(buffer, index);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if ((other instanceof FunctionFacetRequest) && super.equals(other)) {
            FunctionFacetRequest o = (FunctionFacetRequest)other;
            return ObjectUtils.equals(function, o.function);
        }
        return false;
    }
}
