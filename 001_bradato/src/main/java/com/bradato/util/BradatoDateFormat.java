package com.bradato.util;

import java.text.SimpleDateFormat;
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

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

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
        TimeZone tz = zone == null ? UTC : zone;
        if (s.endsWith("Z")) {
            s = s.substring(0, s.length() - 1);
            tz = UTC;
        }
        final int len = s.length();
        if ((len != 10 && len != 16 && len != 19 && len != 23) ||
            !digits(s, 0, 4) || !isDateSep(s.charAt(4)) ||
            !digits(s, 5, 7) || !isDateSep(s.charAt(7)) ||
            !digits(s, 8, 10)) {
            throw new IllegalArgumentException(String.format("Invalid date: %s", text));
        }
        int hour = 0;
        int minute = 0;
        int second = 0;
        int millis = 0;
        if (len > 10) {
            final char sep = s.charAt(10);
            if ((sep != 'T' && sep != ' ') || !digits(s, 11, 13) || s.charAt(13) != ':' || !digits(s, 14, 16)) {
                throw new IllegalArgumentException(String.format("Invalid date: %s", text));
            }
            hour = Integer.parseInt(s.substring(11, 13));
            minute = Integer.parseInt(s.substring(14, 16));
        }
        if (len > 16) {
            if (s.charAt(16) != ':' || !digits(s, 17, 19)) {
                throw new IllegalArgumentException(String.format("Invalid date: %s", text));
            }
            second = Integer.parseInt(s.substring(17, 19));
        }
        if (len > 19) {
            if (s.charAt(19) != '.' || !digits(s, 20, 23)) {
                throw new IllegalArgumentException(String.format("Invalid date: %s", text));
            }
            millis = Integer.parseInt(s.substring(20, 23));
        }
        final Calendar cal = new GregorianCalendar(tz, Locale.ROOT);
        cal.clear();
        cal.setLenient(false);
        cal.set(Integer.parseInt(s.substring(0, 4)),
                Integer.parseInt(s.substring(5, 7)) - 1,
                Integer.parseInt(s.substring(8, 10)),
                hour, minute, second);
        cal.set(Calendar.MILLISECOND, millis);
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
        return format(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /**
     * Formats a date in UTC with milliseconds, as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
     *
     * @param date the date.
     * @return the text, which {@link #parse(String, TimeZone)} reads back.
     */
    public static String formatMilliseconds(final Date date) {
        return format(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    private static String format(final Date date, final String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setCalendar(new GregorianCalendar(UTC, Locale.ROOT));
        return format.format(date);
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

    private static boolean isDateSep(final char ch) {
        return ch == '-' || ch == '.';
    }
}
