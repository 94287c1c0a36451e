package com.bradato.model.request.facet;

/**
 * Defines which documents of the result set facet counts are computed from.
 */
public enum ShallowMode {
    /**
     * Restricts facet counts to the top-ranked documents in the result set.
     */
    TOP_ROWS,

    /**
     * Restricts facet counts to a sample of the result set.
     */
    SAMPLE,

    /**
     * Computes facets from all documents in the result set.
     */
    ALL_DOCS,
}
