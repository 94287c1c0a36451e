package com.bradato.model.request;

import com.bradato.model.schema.SchemaField;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a facet response on a field in a search response.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.PROPERTY)
public class FacetResponse extends ArrayList  {

    private static final long serialVersionUID = -3914688421606058608L;

    private String field = null;

    private String displayName = null;

    private String failureMessage = null;

    private long facetTime = 0;

    private long totalCount = 0;

    private FacetResponseStatistics statistics = null;

    /**
     * Default constructor to allow JAXB to work.
     *
     */
    @SuppressWarnings("unused")
	private FacetResponse() {
    }

    /**
     * Full constructor that requires a facet name.
     *
     * @param fieldName the name of the field faceted.
     */
    public FacetResponse(String fieldName) {
        this.field = fieldName;
    }

    /**
     * Full constructor that requires a facet name and a display name.
     *
     * @param fieldName the name of the field faceted.
     * @param displayName The display name for what was faceted.
     */
    public FacetResponse(String fieldName, String displayName) {
        this.field = fieldName;
        this.displayName = displayName;
    }

    public FacetResponse(String fieldName, SchemaField field) {
        this(fieldName, field.getDisplayName());
    }

    /**
     * Return any statistics that were calculated for the field associated
     * with this facet.
     *
     * @return the statistics, or null if none were calculated.
     */
    public FacetResponseStatistics getStatistics() {
        return this.statistics;
    }

    /**
     * Set the statistics for this facet.
     * @param statistics
     */
    public void setStatistics(FacetResponseStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Return whether the facet resulted in an error or not.  If there was an error, the bucket list will not
     * be valid and you should call getFailureMessage to find out what happened.
     *
     * @return true if the facet failed in the search engine.
     */
    @XmlAttribute
    public boolean isFailed() {
        // There is no separate flag: a non-null message alone marks the response failed, so
        // setFailureMessage(null) clears it.
        return this.failureMessage != null;
    }

    /**
     * If the facet resulted in an error, return information on what went wrong.  This should
     * be used only for debugging, as it may disclose sensitive schema information.
     *
     * @return One line of text describing the error encountered during the execution of the facet request.
     */
    public String getFailureMessage() {
        return this.failureMessage;
    }

    /**
     * Return the total count reported for this facet.
     *
     * @return the total count.
     */
    public long getTotalCount() {
        return this.totalCount;
    }

    /**
     * Set the total count reported for this facet.
     *
     * @param value the total count.
     */
    public void setTotalCount(long value) {
        this.totalCount = value;
    }

    /**
     * Return the time it took to execute this facet.
     *
     * @return the milliseconds it took to execute this facet.
     */
    @XmlAttribute
    public long getFacetTime() {
        return this.facetTime;
    }

    /**
     * Set the time it took to execute this facet.
     *
     * @param time the milliseconds it took to execute this facet.
     */
    public void setFacetTime(long time) {
        this.facetTime = time;
    }

    /**
     * This marks the FacetResponse as failing and can report a message about the
     * reason.  Setting the message to null clears the failure state.
     *
     * @param message Description of the error that occurred, used as a format string.
     * @param args Arguments for the format string.
     */
    public void setFailureMessage(String message, Object ... args) {
        if (message != null) {
            // message is a format pattern even with no args. A literal percent sign must be
            // written as "%%", otherwise String.format can throw an IllegalFormatException.
            this.failureMessage = String.format(message, args);
        } else {
            this.failureMessage = null;
        }
    }

    /**
     * Return a single bucket by label from this facet, or null if the bucket does not exist in the facet.
     *
     * @param label The label/value to search for.
     * @return The bucket, or null.
     */
    public FacetBucket getBucket(String label) {
        // Linear scan that returns the first match. label must be non-null whenever any bucket
        // exists, and every element must be a FacetBucket or the cast throws ClassCastException.
        for (Iterator iterator = this.iterator(); iterator.hasNext();) {
            FacetBucket b = (FacetBucket) iterator.next();
            if (label.equals(b.getLabel())) {
                return b;
            }
        }
        return null;
    }

    /**
     * Return whether a bucket with the given label exists in this facet.
     *
     * @param label The label/value to search for.
     * @return true if the bucket exists.
     */
    public boolean containsBucket(String label) {
        return this.getBucket(label) != null;
    }

    @Override
	public String toString() {
        // field must be non-null here, since the StringBuilder constructor throws
        // NullPointerException on a null string. With no display name, field "color" gives
        // "color:{...}".
        StringBuilder sb = new StringBuilder(field);
        sb.append(":");
        if (displayName != null) {
            sb.append(displayName);
        }
        sb.append("{");
        sb.append(ModelStringUtils.join(this.iterator(), ", "));
        sb.append("}");
        return sb.toString();
    }

    /**
     * The facet field that was used to make this facet.
     *
     * @return The name of the field faceted.
     */
    @XmlAttribute
    public String getField() {
        return this.field;
    }

    /**
     * The facet field that was used to make this facet.
     *
     * @param field The name of the field faceted.
     */
    public void setField(String field) {
        this.field = field;
    }

    /**
     * Return the display name of this facet.  If the response did not provide a localized display name, this
     * will simply return the field name.
     *
     * @return The display name for the field this facet operated on.
     */
    @XmlAttribute
    public String getDisplayName() {
        return this.displayName == null ? field : this.displayName;
    }

    /**
     * Set the display name of this facet.
     *
     * @param displayName The display name for the field.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Sort the facet buckets using the given comparator.
     *
     * @param comparator The comparator to use to sort the buckets in this response.
     */
    @Override
    public void sort(Comparator comparator) {
        super.sort(comparator);
	}

    /**
     * Truncate this facet response to at most size.  Does nothing if size is -1 or the number of buckets
     * is less than or equal to size.
     *
     * @param size The maximum number of buckets this facet response can have.
     */
    public void truncate(int size) {
        // Any negative size leaves the list alone, not only -1. Example: with 12 buckets,
        // truncate(10) removes indexes 10 and 11; truncate(0) empties the response.
        if (size > -1) {
            int s = size();
            if (s > size) {
                removeRange(size, s);
            }
        }
    }

    @Override
    public FacetResponse clone() {
    	// ArrayList.clone copies the list but not the buckets. The copied fields, including
    	// statistics, refer to the same objects as the original.
    	return (FacetResponse)super.clone();
    }

    /**
     * A null argument gives null back. Both the outer list and each response are copied, so adding
     * or removing buckets in the copy leaves the original alone, though the buckets themselves
     * stay shared. A null element throws NullPointerException.
     */
    public static ArrayList<FacetResponse> clone(ArrayList<FacetResponse> value) {
        ArrayList<FacetResponse> facets = null;
        if (value != null) {
            facets = (ArrayList<FacetResponse>) value.clone();
            ListIterator<FacetResponse> i = facets.listIterator();
            while (i.hasNext()) {
                i.set(i.next().clone());
            }
        }
        return facets;
    }

    @Override
    public int hashCode() {
        // Hashes the bucket list only. Equal responses have equal lists, so this stays consistent
        // with equals.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FacetResponse) {
            // Buckets must match in the same order. facetTime is not compared.
            if (super.equals(other)) {
                FacetResponse o = (FacetResponse)other;
                return this.totalCount == o.totalCount &&
                    ObjectUtils.equals(this.field, o.field) &&
                    ObjectUtils.equals(this.displayName, o.displayName) &&
                    ObjectUtils.equals(this.failureMessage, o.failureMessage) &&
                    ObjectUtils.equals(this.statistics, o.statistics);
            }
        }
        return false;
    }

    /*
     * The following 2 methods (getBuckets and setBuckets) are to allow JAXB
     * to serialize the ArrayList collection.  The methods themselves are
     * not directly used by the code.
     */
    private ArrayList<FacetBucket> getBuckets() {
        return this;
    }

    @SuppressWarnings("unchecked")
	private void setBuckets(ArrayList<FacetBucket> vals) {
        // If vals is this very list, clear() would empty the source before addAll runs, losing
        // every bucket.
        if (vals != this) {
            clear();
            addAll(vals);
        }
    }

    /**
     * Returns the raw display name, null when unset, unlike getDisplayName(), which falls back to
     * the field.
     */
    public static String getDisplayName(FacetResponse response) {
        return response.displayName;
    }
}
