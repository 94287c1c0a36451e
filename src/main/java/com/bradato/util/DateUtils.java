package com.bradato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting and parsing helpers. Patterns are those of {@link SimpleDateFormat}, with
 * English month and day names.
 */
public final class DateUtils {

    /**
     * The UTC time zone.
     */
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private DateUtils() {
    }

    /**
     * Formats a date with a pattern in a time zone.
     *
     * @param date the date.
     * @param pattern the SimpleDateFormat pattern.
     * @param zone the time zone.
     * @return the formatted date.
     */
    public static String formatDate(final Date date, final String pattern, final TimeZone zone) {
        return newFormat(pattern, zone).format(date);
    }

    /**
     * Parses a date with a pattern in a time zone.
     *
     * @param text the text.
     * @param pattern the SimpleDateFormat pattern.
     * @param zone the time zone.
     * @return the date.
     * @throws ParseException if the text does not match the pattern.
     */
    public static Date parseDate(final String text, final String pattern, final TimeZone zone) throws ParseException {
        return newFormat(pattern, zone).parse(text);
    }

    /**
     * Parses an ISO-8601 date as {@link BradatoDateFormat#parse(String, TimeZone)} does.
     *
     * @param text the text.
     * @param zone the time zone of a date without 'Z'.
     * @return the date.
     * @throws IllegalArgumentException if the text is not a valid date.
     */
    public static Date parseDate(final String text, final TimeZone zone) {
        return BradatoDateFormat.parse(text, zone);
    }

    /**
     * Formats a date in UTC as "yyyy-MM-dd'T'HH:mm:ss'Z'".
     *
     * @param date the date.
     * @return the text, which {@link #parseDate(String)} reads back.
     */
    public static String formatDate(final Date date) {
        return BradatoDateFormat.format(date);
    }

    /**
     * Parses an ISO-8601 date, in UTC unless the text says otherwise.
     *
     * @param text the text.
     * @return the date.
     * @throws IllegalArgumentException if the text is not a valid date.
     */
    public static Date parseDate(final String text) {
        return BradatoDateFormat.parse(text, UTC);
    }

    /**
     * @param date the date.
     * @param zone the time zone.
     * @return a new Calendar in the time zone, set to the date.
     */
    public static Calendar toCalendar(final Date date, final TimeZone zone) {
        final Calendar cal = new GregorianCalendar(zone);
        cal.setTime(date);
        return cal;
    }

    private static SimpleDateFormat newFormat(final String pattern, final TimeZone zone) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setCalendar(new GregorianCalendar(zone, Locale.ENGLISH));
        return format;
    }
}
