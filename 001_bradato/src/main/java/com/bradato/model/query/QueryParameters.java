package com.bradato.model.query;

import java.util.Iterator;
import java.util.Map;

/**
 * The public parameter API of a query: named values that control how the
 * query behaves.
 */
public interface QueryParameters {

    /**
     * Returns the value of a parameter.
     *
     * @param name The parameter name.
     * @return The value, or null if it is not set.
     */
    Object getParameter(String name);

    /**
     * Returns the value of a parameter as text.
     *
     * @param name         The parameter name.
     * @param defaultValue The value returned when the parameter is not set.
     * @return The value as text, or the default.
     */
    String getParameter(String name, String defaultValue);

    /**
     * Returns the value of a parameter as an int.
     *
     * @param name         The parameter name.
     * @param defaultValue The value returned when the parameter is not set or not a number.
     * @return The value as an int, or the default.
     */
    int getParameter(String name, int defaultValue);

    /**
     * Returns the value of a parameter as a boolean.
     *
     * @param name         The parameter name.
     * @param defaultValue The value returned when the parameter is not set or not a boolean.
     * @return The value as a boolean, or the default.
     */
    boolean getParameter(String name, boolean defaultValue);

    /**
     * Sets a parameter. A null value removes it.
     *
     * @param name  The parameter name.
     * @param value The parameter value.
     */
    void setParameter(String name, Object value);

    /**
     * Indicates whether a parameter is set.
     *
     * @param name The parameter name.
     * @return True if the parameter is set.
     */
    boolean containsParameter(String name);

    /**
     * Indicates whether any parameter is set.
     *
     * @return True if at least one parameter is set.
     */
    boolean containsParameters();

    /**
     * Returns a read-only iterator over the parameters.
     *
     * @return The iterator, or null when there are no parameters.
     */
    Iterator<Map.Entry<String, Object>> parameters();
}
