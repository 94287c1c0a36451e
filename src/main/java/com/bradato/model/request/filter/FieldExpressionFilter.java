/*
 * Wraps a field expression so a computed condition can be used as a request filter. Rewriting,
 * equality, hashing and cloning all delegate to the wrapped expression. Both toString and
 * toQueryString emit the WHERE form, which quotes the expression's own text so it can be parsed
 * back.
 */
package com.bradato.model.request.filter;

import com.bradato.model.request.fields.FieldExpression;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public final class FieldExpressionFilter extends Filter
{
    /**
     * May be null, as from the parser; the methods here that dereference it check for null first.
     */
    private FieldExpression fieldExpression;
    
    
    protected FieldExpressionFilter() {
        // needed by JAXB
    }
    
    public FieldExpressionFilter(final FieldExpression field) {
        setFieldExpression(field);
    }

    
    /**
     * @return the fieldExpression
     */
    public FieldExpression getFieldExpression() {
        return fieldExpression;
    }

    /**
     * @param value the fieldExpression to set
     */
    public void setFieldExpression(FieldExpression value) {
        this.fieldExpression = value;
    }
    
    @Override
    public void rewrite(final QueryHandler handler, final boolean recursive) {
        if (fieldExpression != null) {
            fieldExpression.rewrite(handler, recursive);
        }
    }

    /**
     * Only the expression is compared, and hashCode uses the same value, so the two stay
     * consistent.
     */
    @Override
    public boolean equals(final Object other) {
        if (other instanceof FieldExpressionFilter) {
            return ObjectUtils.equals(fieldExpression, ((FieldExpressionFilter)other).fieldExpression);
        }
        
        return false;
    }
    
    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(fieldExpression);
    }
    
    /**
     * The parent clone copies only the reference, so the expression is cloned too; otherwise copy
     * and original would share one expression object.
     */
    @Override
    public FieldExpressionFilter clone() {
        final FieldExpressionFilter f = (FieldExpressionFilter)super.clone();
        
        if (fieldExpression != null) {
            f.fieldExpression = fieldExpression.clone();
        }
        
        return f;
    }

    /**
     * Reuses the query form so the string output and the request syntax are the same.
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        toQueryString(buffer);
        return buffer.toString();
    }

    @Override
    public void toQueryString(final StringBuilder buffer) {
        if (fieldExpression != null) {
            buffer.append("WHERE(");
            // The expression text goes through ModelStringUtils.quote, matching the quoted form
            // written for the null case.
            ModelStringUtils.quote(buffer, fieldExpression.toString());
            buffer.append(')');
        } else {
            // we have a null expression from the parser but we need to write something that can be re-parsed
            buffer.append("WHERE(\"NULL()\")");
        }
    }
}
