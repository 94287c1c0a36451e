package com.bradato.model.request.facet;

import com.bradato.model.request.FacetRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Requests a standard date facet response over a list of date intervals.
 */
@SuppressWarnings("serial")
public class DateFacetRequest extends FacetRequest {

    /**
     * Units an interval can bucket by. The constant name is written as-is into the request string
     * through DateFacetInterval.toString, so renaming a constant changes what is sent.
     */
    public static enum DateFacetResolution {
        MILLISECOND,
        SECOND,
        MINUTE,
        HOUR,
        DAY,
        WEEK,
        MONTH,
        YEAR
    }

    /**
     * Never null: both setters replace it with a fresh list. An empty list is sent as "auto".
     */
    private List<DateFacetInterval> intervals = new ArrayList<>();

    /**
     * Constructs a new empty facet request for the specified field.
     *
     * @param field The name of the field to compute facets over.
     */
    public DateFacetRequest(String field) {
        super(field, false);
    }

    /**
     * Constructs a new facet request for the specified field with the specified intervals.
     *
     * @param field The name of the field to compute facets over.
     * @param intervals The date intervals to request.
     */
    public DateFacetRequest(String field, List<DateFacetInterval> intervals) {
        this(field);
        setIntervals(intervals);
    }

    /**
     * This facet does not support {@link #isFacetFinder() facet finder} searches.
     *
     * @return Always returns {@code false}.
     */
    @Override
    public final boolean isFacetFinder() {
        return false;
    }

    /**
     * This facet does not support {@link #isFacetFinder() facet finder} searches.
     *
     * @param value this has no effect.
     */
    @Override
    public final void setFacetFinder(boolean value) {
        // No effect.
    }

    /**
     * Returns the list of the date facet intervals.
     *
     * @return the list of the date facet intervals.
     */
    public List<DateFacetInterval> getIntervals() {
        // Returns the live list, so changes made through it are seen by addParameters and equals.
        return intervals;
    }

    public void setIntervals(DateFacetInterval ... value) {
        // Null clears the intervals rather than leaving them unchanged.
        setIntervals(value != null ? Arrays.asList(value) : null);
    }

    public void setIntervals(List<DateFacetInterval> value) {
        // Copies the input so later changes to the caller's list do not leak in. Null gives an
        // empty list.
        this.intervals = (value != null) ? new ArrayList<>(value) : new ArrayList<DateFacetInterval>();
    }

    /**
     * Appends a new date interval with a step of one to the end of the list of intervals.
     *
     * @param resolution the resolution of the interval.
     */
    public void addInterval(DateFacetResolution resolution) {
        addInterval(resolution, 1);
    }

    /**
     * Appends a new date interval to the end of the list of intervals.
     *
     * @param resolution the resolution of the interval.
     * @param step the number of resolution units per bucket.
     */
    public void addInterval(DateFacetResolution resolution, int step) {
        this.intervals.add(new DateFacetInterval(resolution, step));
    }

    @Override
    public int hashCode() {
        // Intervals are left out of the hash. Because equals compares more than the hash does,
        // equal requests still hash alike.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if ((other instanceof DateFacetRequest) && super.equals(other)) {
            return intervals.equals(((DateFacetRequest)other).intervals);
        }
        return false;
    }

    @Override
    protected int addParameters(StringBuilder buffer, int index) {
        // Base parameters are written first, then dateIntervals.
        index = super.addParameters(buffer, index);
        Iterator<DateFacetInterval> iter = intervals.iterator();
        // Intervals are joined in list order: DAY and WEEK with step 2 give "(DAY,WEEK(2))". An
        // empty list sends "auto" instead.
        if (iter.hasNext()) {
            StringBuilder arg = new StringBuilder();
            arg.append('(');
            arg.append(iter.next());
            while (iter.hasNext()) {
                arg.append(',');
                arg.append(iter.next());
            }
            arg.append(')');
            return addParameter(buffer, index, "dateIntervals", arg);
        }
        return addParameter(buffer, index, "dateIntervals", "auto");
    }

    /**
     * A date interval defined by a resolution and a step of at least one.
     */
    public static final class DateFacetInterval implements Serializable {
        private final DateFacetResolution resolution;
        private final int step;

        public DateFacetInterval(DateFacetResolution resolution, int step) {
            this.resolution = resolution;
            // Steps below one are raised to one, so 0 and -5 both become 1.
            this.step = Math.max(step, 1);
        }

        public DateFacetResolution getResolution() {
            return resolution;
        }

        public int getStep() {
            return step;
        }

        @Override
        public String toString() {
            // A step of one is written as the bare unit, e.g. "DAY"; any other step as "DAY(3)".
            return (step == 1) ? resolution.toString() : resolution.toString() + "(" + step + ")";
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof DateFacetInterval) {
                DateFacetInterval o = (DateFacetInterval)other;
                return ((resolution == o.resolution) && (step == o.step));
            }
            return false;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + step;
            // A null resolution hashes as 0, so the hash agrees with equals, which compares
            // resolutions by reference.
            result = prime * result + ((resolution == null) ? 0 : resolution.hashCode());
            return result;
        }
    }
}
