package com.bradato.model.request.facet;

import com.bradato.model.request.DateResolution;
import com.bradato.model.request.RangeFacetRequest;
import com.bradato.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Defines a set of date ranges to add to a {@link RangeFacetRequest}.
 */
public abstract class DateRangeDefinition {
    private TimeZone timeZone;

    /**
     * Defaults to UTC, so rounding to day or larger units follows UTC boundaries unless a zone is
     * given.
     */
    public DateRangeDefinition() {
        this(DateUtils.UTC);
    }

    public DateRangeDefinition(TimeZone zone) {
        this.timeZone = zone;
    }

    /**
     * Adds this definition to the date range facet request.
     *
     * @param request the facet request to add ranges to.
     * @param center the date used as a reference point for relative ranges.
     */
    public abstract void add(RangeFacetRequest request, Date center);

    /**
     * Returns the time-zone used to round dates.
     *
     * @return the time-zone used to round dates.
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone value) {
        this.timeZone = value;
    }

    /**
     * Returns a new {@link Calendar} instance for the center date in this definition's time-zone, floored to the
     * specified unit and moved by the specified number of units.
     *
     * @param units the date unit to floor and move the date by.
     * @param center the reference point for relative date ranges
     * @param offset the number of units to add to the floored {@code center}.
     * @return the offset date
     */
    protected Calendar getCalendar(DateResolution units, Date center, int offset) {
        // Flooring before moving keeps every range aligned on unit boundaries. With DAY, a center
        // of 14:30 and an offset of -1 give 00:00 of the previous day in this time-zone.
        Calendar cal = units.floor(DateUtils.toCalendar(center, timeZone));
        cal.add(units.getCalendarField(), offset);
        return cal;
    }


}
