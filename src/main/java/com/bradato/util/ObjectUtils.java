package com.bradato.util;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Null-safe equals, hashCode and compareTo helpers, and lenient conversion of
 * property values to booleans, numbers and strings.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Compares two objects, either of which may be null.
     *
     * @param a first object, or null.
     * @param b second object, or null.
     * @return true if both are null, or if both are non-null and a.equals(b).
     */
    public static boolean equals(final Object a, final Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Hash code of an object that may be null.
     *
     * @param o the object, or null.
     * @return 0 for null, otherwise o.hashCode().
     */
    public static int hashCode(final Object o) {
        return Objects.hashCode(o);
    }

    /**
     * Combines a hash code with the hash code of an object that may be null.
     *
     * @param hash the hash code so far.
     * @param o the object to add, or null.
     * @return 31 * hash plus the hash code of o (0 for null).
     */
    public static int hashCode(final int hash, final Object o) {
        return 31 * hash + hashCode(o);
    }

    /**
     * The form of a value to hash when values are compared by compareTo: a BigDecimal comes back
     * in the one form that all decimals equal to it share, so 1.0 and 1.00 hash alike. Any other
     * value, or null, comes back as it is.
     *
     * @param o the value, or null.
     * @return the stripped decimal, or o.
     */
    public static Object hashKey(final Object o) {
        if (o instanceof BigDecimal) {
            final BigDecimal d = (BigDecimal) o;
            return (d.signum() == 0) ? BigDecimal.ZERO : d.stripTrailingZeros();
        }
        return o;
    }

    /**
     * Hash code of a slice of an array, computed like Arrays.hashCode.
     *
     * @param a the array.
     * @param from first index hashed.
     * @param to index after the last one hashed.
     * @return the hash code of a[from..to).
     */
    public static int hashCode(final double[] a, final int from, final int to) {
        int hash = 1;
        for (int i = from; i < to; i++) {
            hash = 31 * hash + Double.hashCode(a[i]);
        }
        return hash;
    }

    /**
     * Hash code of a slice of an array, computed like Arrays.hashCode.
     *
     * @param a the array.
     * @param from first index hashed.
     * @param to index after the last one hashed.
     * @return the hash code of a[from..to).
     */
    public static int hashCode(final int[] a, final int from, final int to) {
        int hash = 1;
        for (int i = from; i < to; i++) {
            hash = 31 * hash + a[i];
        }
        return hash;
    }

    /**
     * Compares two values, either of which may be null. Null orders before any other value.
     *
     * @param a first value, or null.
     * @param b second value, or null.
     * @return negative, zero or positive as a is less than, equal to or greater than b.
     */
    @java.lang.SuppressWarnings("unchecked")
    public static int compareTo(final Comparable<?> a, final Comparable<?> b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /**
     * Reads a boolean. A Boolean is returned as is; any other value is read through
     * toString() as one of the words "true", "yes", "false" or "no", in any case.
     *
     * @param value the value.
     * @return TRUE or FALSE, or null if the value is null or not a recognized boolean word.
     */
    public static Boolean parseBoolean(final Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        final String text = value.toString().trim();
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes")) {
            return Boolean.TRUE;
        }
        if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("no")) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Reads an int from a Number or from numeric text.
     *
     * @param value the value, not null.
     * @return the int value.
     * @throws NumberFormatException if the text is not an integer.
     */
    public static int parseInt(final Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(value.toString().trim());
    }

    /**
     * Reads a double from a Number or from numeric text.
     *
     * @param value the value, not null.
     * @return the double value.
     * @throws NumberFormatException if the text is not a number.
     */
    public static double parseDouble(final Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return Double.parseDouble(value.toString().trim());
    }

    /**
     * Reads an unsigned int from a Number or from numeric text.
     *
     * @param value the value, not null.
     * @return the int value, zero or more.
     * @throws IllegalArgumentException if the value is not an integer or is negative.
     */
    public static int parseUnsigned(final Object value) {
        final int number = parseInt(value);
        if (number < 0) {
            throw new IllegalArgumentException(String.format("Expected unsigned, found: %d", number));
        }
        return number;
    }

    /**
     * @param value the value, or null.
     * @param defaultValue returned when value is null.
     * @return value.toString(), or the default.
     */
    public static String toStringValue(final Object value, final String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * @param value the value, or null.
     * @param defaultValue returned when value is null or not a recognized boolean.
     * @return the boolean read by {@link #parseBoolean(Object)}, or the default.
     */
    public static boolean toBooleanValue(final Object value, final boolean defaultValue) {
        final Boolean b = parseBoolean(value);
        return b == null ? defaultValue : b.booleanValue();
    }

    /**
     * @param value the value, or null.
     * @param defaultValue returned when value is null or not an integer.
     * @return the int value, or the default.
     */
    public static int toIntValue(final Object value, final int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @param value the value, or null.
     * @param defaultValue returned when value is null or not an integer.
     * @return the long value, or the default.
     */
    public static long toLongValue(final Object value, final long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @param value the value, or null.
     * @param defaultValue returned when value is null or not a number.
     * @return the float value, or the default.
     */
    public static float toFloatValue(final Object value, final float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return Float.parseFloat(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @param value the value, or null.
     * @param defaultValue returned when value is null or not a number.
     * @return the double value, or the default.
     */
    public static double toDoubleValue(final Object value, final double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
