package com.bradato.util;

import com.bradato.model.request.fields.FieldExpression;

/**
 * Visits and rewrites field expressions, the field expression counterpart of a query handler.
 */
public interface FieldExpressionHandler {

    /**
     * Handles one field expression. Returning the same instance means the expression is unchanged,
     * another instance replaces it, and null removes it.
     *
     * @param expression the expression to handle.
     * @return the expression to use in its place, or null to remove it.
     */
    FieldExpression handleFieldExpression(FieldExpression expression);
}
