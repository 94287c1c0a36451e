package com.bradato.model.request.relevancy;

/**
 * Represents modes to execute a proximity search.
 */
public enum ProximityMode {
    /** Execute the default phrase search. */
    DEFAULT,
    /** Execute a disjunctive phrase search.  I.e., one that will score partial or multiple phrase matches. */
    OR
}
