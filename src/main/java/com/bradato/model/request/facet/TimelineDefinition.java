package com.bradato.model.request.facet;

import com.bradato.model.request.DateRange;
import com.bradato.model.request.DateResolution;
import com.bradato.model.request.RangeFacetRequest;
import com.bradato.util.DateUtils;
import com.bradato.util.parser.TokenReader;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Defines a timeline as a list of date units that defines the number of sub-ranges in a {@link RangeFacetRequest}.
 */
public class TimelineDefinition extends DateRangeDefinition {
    /**
     * Default constructor.
     */
    public TimelineDefinition() {
    }

    /**
     * Constructor for a given time zone.
     * @param tz Time zone of the timeline.
     */
    public TimelineDefinition(TimeZone tz) {
        super(tz);
    }

    /**
     * Gets the start date of the timeline.
     * @param middle The "middle" date (usually "NOW") of the timeline.
     * @return The start date of the timeline.
     */
    private Calendar getBeginCalendar(Date middle) {
        // beginCenter, when set, replaces the supplied middle date as the anchor, so the start
        // stays fixed instead of moving with "now"; the begin count is the offset in units.
        return (this.beginCenter != null ?
            getCalendar(this.units, this.beginCenter, begin) :
            getCalendar(this.units, middle,           this.begin));
    }

    /**
     * Gets the end date of the timeline.
     * @param middle The "middle" date (usually "NOW") of the timeline.
     * @return The end date of the timeline.
     */
    private Calendar getEndCalendar(Date middle) {
        // endCenter, when set, replaces the supplied middle date as the anchor; the end count is
        // the offset in units.
        return (this.endCenter != null ?
            getCalendar(this.units, this.endCenter, end) :
            getCalendar(this.units, middle,           this.end));
    }

    /**
     * Adds the range(s) defined by <code>this</code> to the specified
     * {@link RangeFacetRequest} relative to the specified {@link java.util.Date}.
     * @param request The {@link RangeFacetRequest} to add the timeline to.
     * @param middle The "now" date for the timeline.
     */
    @Override
    public void add(RangeFacetRequest request, Date middle) {
        Calendar beginCal = getBeginCalendar(middle);
        Calendar endCal = getEndCalendar(middle);
        // units must not be null here, because its calendar field drives every step.
        int calendarField = this.units.getCalendarField();

        // Orders the two bounds so that begin and end may be given either way round; equal bounds
        // produce no ranges.
        Calendar cur = ((beginCal.compareTo(endCal) < 0) ? beginCal : endCal);
        Calendar last = ((beginCal.compareTo(endCal) < 0) ? endCal : beginCal);
        Date end = last.getTime();

        // Walks backward from the later bound one unit per step, so ranges are added newest first.
        // Each range runs from start to the previous start. Example with MONTH: last June 1 and
        // cur March 1 give May–June, April–May and March–April, and then the loop stops. If cur is
        // March 15, the last range still starts March 1, so the earliest range may reach before
        // the earlier bound.
        while (last.compareTo(cur) > 0) {
            // Always move back one step so we don't get any duplicate boundary dates between ranges.
            // The previous end time is the exact beginning of the next range.
            last.add(calendarField, -1);
            Date start = last.getTime();
            // Each label is formatted from the range start in the timeline's own time zone.
            String label = DateUtils.formatDate(start, this.label, getTimeZone());
            request.add(new DateRange(label, start, end));
            end = start;
        }
    }

    /**
     * Gets the format for labels for timeline ranges.
     * @return The format for labels for timeline ranges.
     */
    public String getLabel() {
        return this.label;
    }
    /**
     * Sets the format for labels for timeline ranges.
     * @param label The format for labels for timeline ranges.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public int getBegin() {
        return begin;
    }
    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }
    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Date is mutable, so copies are returned and stored, and callers cannot change the center
     * afterwards.
     */
    public Date getBeginCenter() {
        return (this.beginCenter != null ? (Date) this.beginCenter.clone() : null);
    }
    public void setBeginCenter(Date beginCenter) {
        this.beginCenter = (beginCenter != null ? (Date) beginCenter.clone() : null);
    }
    /**
     * Parsed in the time zone in effect when this is called; null clears the center.
     */
    public void setBeginCenter(String beginCenter) {
        if (beginCenter == null) {
            this.beginCenter = null;
        }
        else {
            this.beginCenter = DateUtils.parseDate(beginCenter, getTimeZone());
        }
    }

    public Date getEndCenter() {
        return (this.endCenter != null ? (Date) this.endCenter.clone() : null);
    }
    public void setEndCenter(Date endCenter) {
        this.endCenter = (endCenter != null ? (Date) endCenter.clone() : null);
    }
    public void setEndCenter(String endCenter) {
        if (endCenter == null) {
            this.endCenter = null;
        }
        else {
            this.endCenter = DateUtils.parseDate(endCenter, getTimeZone());
        }
    }

    public DateResolution getUnits() {
        return this.units;
    }
    public void setUnits(DateResolution units) {
        this.units = units;
    }

    /**
     * Converts <code>this</code> to a {@link java.lang.String} of the form
     * <code>(label, beginCenter, endCenter, units)</code>.
     * @return The {@link java.lang.String} representation of <code>this</code>.
     */
    @Override
    public String toString() {
        // Centers are always printed in UTC with a fixed pattern, whatever the timeline's zone;
        // "*" marks an unset center. The begin and end counts are not included.
        StringBuilder buffer = new StringBuilder();
        buffer.append('(');
        buffer.append(TokenReader.quote(getLabel()));
        buffer.append(", ");
        if (this.beginCenter != null) {
            buffer.append(DateUtils.formatDate(this.beginCenter, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC));
        }
        else {
            buffer.append('*');
        }
        buffer.append(", ");
        if (this.endCenter != null) {
            buffer.append(DateUtils.formatDate(this.endCenter, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC));
        }
        else {
            buffer.append('*');
        }
        buffer.append(", ");
        buffer.append(this.units);
        buffer.append(')');
        return buffer.toString();
    }

    // INSTANCE PROPERTIES

    /**
     * Units of the timeline.
     */
    private DateResolution units = DateResolution.MONTH;

    /**
     * Label to place above each sub-range in the timeline.
     */
    private String label = "MM yyyy";

    /**
     * Number representing how many sub-ranges to include before "middle" date of the timeline.
     */
    private int begin = 0;

    /**
     * Number representing how many sub-ranges to include after "middle" date of the timeline.
     */
    private int end = 0;

    /**
     * Starting "middle" date of the timeline will be marked as this date rather than the current date as it
     * normally would be. This allows for measuring a timeline from a fixed point
     * rather than rolling that point as the current date rolls.
     */
    private Date beginCenter = null;

    /**
     * Ending "middle" date of the timeline will be marked as this date rather than the current date as it
     * normally would be. This allows for measuring a timeline from a fixed point
     * rather than rolling that point as the current date rolls.
     */
    private Date endCenter = null;
}
