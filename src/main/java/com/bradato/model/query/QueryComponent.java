package com.bradato.model.query;

import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

/**
 * The {@code QueryComponent} class is the common base of queries, join
 * clauses and phrases. It holds the named parameters of a component and
 * knows how to print them in the query language.
 * <p>
 * Parameters are kept as a chain in insertion order. Setting an existing
 * name replaces its value in place and setting a null value removes it.
 * Names are stored and looked up exactly as given.
 */
@XmlTransient
public abstract class QueryComponent implements Cloneable, Serializable {

    /**
     * The head of the parameter chain, or null when no parameter is set.
     */
    @XmlTransient
    protected Parameter parameters;

    /**
     * Constructor.
     */
    protected QueryComponent() {
    }

    /**
     * Sets a named parameter. A null value removes the parameter.
     * Subclasses check the names they know and pass the others here.
     *
     * @param name  The parameter name.
     * @param value The parameter value.
     */
    public void setParameter(final String name, final Object value) {
        if ("language".equalsIgnoreCase(name)) {
            // Stored under the lowercase name so that getLocale finds it.
            setStringParameter("language", value);
        } else {
            setObjectParameter(name, value);
        }
    }

    /**
     * Returns the value of a parameter, including the values that
     * subclasses keep in fields.
     *
     * @param name The parameter name.
     * @return The value, or null if it is not set.
     */
    public Object getParameter(final String name) {
        final Object internal = getInternalParameter(name);
        if (internal != null) {
            return internal;
        }
        final Parameter p = findParameter(name);
        return p != null ? p.value : null;
    }

    /**
     * Returns the value of a parameter as text.
     *
     * @param name         The parameter name.
     * @param defaultValue The value returned when the parameter is not set.
     * @return The value as text, or the default.
     */
    public String getParameter(final String name, final String defaultValue) {
        final Object value = getParameter(name);
        return value != null ? value.toString() : defaultValue;
    }

    /**
     * Returns the value of a parameter as an int.
     *
     * @param name         The parameter name.
     * @param defaultValue The value returned when the parameter is not set or not a number.
     * @return The value as an int, or the default.
     */
    public int getParameter(final String name, final int defaultValue) {
        final Object value = getParameter(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the value of a parameter as a boolean.
     *
     * @param name         The parameter name.
     * @param defaultValue The value returned when the parameter is not set or not a boolean.
     * @return The value as a boolean, or the default.
     */
    public boolean getParameter(final String name, final boolean defaultValue) {
        final Boolean result = toBoolean(getParameter(name));
        return result != null ? result : defaultValue;
    }

    /**
     * Indicates whether the parameter chain holds the given name. Values
     * that subclasses keep in fields are not counted.
     *
     * @param name The parameter name.
     * @return True if the parameter is set.
     */
    public boolean containsParameter(final String name) {
        return findParameter(name) != null;
    }

    /**
     * Indicates whether any parameter is set.
     *
     * @return True if at least one parameter is set.
     */
    public boolean containsParameters() {
        return parameters != null;
    }

    /**
     * Returns a read-only iterator over the parameters in the order they
     * were set.
     *
     * @return The iterator, or null when there are no parameters.
     */
    public Iterator<Map.Entry<String, Object>> parameters() {
        if (parameters == null) {
            return null;
        }
        return new Iterator<Map.Entry<String, Object>>() {
            private Parameter current = parameters;

            @Override
            public boolean hasNext() {
                return current != null;
            }

            @Override
            public Map.Entry<String, Object> next() {
                if (current == null) {
                    throw new NoSuchElementException();
                }
                final Map.Entry<String, Object> entry =
                        new AbstractMap.SimpleImmutableEntry<String, Object>(current.name, current.value);
                current = current.next;
                return entry;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Sets each of the given parameters through {@link #setParameter(String, Object)}.
     *
     * @param values The parameters, or null for none.
     */
    public void setParameters(final Map<String, Object> values) {
        setParameters(values, true);
    }

    /**
     * Sets each of the given parameters through {@link #setParameter(String, Object)}.
     *
     * @param values   The parameters, or null for none.
     * @param override Whether parameters that are already set are replaced.
     */
    public void setParameters(final Map<String, Object> values, final boolean override) {
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (override || !containsParameter(entry.getKey())) {
                    setParameter(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Reads an int parameter value.
     *
     * @param value        The value: a Number, text or null.
     * @param defaultValue The value returned for null or blank text.
     * @return The int value.
     * @throws IllegalArgumentException If the value is not a number.
     */
    protected int parseIntParameter(final Object value, final int defaultValue) throws IllegalArgumentException {
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value instanceof CharSequence) {
            final String text = value.toString().trim();
            // A blank value reads as unset.
            return text.length() == 0 ? defaultValue : Integer.parseInt(text);
        } else {
            throw new IllegalArgumentException("Not an integer value: " + value);
        }
    }

    /**
     * Stores a parameter value as is. A null value removes the parameter.
     *
     * @param name  The parameter name.
     * @param value The parameter value.
     */
    protected void setObjectParameter(final String name, final Object value) {
        if (value == null) {
            removeParameter(name);
            return;
        }
        final Parameter p = findParameter(name);
        if (p != null) {
            p.value = value;
        } else if (parameters == null) {
            parameters = new Parameter(name, value);
        } else {
            // Appended at the end, so the chain keeps the order in which parameters were set.
            Parameter last = parameters;
            while (last.next != null) {
                last = last.next;
            }
            last.next = new Parameter(name, value);
        }
    }

    /**
     * Stores a parameter value as text. A null value removes the parameter.
     *
     * @param name  The parameter name.
     * @param value The parameter value; its {@code toString()} is stored.
     */
    protected void setStringParameter(final String name, final Object value) {
        setObjectParameter(name, value != null ? value.toString() : null);
    }

    /**
     * Stores a parameter value as a Boolean. A null value removes the parameter.
     *
     * @param name  The parameter name.
     * @param value A Boolean, a number (non-zero is true) or boolean text.
     * @throws IllegalArgumentException If the value is not a boolean.
     */
    protected void setBooleanParameter(final String name, final Object value) throws IllegalArgumentException {
        final Boolean result = toBoolean(value);
        if (value != null && result == null) {
            throw new IllegalArgumentException("Parameter " + name + " must be a boolean: " + value);
        }
        setObjectParameter(name, result);
    }

    /**
     * Stores a parameter value as a non-negative Integer. A null value
     * removes the parameter.
     *
     * @param name  The parameter name.
     * @param value A number or integer text.
     * @throws IllegalArgumentException If the value is negative or not a number.
     */
    protected void setUnsignedParameter(final String name, final Object value) throws IllegalArgumentException {
        if (value == null) {
            removeParameter(name);
        } else {
            setObjectParameter(name, toUnsigned(name, value));
        }
    }

    /**
     * Stores one of the allowed values of a parameter, in the allowed
     * spelling. A null value removes the parameter.
     *
     * @param name    The parameter name.
     * @param value   The value, matched against the allowed values ignoring case.
     * @param allowed The allowed values.
     * @throws IllegalArgumentException If the value is not one of the allowed values.
     */
    protected void setEnumParameter(final String name, final Object value, final String... allowed)
            throws IllegalArgumentException {
        if (value == null) {
            removeParameter(name);
            return;
        }
        final String text = value.toString().trim();
        for (String a : allowed) {
            if (a.equalsIgnoreCase(text)) {
                setObjectParameter(name, a);
                return;
            }
        }
        final StringBuilder message = new StringBuilder();
        message.append("Parameter ").append(name).append(" must be one of ");
        for (int i = 0; i < allowed.length; i++) {
            if (i > 0) {
                message.append(", ");
            }
            message.append(allowed[i]);
        }
        message.append(": ").append(value);
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * Stores a rollup parameter: a Boolean or a non-negative Integer limit.
     * A null value removes the parameter.
     *
     * @param name  The parameter name.
     * @param value A Boolean, a number, integer text or boolean text.
     * @throws IllegalArgumentException If the value is none of these.
     */
    protected void setRollupParameter(final String name, final Object value) throws IllegalArgumentException {
        if (value == null || value instanceof Boolean) {
            setObjectParameter(name, value);
        } else if (value instanceof Number) {
            setObjectParameter(name, toUnsigned(name, value));
        } else {
            final String text = value.toString().trim();
            final Boolean bool = ObjectUtils.parseBoolean(text);
            if (bool != null) {
                setObjectParameter(name, bool);
            } else {
                setObjectParameter(name, toUnsigned(name, text));
            }
        }
    }

    /**
     * Indicates whether a parameter is written in the compact form.
     *
     * @param key   The parameter name.
     * @param value The parameter value.
     * @return True if the parameter is written in the compact form.
     */
    protected boolean isCompactParameter(final String key, final Object value) {
        return true;
    }

    /**
     * Returns the value of a parameter that a subclass keeps in a field.
     *
     * @param name The parameter name.
     * @return The value, or null if the name is not kept in a field.
     */
    protected Object getInternalParameter(final String name) {
        return null;
    }

    /**
     * Writes the parameters as {@code name=value} items separated by
     * {@code ", "}, with no separator before the first one.
     *
     * @param buffer  The buffer on which to write the parameters.
     * @param compact If the expression should be written out in a compressed form.
     */
    protected void addParameters(final StringBuilder buffer, final boolean compact) {
        writeParameters(buffer, compact, false);
    }

    /**
     * Writes the parameters as {@code name=value} items, each one after
     * {@code ", "}.
     *
     * @param buffer  The buffer on which to write the parameters.
     * @param compact If the expression should be written out in a compressed form.
     */
    protected void appendParameters(final StringBuilder buffer, final boolean compact) {
        writeParameters(buffer, compact, true);
    }

    /**
     * Writes the parameters one a line as {@code name = value}.
     *
     * @param buffer The buffer on which to write the parameters.
     * @param indent The indent level.
     */
    protected void prettyFormatParameters(final StringBuilder buffer, final int indent) {
        for (Parameter p = parameters; p != null; p = p.next) {
            indent(buffer, indent);
            buffer.append(p.name).append(" = ");
            appendValue(buffer, p.value);
            buffer.append('\n');
        }
    }

    /**
     * Appends two spaces per indent level.
     *
     * @param buffer The buffer.
     * @param indent The indent level.
     */
    protected static void indent(final StringBuilder buffer, final int indent) {
        ModelStringUtils.repeat(buffer, "  ", indent);
    }

    /**
     * Writes this component in the query language on one line.
     *
     * @param buffer  The buffer on which to write.
     * @param compact If the expression should be written out in a compressed form.
     */
    protected abstract void toString(StringBuilder buffer, boolean compact);

    /**
     * Writes this component on several indented lines, ending with a new line.
     *
     * @param buffer The buffer on which to write.
     * @param indent The indent level.
     */
    protected void prettyFormat(final StringBuilder buffer, final int indent) {
        indent(buffer, indent);
        toString(buffer, false);
        buffer.append('\n');
    }

    /**
     * Indicates whether this component is equal to another object: both
     * must be of the same class and have the same parameters.
     *
     * @param other    The object to compare with this instance.
     * @param defaults A map of parameter defaults, used for parameters that are not set.
     * @param ignore   An optional set of parameter names to ignore when comparing.
     * @return True if this is equal to the other otherwise false.
     */
    protected boolean equals(final Object other, final Map<String, Object> defaults, final Set<String> ignore) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        final QueryComponent o = (QueryComponent) other;
        final Set<String> names = new LinkedHashSet<String>();
        for (Parameter p = parameters; p != null; p = p.next) {
            names.add(p.name);
        }
        for (Parameter p = o.parameters; p != null; p = p.next) {
            names.add(p.name);
        }
        for (String name : names) {
            if (ignore != null && (ignore.contains(name) || ignore.contains(name.toLowerCase()))) {
                continue;
            }
            if (!valueEquals(valueOrDefault(name, defaults), o.valueOrDefault(name, defaults))) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Parameters are left out because they are compared modulo defaults.
        return getClass().getName().hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public QueryComponent clone() {
        final QueryComponent result;
        try {
            result = (QueryComponent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // The chain is copied so that the clone's parameters can change independently.
        result.parameters = null;
        for (Parameter p = parameters; p != null; p = p.next) {
            result.setObjectParameter(p.name, p.value);
        }
        return result;
    }

    /**
     * Returns this component in the query language.
     *
     * @return The query-language text.
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        toString(buffer, false);
        return buffer.toString();
    }

    private Parameter findParameter(final String name) {
        for (Parameter p = parameters; p != null; p = p.next) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    private void removeParameter(final String name) {
        Parameter previous = null;
        for (Parameter p = parameters; p != null; p = p.next) {
            if (p.name.equals(name)) {
                if (previous == null) {
                    parameters = p.next;
                } else {
                    previous.next = p.next;
                }
                return;
            }
            previous = p;
        }
    }

    private Object valueOrDefault(final String name, final Map<String, Object> defaults) {
        final Parameter p = findParameter(name);
        if (p != null) {
            return p.value;
        }
        return defaults != null ? defaults.get(name) : null;
    }

    private static boolean valueEquals(final Object a, final Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Compared leniently, so that an Integer equals a Long and a Boolean equals its text.
        return a.equals(b) || a.toString().equals(b.toString());
    }

    private static Boolean toBoolean(final Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return ObjectUtils.parseBoolean(value.toString().trim());
    }

    private void writeParameters(final StringBuilder buffer, final boolean compact, final boolean separator) {
        boolean comma = separator;
        for (Parameter p = parameters; p != null; p = p.next) {
            if (!compact || isCompactParameter(p.name, p.value)) {
                if (comma) {
                    buffer.append(", ");
                }
                comma = true;
                buffer.append(p.name).append('=');
                appendValue(buffer, p.value);
            }
        }
    }

    private static Integer toUnsigned(final String name, final Object value) throws IllegalArgumentException {
        final int result;
        if (value instanceof Number) {
            result = ((Number) value).intValue();
        } else {
            try {
                result = Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Parameter " + name + " must be a number: " + value);
            }
        }
        if (result < 0) {
            throw new IllegalArgumentException("Parameter " + name + " must not be negative: " + value);
        }
        return result;
    }

    private static void appendValue(final StringBuilder buffer, final Object value) {
        if (value instanceof Boolean || value instanceof Number) {
            buffer.append(String.valueOf(value));
        } else {
            ModelStringUtils.quote(buffer, String.valueOf(value));
        }
    }
}
