package com.bradato.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes the ISO-8601 dates of the request language: "yyyy-MM-dd", optionally
 * followed by 'T' or a space and "HH:mm", "HH:mm:ss" or "HH:mm:ss.SSS", and optionally by a 'Z'.
 * The date separators may be '-' or '.'. These are the DATE token shapes of
 * {@link com.bradato.util.parser.TokenReader}.
 */
public final class BradatoDateFormat {

    private BradatoDateFormat() {
    }

    /**
     * Parses a date. A trailing 'Z' means UTC; otherwise the date is read in the given zone.
     * Surrounding whitespace is ignored.
     *
     * @param text the date text.
     * @param zone the time zone of a date without 'Z'; null means UTC.
     * @return the date.
     * @throws IllegalArgumentException if the text is not one of the accepted shapes or holds
     *         an invalid field value.
     */
    public static Date parse(final String text, final TimeZone zone) {
        String s = text.trim();
        TimeZone tz = zone == null ? DateUtils.UTC : zone;
        if (s.endsWith("Z")) {
            s = s.substring(0, s.length() - 1);
            tz = DateUtils.UTC;
        }
        final int len = s.length();
        if ((len != 10 && len != 16 && len != 19 && len != 23) ||
            !digits(s, 0, 4) || !isDateSep(s.charAt(4)) ||
            !digits(s, 5, 7) || !isDateSep(s.charAt(7)) ||
            !digits(s, 8, 10) ||
            (len > 10 && ((s.charAt(10) != 'T' && s.charAt(10) != ' ') ||
                          !digits(s, 11, 13) || s.charAt(13) != ':' || !digits(s, 14, 16))) ||
            (len > 16 && (s.charAt(16) != ':' || !digits(s, 17, 19))) ||
            (len > 19 && (s.charAt(19) != '.' || !digits(s, 20, 23)))) {
            throw new IllegalArgumentException(String.format("Invalid date: %s", text));
        }
        final Calendar cal = new GregorianCalendar(tz, Locale.ROOT);
        cal.clear();
        cal.setLenient(false);
        cal.set(number(s, 0, 4), number(s, 5, 7) - 1, number(s, 8, 10),
                number(s, 11, 13), number(s, 14, 16), number(s, 17, 19));
        cal.set(Calendar.MILLISECOND, number(s, 20, 23));
        try {
            return cal.getTime();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(String.format("Invalid date: %s", text), e);
        }
    }

    /**
     * Formats a date in UTC to whole seconds, as "yyyy-MM-dd'T'HH:mm:ss'Z'".
     *
     * @param date the date.
     * @return the text, which {@link #parse(String, TimeZone)} reads back.
     */
    public static String format(final Date date) {
        return DateUtils.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss'Z'", DateUtils.UTC);
    }

    /**
     * Formats a date in UTC with milliseconds, as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
     *
     * @param date the date.
     * @return the text, which {@link #parse(String, TimeZone)} reads back.
     */
    public static String formatMilliseconds(final Date date) {
        return DateUtils.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils.UTC);
    }

    private static boolean digits(final String s, final int from, final int to) {
        for (int i = from; i < to; i++) {
            final char ch = s.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * The number in s[from..to), or 0 where s ends before to (an absent time field).
     */
    private static int number(final String s, final int from, final int to) {
        return to > s.length() ? 0 : Integer.parseInt(s.substring(from, to));
    }

    private static boolean isDateSep(final char ch) {
        return ch == '-' || ch == '.';
    }
}
