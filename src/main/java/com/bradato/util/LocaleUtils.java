package com.bradato.util;

import java.util.Locale;

/**
 * Reads locales from the text form of {@link Locale#toString()}.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * Parses a locale of the form "language", "language_COUNTRY" or
     * "language_COUNTRY_variant". '-' is accepted as a separator as well.
     *
     * @param text the text, or null.
     * @param defaultLocale returned when the text is blank or not a locale.
     * @return the locale, or the default.
     */
    public static Locale toLocale(final String text, final Locale defaultLocale) {
        if (text == null) {
            return defaultLocale;
        }
        final String s = text.trim();
        if (s.length() == 0) {
            return defaultLocale;
        }
        final String[] parts = s.split("[_-]", 3);
        final String language = parts[0];
        final String country = parts.length > 1 ? parts[1] : "";
        final String variant = parts.length > 2 ? parts[2] : "";
        if (!isAlphanumeric(language, false) || !isAlphanumeric(country, true)
                || (language.length() == 0 && country.length() == 0)) {
            return defaultLocale;
        }
        return new Locale(language, country, variant);
    }

    /**
     * Reads a locale from a value: a Locale is returned as is, any other value is parsed
     * from its toString() as {@link #toLocale(String, Locale)} does.
     *
     * @param value the value, not null.
     * @return the locale, or null if the text is blank.
     * @throws IllegalArgumentException if the text is not blank and not a locale.
     */
    public static Locale parseLocale(final Object value) {
        if (value instanceof Locale) {
            return (Locale) value;
        }
        final Locale locale = toLocale(value.toString(), null);
        if (locale == null && value.toString().trim().length() != 0) {
            throw new IllegalArgumentException("Not a locale: " + value);
        }
        return locale;
    }

    private static boolean isAlphanumeric(final String s, final boolean digits) {
        for (int i = 0; i < s.length(); i++) {
            final char ch = s.charAt(i);
            if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (digits && ch >= '0' && ch <= '9'))) {
                return false;
            }
        }
        return true;
    }
}
