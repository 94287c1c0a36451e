package com.bradato.model.request;

import com.bradato.model.request.facet.DateRangeDefinition;
import com.bradato.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Provides a generic way to define what a range facet for a field containing a date should be
 * in a request in terms of units like DAY, WEEK, MONTH, etc. Exactly one request value will be
 * generated for each date value. 
 */
public class DateFacetDefinition extends DateRangeDefinition {
    
    /**
     * Passed to getCalendar with each offset, so begin and end count in these units.
     */
    private DateResolution units;
    
    /**
     * beginLabel and endLabel are date format patterns applied to the computed bound, not literal
     * text.
     */
    private String label;
    private String beginLabel;
    private String endLabel;
    
    /**
     * A null offset leaves that side of the range open, with no bound date.
     */
    private Integer begin;
    private Integer end;
    
    /**
     * When set, these replace the date passed to createRange for that side only. They are stored
     * as copies, so later changes to the caller's Date have no effect.
     */
    private Date beginCenter = null;
    private Date endCenter = null;

    /**
     * Adds a range for the specified center date to the facet.
     * 
     * @param facet The facet request to add the range to
     * @param date The center date
     */
    public void add(RangeFacetRequest facet, Date date)
    {
        // Builds exactly one range around the given date.
        facet.add(createRange(date));
    }
    

    /**
     * Internal implementation of finding the begin date on calendar.
     * @param date The date
     * @param offset The offset to add 
     * @return updated calendar
     */
    private Calendar getBeginCalendar(Date date, int offset) {
        if (this.beginCenter != null) {
            return getCalendar(this.units, this.beginCenter, offset); 
        }
        return getCalendar(this.units, date, offset);
    }

    /**
     * Internal implementation of finding the end date on calendar.
     * @param date The date
     * @param offset The offset to add 
     * @return updated calendar
     */
    private Calendar getEndCalendar(Date date, int offset) {
        if (this.endCenter != null) {
            return getCalendar(this.units, this.endCenter, offset);
        }
        return getCalendar(this.units, date, offset);
    }
    /**
     * Creates a single range.
     * @param date date to use as center.
     * @return date range facet
     */
    public FacetRange createRange(Date date) {
        Date beginDate = null;
        Date endDate = null;
        String beginLabel = null;
        String endLabel = null;
        if (this.begin != null) {
            Calendar beginCalendar = getBeginCalendar(date, this.begin);
            beginDate = beginCalendar.getTime();
            if (this.beginLabel != null) 
                beginLabel = DateUtils.formatDate(beginDate, this.beginLabel, this.getTimeZone());
        }
        if (this.end != null) {
            Calendar endCalendar = getEndCalendar(date, this.end);
            endDate = endCalendar.getTime();
            if (this.endLabel != null) 
                endLabel = DateUtils.formatDate(endDate, this.endLabel, this.getTimeZone());
        }
        // This block runs only when no label or pattern applies. It also runs when a pattern is
        // set but its offset is null, because the local label then stays null. For example, with
        // begin null and end set, the label becomes "*", then " - ", then the end date in full.
        if (this.label == null && beginLabel == null && endLabel == null) {
            // No label has been specified so generate one from the date range
            beginLabel = beginDate == null ? "*" : DateUtils.formatDate(beginDate, "yyyy-MM-dd'T'HH:mm:ss", this.getTimeZone());
            endLabel = endDate == null ? "*" : DateUtils.formatDate(endDate, "yyyy-MM-dd'T'HH:mm:ss", this.getTimeZone());
        }
        // Formatted bounds take precedence over this.label, which is used only when neither side
        // produced a label.
        if (beginLabel != null && endLabel != null) {
            return new DateRange(String.format("%s - %s", beginLabel, endLabel), beginDate, endDate);
        } else if (beginLabel != null) {
            return new DateRange(beginLabel, beginDate, endDate);
        } else if (endLabel != null) {
            return new DateRange(endLabel, beginDate, endDate);
        }
        // This is reached only with this.label non-null, because an all-null case was filled in
        // above.
        return new DateRange(this.label, beginDate, endDate);
    }

    /**
     * Returns the facet label
     * @return the facet label
     */
    public String getLabel()
    {
        return this.label;
    }

    /**
     * Sets the facet label. Default is null
     * @param label the facet label, null for the default generated label if you have beginning and end values. (beginLabel - endLabel)
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Returns the beginning label
     * @return the beginning label
     */
    public String getBeginLabel()
    {
        return this.beginLabel;
    }

    /**
     * Sets the beginning label.
     * @param beginLabel the beginning label, or null to use the generated date.
     */
    public void setBeginLabel(String beginLabel)
    {
        this.beginLabel = beginLabel;
    }

    /**
     * Returns the ending label
     * @return the ending label, or null to use the generated date.
     */
    public String getEndLabel()
    {
        return this.endLabel;
    }

    /**
     * Sets the ending label
     * @param endLabel the ending label
     */
    public void setEndLabel(String endLabel)
    {
        this.endLabel = endLabel;
    }


    /**
     * Returns the start offset (positive for future)
     * @return the start offset (positive for future)
     */
    public Integer getBegin()
    {
        return this.begin;
    }

    /**
     * Sets the start offset (positive for future)
     * @param begin the start offset (positive for future)
     */
    public void setBegin(Integer begin)
    {
        this.begin = begin;
    }

    /**
     * Returns the end offset (positive for future)
     * @return the end offset (positive for future)
     */
    public Integer getEnd()
    {
        return this.end;
    }

    /**
     * Sets the end offset (positive for future)
     * @param end the end offset (positive for future)
     */
    public void setEnd(Integer end)
    {
        this.end = end;
    }

    
    public void setUnits(DateResolution value) {
        this.units = value;
    }
    public DateResolution getUnits() {
        return this.units;
    }
    
    public Date getBeginCenter() {
        return (this.beginCenter != null) ? (Date)this.beginCenter.clone() : null;
    }
    public void setBeginCenter(Date value) {
        this.beginCenter = (value != null) ? (Date)value.clone() : null;
    }
    /**
     * The string is parsed with the time zone current at this call. Set the time zone first; a
     * later change does not reparse the stored Date.
     */
    public void setBeginCenter(String value) {
        if (value == null) { this.beginCenter = null; }
        else { this.beginCenter = DateUtils.parseDate(value, this.getTimeZone()); }
    }
    
    
    public Date getEndCenter() {
        return (this.endCenter != null) ? (Date)this.endCenter.clone() : null;
    }
    public void setEndCenter(Date value) {
        this.endCenter = (value != null) ? (Date)value.clone() : null;
    }
    /**
     * As with the begin center, the string is parsed in the time zone current at this call.
     */
    public void setEndCenter(String value) {
        if (value == null) { this.endCenter = null; }
        else { this.endCenter = DateUtils.parseDate(value, this.getTimeZone()); }
    }    
}
