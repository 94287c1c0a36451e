package com.bradato.model.query;

/**
 * The public parameter API of a query: named values that control how the
 * query behaves.
 */
public interface QueryParameters {
}
