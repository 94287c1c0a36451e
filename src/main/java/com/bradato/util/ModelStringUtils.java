package com.bradato.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * String helpers for the text form of the model: quoting that {@link StringParser} and
 * {@link com.bradato.util.parser.TokenReader} read back, joining, splitting and query string
 * parsing.
 */
public final class ModelStringUtils {

    private ModelStringUtils() {
    }

    /**
     * Quotes text with double quotes. Inside the quotes a backslash is written before each
     * double quote and backslash, so the readers take the next character literally and
     * return the original text.
     *
     * @param text the text, not null.
     * @return the quoted text; empty text gives "".
     */
    public static String quote(final String text) {
        return quote(new StringBuilder(text.length() + 2), text).toString();
    }

    /**
     * Appends text quoted with double quotes, as {@link #quote(String)} does.
     *
     * @param buffer the buffer to append to.
     * @param text the text, not null.
     * @return the buffer.
     */
    public static StringBuilder quote(final StringBuilder buffer, final String text) {
        return quote(buffer, text, '"');
    }

    /**
     * Appends a field name, bare if it is non-empty and made only of ASCII letters, digits,
     * '.', '_' and '-' (what StringParser.readFieldName reads), otherwise quoted with double
     * quotes.
     *
     * @param buffer the buffer to append to.
     * @param name the field name, not null.
     * @return the buffer.
     */
    public static StringBuilder quoteFieldName(final StringBuilder buffer, final String name) {
        return quoteFieldName(buffer, name, '"');
    }

    /**
     * Appends a field name, bare if it is non-empty and made only of ASCII letters, digits,
     * '.', '_' and '-', otherwise quoted with the given quote character.
     *
     * @param buffer the buffer to append to.
     * @param name the field name, not null.
     * @param quote the quote character, '"' or '\''.
     * @return the buffer.
     */
    public static StringBuilder quoteFieldName(final StringBuilder buffer, final String name, final char quote) {
        if (isFieldName(name)) {
            return buffer.append(name);
        }
        return quote(buffer, name, quote);
    }

    /**
     * Appends a query term, always quoted with double quotes.
     *
     * @param buffer the buffer to append to.
     * @param text the term text, not null.
     * @return the buffer.
     */
    public static StringBuilder quoteQueryTerm(final StringBuilder buffer, final CharSequence text) {
        return quote(buffer, text, '"');
    }

    /**
     * Appends text count times.
     *
     * @param buffer the buffer to append to.
     * @param text the text to repeat.
     * @param count the number of times; zero or less appends nothing.
     * @return the buffer.
     */
    public static StringBuilder repeat(final StringBuilder buffer, final String text, final int count) {
        for (int i = 0; i < count; i++) {
            buffer.append(text);
        }
        return buffer;
    }

    /**
     * @param s the string, or null.
     * @return true if s is null, empty or only whitespace.
     */
    public static boolean isBlank(final String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits text at every separator. Parts are not trimmed and empty parts are kept, so
     * "a,,b" gives "a", "" and "b".
     *
     * @param text the text, not null.
     * @param separator the separator character.
     * @return the parts, never null and without null elements.
     */
    public static String[] split(final String text, final char separator) {
        return text.split(Pattern.quote(String.valueOf(separator)), -1);
    }

    /**
     * Joins the values, each through String.valueOf.
     *
     * @param values the values, not null.
     * @param separator written between two values.
     * @return the joined text.
     */
    public static String join(final Object[] values, final String separator) {
        return join(Arrays.asList(values).iterator(), separator);
    }

    /**
     * Joins the values in decimal, so {1, 2, 3} with "." gives "1.2.3".
     *
     * @param values the values, not null.
     * @param separator written between two values.
     * @return the joined text.
     */
    public static String join(final int[] values, final String separator) {
        return Arrays.stream(values).mapToObj(String::valueOf).collect(Collectors.joining(separator));
    }

    /**
     * Joins the remaining values of the iterator, each through String.valueOf. The iterator is
     * consumed.
     *
     * @param values the values, not null.
     * @param separator written between two values.
     * @return the joined text.
     */
    public static String join(final Iterator<?> values, final String separator) {
        final StringBuilder buffer = new StringBuilder();
        boolean first = true;
        while (values.hasNext()) {
            if (!first) {
                buffer.append(separator);
            }
            first = false;
            buffer.append(String.valueOf(values.next()));
        }
        return buffer.toString();
    }

    /**
     * Parses a query string of the form "k=v&amp;k2=v2&amp;k3". Keys and values are URL-decoded.
     * A key without '=' gets the value "", and the values of a repeated key are collected in
     * order.
     *
     * @param query the query string, or null.
     * @param encoding the character encoding, or null to use the platform default.
     * @return a mutable map in the order the keys first appear; empty for null or empty query.
     * @throws UnsupportedEncodingException if the encoding is not supported.
     */
    public static Map<String, String[]> parseQueryString(final String query, final String encoding)
            throws UnsupportedEncodingException {
        final String enc = encoding == null ? Charset.defaultCharset().name() : encoding;
        final Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        if (query == null || query.length() == 0) {
            return map;
        }
        for (String pair : split(query, '&')) {
            if (pair.length() == 0) {
                continue;
            }
            final int eq = pair.indexOf('=');
            final String key;
            final String value;
            if (eq == -1) {
                key = URLDecoder.decode(pair, enc);
                value = "";
            } else {
                key = URLDecoder.decode(pair.substring(0, eq), enc);
                value = URLDecoder.decode(pair.substring(eq + 1), enc);
            }
            final String[] old = map.get(key);
            final String[] values = old == null ? new String[1] : Arrays.copyOf(old, old.length + 1);
            values[values.length - 1] = value;
            map.put(key, values);
        }
        return map;
    }

    /**
     * True when the readers take the name as a bare field name. A name that starts like a number
     * ("12", "-1", "1e5") would be read back as a number, so it is quoted.
     */
    private static boolean isFieldName(final String name) {
        if (name.length() == 0) {
            return false;
        }
        final int first = (name.length() > 1 && name.charAt(0) == '-') ? 1 : 0;
        if (name.charAt(first) >= '0' && name.charAt(first) <= '9') {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            final char ch = name.charAt(i);
            if (!((ch >= 'a' && ch <= 'z') ||
                  (ch >= 'A' && ch <= 'Z') ||
                  (ch >= '0' && ch <= '9') ||
                  ch == '.' || ch == '_' || ch == '-')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends text between the quote characters, with a backslash before each quote character
     * and backslash in it.
     */
    private static StringBuilder quote(final StringBuilder buffer, final CharSequence text, final char quote) {
        buffer.append(quote);
        for (int i = 0; i < text.length(); i++) {
            final char ch = text.charAt(i);
            if (ch == quote || ch == '\\') {
                buffer.append('\\');
            }
            buffer.append(ch);
        }
        return buffer.append(quote);
    }
}
