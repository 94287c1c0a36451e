package com.bradato.model.query;

import java.io.Serializable;

/**
 * One entry of the parameter chain of a {@link QueryComponent}: a name, its
 * value and the next entry.
 */
final class Parameter implements Serializable {

    /**
     * The parameter name.
     */
    String name;

    /**
     * The parameter value, a base type such as String, Boolean or Integer.
     */
    Object value;

    /**
     * The next entry of the chain, or null for the last one.
     */
    Parameter next;

    /**
     * Constructor for the last entry of a chain.
     *
     * @param name  The parameter name.
     * @param value The parameter value.
     */
    Parameter(final String name, final Object value) {
        this.name = name;
        this.value = value;
    }
}
