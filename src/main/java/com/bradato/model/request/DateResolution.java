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

  /**
   * The fields finer than a day, finest first. The unit of ordinal n clears the first n.
   */
  private static final int[] TIME_FIELDS = {Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY};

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
    for (int i = 0; i < ordinal() && i < TIME_FIELDS.length; i++) {
      cal.set(TIME_FIELDS[i], 0);
    }
    if (this == WEEK) {
      cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
    } else if (this == MONTH || this == YEAR) {
      cal.set(Calendar.DAY_OF_MONTH, 1);
      if (this == YEAR) {
        cal.set(Calendar.MONTH, Calendar.JANUARY);
      }
    }
    return cal;
  }
}
