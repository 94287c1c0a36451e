package com.bradato.model.request;

import java.util.Calendar;

/**
 * Units of a date range, used to floor and step dates when building date ranges for a
 * {@link RangeFacetRequest}. The constant names are printed as they are.
 */
public enum DateResolution {
    MILLISECOND(Calendar.MILLISECOND),
    SECOND(Calendar.SECOND),
    MINUTE(Calendar.MINUTE),
    HOUR(Calendar.HOUR_OF_DAY),
    DAY(Calendar.DAY_OF_MONTH),
    WEEK(Calendar.WEEK_OF_YEAR),
    MONTH(Calendar.MONTH),
    YEAR(Calendar.YEAR);

    private final int calendarField;

    private DateResolution(int calendarField) {
        this.calendarField = calendarField;
    }

    /**
     * Returns the {@link Calendar} field of this unit, for use with {@link Calendar#add(int, int)}.
     *
     * @return the calendar field.
     */
    public int getCalendarField() {
        return calendarField;
    }

    /**
     * Truncates the calendar to the start of this unit in the calendar's own time zone. For
     * example, DAY turns 14:30 into 00:00 of the same day.
     *
     * @param cal the calendar to truncate; it is changed in place.
     * @return the same calendar.
     */
    public Calendar floor(Calendar cal) {
        // Each unit clears every finer field, from milliseconds upwards.
        if (this == MILLISECOND) {
            return cal;
        }
        cal.set(Calendar.MILLISECOND, 0);
        if (this == SECOND) {
            return cal;
        }
        cal.set(Calendar.SECOND, 0);
        if (this == MINUTE) {
            return cal;
        }
        cal.set(Calendar.MINUTE, 0);
        if (this == HOUR) {
            return cal;
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        if (this == DAY) {
            return cal;
        }
        if (this == WEEK) {
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            return cal;
        }
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (this == MONTH) {
            return cal;
        }
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        return cal;
    }
}
