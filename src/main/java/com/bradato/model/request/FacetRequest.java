package com.bradato.model.request;

import com.bradato.model.request.facet.FunctionFacetRequest;
import com.bradato.model.request.facet.SchemaFacetRequest;
import com.bradato.model.request.facet.ScopeFacetRequest;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.FacetRequestFactory;

import java.io.Serializable;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A facet request is a REQUEST to ranges or general term buckets of the values of a field within the queried set of results.
 * <p>
 * The getters always return the effective value, so if you call getMinBucketCount() and the minCutoff field has a
 * null value, it will return the default of 1.  If you want to know whether that property was set, use the raw
 * getters and compare to null explicitly.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@XmlSeeAlso(
    value = {
      FilterBasedFacetRequest.class,
      RangeFacetRequest.class,
      SchemaFacetRequest.class,
      ScopeFacetRequest.class,
      FunctionFacetRequest.class
    }
)
public class FacetRequest implements Cloneable, Serializable  {

    // Which bucket property the primary sort applies to. Without explicit enum values, XML binds
    // these constants by their names.
    @XmlEnum
    public enum SortBy {
        COUNT,
        VALUE;

        /**
         * Accepts "count" and "value" in any case. Every other string reaches Enum.valueOf, which
         * throws IllegalArgumentException. A null value throws NullPointerException at
         * toLowerCase.
         */
        public static SortBy fromExternal(String value) {
            String m = value.toLowerCase();
            if (m.equals("count")) {
                return COUNT;
            } else if (m.equals("value")) {
                return VALUE;
            } else {
                // try just doing a simple case
                return Enum.valueOf(SortBy.class, value);
            }
        }
    }

    // These defaults are the count-sort pair: primary descending, secondary ascending.
    // setSortOrder(SortBy) uses the reverse pair for VALUE.
    public static final Sort.SortOrder DEFAULT_PRIMARY_SORT = Sort.SortOrder.DESCENDING;
    public static final Sort.SortOrder DEFAULT_SECONDARY_SORT = Sort.SortOrder.ASCENDING;
    public static final SortBy DEFAULT_SORT_BY = SortBy.COUNT;

    private static final Sort.SortOrder DESC = Sort.SortOrder.DESCENDING;
    private static final Sort.SortOrder ASC = Sort.SortOrder.ASCENDING;

    // There is one shared comparator per combination of primary and secondary order, so
    // getBucketComparator never allocates. The suffix letters follow the constructor arguments in
    // order, e.g. COUNT_DA is (DESC, ASC).
    private static final Comparator<FacetBucket> COUNT_DA = new FacetBucket.CountComparator(DESC, ASC);
    private static final Comparator<FacetBucket> COUNT_DD = new FacetBucket.CountComparator(DESC, DESC);
    private static final Comparator<FacetBucket> COUNT_AA = new FacetBucket.CountComparator(ASC, ASC);
    private static final Comparator<FacetBucket> COUNT_AD = new FacetBucket.CountComparator(ASC, DESC);

    private static final Comparator<FacetBucket> VALUE_DA = new FacetBucket.ValueComparator(DESC, ASC);
    private static final Comparator<FacetBucket> VALUE_DD = new FacetBucket.ValueComparator(DESC, DESC);
    private static final Comparator<FacetBucket> VALUE_AA = new FacetBucket.ValueComparator(ASC, ASC);
    private static final Comparator<FacetBucket> VALUE_AD = new FacetBucket.ValueComparator(ASC, DESC);

    /**
     * The facet field attribute, for SchemaFacetRequest and RangeFacetRequest.
     *
     */
    protected String field = null;

    /**
     * The facet maxBuckets attribute, the maximum number of facet buckets that can be returned per shard.
     *
     */
    protected Integer maxNumBuckets = null;

    /**
     * The facet minBucketCount attribute, the minimum number of occurrences a facet must have in order to be considered.
     *
     */
    protected Integer minCutoff = null;

    // Distributed counterpart of minCutoff. As with the other bucket fields, null means unset: the
    // effective getter falls back to 1, setDefaults may fill it, and the raw getter exposes the
    // null.
    protected Integer distMinCutoff = null;

    /**
     * The facet distributedmaxbuckets attribute, the maximum number of facet buckets that will be returned per shard for distributed queries.
     *
     */
    protected Integer distMaxNumBuckets = null;

    /**
     * The sortby attribute, whether to sort primarily by the count or by the value, defaults to count.
     *
     */
    @XmlElement(defaultValue="COUNT")
    protected SortBy sortBy = DEFAULT_SORT_BY;

    /**
     * The primarysort attribute, determines the order of the main sort.  Count defaults to desc and value
     * defaults to asc.  This should be set to the opposite of secondarysort.
     *
     */
    @XmlElement(defaultValue="DESCENDING")
    protected Sort.SortOrder primarySort = DEFAULT_PRIMARY_SORT;

    /**
     * The secondarysort attribute, determines the order of the tie-breaker sort.  Count defaults to asc and value
     * defaults to desc.  This should be set to the opposite of primarysort.
     *
     */
    @XmlElement(defaultValue="ASCENDING")
    protected Sort.SortOrder secondarySort = DEFAULT_SECONDARY_SORT;

    /**
     * A flag indicating that extended statistics should be calculated for the result set.
     * The default value is false.
     */
    protected boolean calculateStatistics = false;

    /**
     * Whether this facet is a facet finder; see isFacetFinder().
     */
    private boolean facetFinder = true;

    /**
     * Calculate facets using tokens or not.
     */
    private boolean facetTokens = false;

    /**
     * Default constructor to allow JAXB to work.
     *
     */
    protected FacetRequest() {
    }

    /**
     *
     * @param fieldName The name of the field on which to compute facets.
     */
    public FacetRequest(String fieldName) {
        // facetFinder keeps its initializer of true. Only the protected two-argument constructor
        // can start a request as false.
        this.field = fieldName;
    }

    /**
     *
     * @param fieldName The name of the field on which to compute facets.
     * @param facetFinder True if this is a facet finder, false if it is a regular facet
     */
    protected FacetRequest(String fieldName, boolean facetFinder) {
        this.field = fieldName;
        this.facetFinder = facetFinder;
    }

    /** The name of the facet. For SchemaFacetRequest this is the name of the field so mirror getField().
     *
     * @return name of the facet.
     */
    public String getName() {
        return getField();
    }

    /**
     * @return the field
     * The field is the field name to use for schema facet fields and range facet fields.
     *
     */
    public String getField() {
        return field;
    }

    /**
     * @param field the field to set
     */
    public void setField(String field) {
        this.field = field;
    }

    public boolean isFacetTokens() {
      return facetTokens;
    }

    public void setFacetTokens(boolean value) {
      facetTokens = value;
    }

    /**
     * This returns a flag specifying how this facet request should be treated in queries containing a value for
     * that facet name.  A value of <code>true</code> means that an input value for this facet (HTML form data
     * for a parameter with the same name as this facet) should be treated as a filter restricting the returned
     * values for this facet.  This should be treated as a sticky filter, meaning that when that value is applied
     * it is not dropped out of the facet list.  A value of <code>false</code> means that an input value for this
     * facet does not modify the returned values for this facet.  This would be expressedly differently depending
     * on whether the facet request is a regular facet or a range facet.
     *
     * @return true if this facet is a facet finder, or false if it is a regular facet.
     */
    public boolean isFacetFinder() {
        return facetFinder;
    }

    /**
     * Set whether this facet should be operate as a facet finder.
     * @param value See isFacetFinder().
     */
    public void setFacetFinder(boolean value) {
        facetFinder = value;
    }

    public boolean isCalculateStatistics() {
        return calculateStatistics;
    }

    public void setCalculateStatistics(boolean value) {
        calculateStatistics = value;
    }

    /**
     * Return whether this request sorts the facet buckets by count or by value.
     *
     * @return either SortBy.COUNT or SortBy.VALUE.
     */
    public SortBy getSortBy() {
        return this.sortBy;
    }

    /**
     * Fill in any bucket counts that were not set from the facet properties of the schema field.
     *
     * @param field The schema field supplying the defaults.
     */
    public void setDefaults(SchemaField field) {
        // Fills only values that are still null, so anything set explicitly wins over the schema,
        // even 0. The defaults passed here (1, 1, 10 and 1000) equal the fallbacks of the
        // effective getters. Once filled, the values show up in the raw getters, equals, hashCode
        // and toString, which all read the fields directly. The schema field is dereferenced only
        // when at least one value is null.
        if (this.minCutoff == null) {
            this.minCutoff = field.getProperty("facet.minCutoff", 1);
        }
        if (this.distMinCutoff == null) {
            this.distMinCutoff = field.getProperty("facet.distributedMinCutoff", 1);
        }
        if (this.maxNumBuckets == null) {
            this.maxNumBuckets = field.getProperty("facet.maxNumBuckets", 10);
        }
        if (this.distMaxNumBuckets == null) {
            this.distMaxNumBuckets = field.getProperty("facet.distributedMaxNumBuckets", 1000);
        }
    }

    /**
     * Set this request to sort the facet buckets by count or by value, using the default sort orders for
     * that sort (primary order for count is DESC, primary order for value is ASC, etc.)
     *
     * @param sort Either SortBy.COUNT or SortBy.VALUE
     */
    public void setSortOrder(SortBy sort) {
        // Any value other than COUNT gets the VALUE defaults: ascending primary, descending
        // secondary. A null sort throws NullPointerException.
        if (sort.equals(SortBy.COUNT)) {
            this.setSortOrder(sort, DESC, ASC);
        } else {
            this.setSortOrder(sort, ASC, DESC);
        }
    }

    /**
     * Set whether this request sorts the facet buckets by count or by value, and use a specific order on
     * the primary sort (the secondary sort is ascending for count and descending for value).
     *
     * @param sort Either SortBy.COUNT or SortBy.VALUE
     * @param order The sort order for the primary sort.
     */
    public void setSortOrder(SortBy sort, Sort.SortOrder order) {
        // Only the secondary order is defaulted, using the same COUNT-or-other split as the
        // one-argument overload.
        if (sort.equals(SortBy.COUNT)) {
            this.setSortOrder(sort, order, ASC);
        } else {
            this.setSortOrder(sort, order, DESC);
        }
    }

    /**
     * Set whether this request sorts the facet buckets by count or by value, and use sort orders.
     *
     * @param sort Either SortBy.COUNT or SortBy.VALUE
     * @param primary The sort order for the primary sort.
     * @param secondary The sort order for the secondary sort.
     */
    public void setSortOrder(SortBy sort, Sort.SortOrder primary, Sort.SortOrder secondary) {
        // Values are stored as given, and both orders may be equal. All three must be non-null for
        // getBucketComparator and hashCode, which dereference them.
        this.sortBy = sort;
        this.primarySort = primary;
        this.secondarySort = secondary;
    }

    /**
     * Set the primary sort order for this request.
     *
     * @param order The sort order for the primary sort.
     */
    public void setPrimarySortOrder(Sort.SortOrder order) {
        this.primarySort = order;
    }

    /**
     * Return the sort order for the primary sort.
     *
     * @return The primary sort order.
     */
    public Sort.SortOrder getPrimarySortOrder() {
        return primarySort;
    }

    /**
     * Set the secondary sort order for this request.
     *
     * @param order The sort order for the secondary sort.
     */
    public void setSecondarySortOrder(Sort.SortOrder order) {
        this.secondarySort = order;
    }

    /**
     * Return the sort order for the secondary sort.
     *
     * @return The secondary sort order.
     */
    public Sort.SortOrder getSecondarySortOrder() {
        return secondarySort;
    }

    /**
     * The minimum value a bucket must have to be returned, this must be at least 1.
     *
     * @return The minimum bucket occurrence count.
     */
    public int getMinBucketCount() {
        // Only null maps to the default. A stored value, including 0 or a negative one, is
        // returned unchanged.
        return this.minCutoff == null ? 1 : this.minCutoff.intValue();
    }

    /**
     * Returns the minimum bucket count that was originally set on this object, or null if no
     * value was set.
     *
     * @return The raw bucket count.
     */
    public Integer getRawMinBucketCount() {
        return this.minCutoff;
    }

    /**
     * The minimum value a bucket must have to be returned, this must be at least 1.
     *
     * @param value The minimum value a bucket must have.
     */
    public void setMinBucketCount(int value) {
        this.minCutoff = value;
    }

    /**
     * The minimum value a bucket must have to be returned, this must be at least 1.
     *
     * @param value The minimum value a bucket must have.
     */
    public void setMinBucketCount(Integer value) {
        // The Integer overload accepts null, which returns the property to unset so that
        // setDefaults can fill it again.
        this.minCutoff = value;
    }

    /**
     * Returns the minimum bucket count to use for distributed searches.
     *
     * @return The distributed minimum bucket count, 1 if not set.
     */
    public int getDistributedMinBucketCount() {
        return this.distMinCutoff == null ? 1: this.distMinCutoff.intValue();
    }

    /**
     * Returns the minimum bucket count that was originally set on this object, or null if no
     * value was set.
     *
     * @return The raw bucket count.
     */
    public Integer getRawDistributedMinBucketCount() {
        return this.distMinCutoff;
    }

    // Same int/Integer pair as setMinBucketCount. The Integer form accepts null to unset the
    // value.
    public void setDistributedMinBucketCount(int value) {
        this.distMinCutoff = value;
    }

    public void setDistributedMinBucketCount(Integer value) {
        this.distMinCutoff = value;
    }

    /**
     * Returns the maximum number of buckets to return in a facet response.  Note that this is the maximum number of
     * buckets for the shard, so if all buckets are returned from all shards the number of buckets on the client
     * may be larger than this depending on how the collation cuts the results off.
     *
     * @return The maximum buckets value.
     */
    public int getMaxBuckets() {
        // Unset means 10 buckets per shard.
        return this.maxNumBuckets == null ? 10 : this.maxNumBuckets.intValue();
    }

    /**
     * Returns the maximum bucket count that was originally set on this object, or null if no
     * value was set.
     *
     * @return The raw maximum bucket count.
     */
    public Integer getRawMaxBuckets() {
        return this.maxNumBuckets;
    }

    /**
     * Sets the maximum number of buckets to return in a facet response.  Note that this is the maximum number of
     * buckets for the shard, so if all buckets are returned from all shards the number of buckets on the client
     * may be larger than this depending on how the collation cuts the results off.
     *
     * @param numBuckets The maxbuckets value.
     */
    public void setMaxBuckets(int numBuckets) {
        this.maxNumBuckets = numBuckets;
    }

    /**
     * Sets the maximum number of buckets to return in a facet response.  Note that this is the maximum number of
     * buckets for the shard, so if all buckets are returned from all shards the number of buckets on the client
     * may be larger than this depending on how the collation cuts the results off.
     *
     * @param value The maxbuckets value.
     */
    public void setMaxBuckets(Integer value) {
        this.maxNumBuckets = value;
    }

    /**
     * Returns the maximum number of buckets to return in a facet response in a distributed environment.
     *
     * @return The maximum buckets value.
     */
    public int getDistributedMaxBuckets() {
        // Unset means 1000 buckets.
        return this.distMaxNumBuckets == null ? 1000: this.distMaxNumBuckets.intValue();
    }

    /**
     * Returns the maximum bucket count that was originally set on this object, or null if no
     * value was set.
     *
     * @return The raw maximum bucket count.
     */
    public Integer getRawDistributedMaxBuckets() {
        return this.distMaxNumBuckets;
    }

    /**
     * Sets the maximum number of buckets to return in a facet response in a distributed environment environment.
     *
     * @param value The maxbuckets value.
     */
    public void setDistributedMaxBuckets(int value) {
        this.distMaxNumBuckets = value;
    }

    /**
     * Sets the maximum number of buckets to return in a facet response in a distributed environment environment.
     *
     * @param value The maxbuckets value.
     */
    public void setDistributedMaxBuckets(Integer value) {
        this.distMaxNumBuckets = value;
    }

    /**
     * Return a comparator that can be used to sort the request's buckets in the correct order.  The comparator
     * may change if the values in this request change so it is recommended to use the comparator immediately
     * after calling this method.
     *
     * @return A comparator.
     */
    public Comparator<FacetBucket> getBucketComparator() {
        // Picks one of the eight shared comparators from the current settings. The returned
        // instance does not follow later changes to this request, so set the sort first and call
        // this afterwards. Any sortBy other than COUNT selects a value comparator.
        if (this.sortBy.equals(SortBy.COUNT)) {
            if (this.primarySort.equals(ASC)) {
                return this.secondarySort.equals(ASC) ? COUNT_AA : COUNT_AD;
            } else {
                return this.secondarySort.equals(ASC) ? COUNT_DA : COUNT_DD;
            }
        } else {
            if (this.primarySort.equals(ASC)) {
                return this.secondarySort.equals(ASC) ? VALUE_AA : VALUE_AD;
            } else {
                return this.secondarySort.equals(ASC) ? VALUE_DA : VALUE_DD;
            }
        }
    }

    @Override
	public boolean equals(Object o) {
        // Compares the raw bucket fields, so a null minCutoff and an explicit 1 are unequal even
        // though getMinBucketCount returns 1 for both. calculateStatistics and facetFinder are not
        // compared. The instanceof test also accepts subclass instances.
        if (o instanceof FacetRequest) {
            FacetRequest tmp = (FacetRequest)o;
            return ObjectUtils.equals(this.field, tmp.field) &&
                this.facetTokens == tmp.facetTokens &&
                ObjectUtils.equals(this.maxNumBuckets, tmp.maxNumBuckets) &&
                ObjectUtils.equals(this.distMaxNumBuckets, tmp.distMaxNumBuckets) &&
                ObjectUtils.equals(this.minCutoff, tmp.minCutoff) &&
                ObjectUtils.equals(this.distMinCutoff, tmp.distMinCutoff) &&
                this.sortBy == tmp.sortBy &&
                this.primarySort == tmp.primarySort &&
                this.secondarySort == tmp.secondarySort;
        } else {
            return false;
        }
    }

    @Override
	public int hashCode() {
        // Hashes a subset of the fields equals compares (facetTokens is left out), so equal
        // requests always hash alike.
        int hash = 7;
        hash = 31 * hash + ObjectUtils.hashCode(this.field);
        hash = 31 * hash + ObjectUtils.hashCode(this.maxNumBuckets);
        hash = 31 * hash + ObjectUtils.hashCode(this.distMaxNumBuckets);
        hash = 31 * hash + ObjectUtils.hashCode(this.minCutoff);
        hash = 31 * hash + ObjectUtils.hashCode(this.distMinCutoff);
        hash = 31 * hash + this.sortBy.hashCode();
        hash = 31 * hash + this.primarySort.hashCode();
        hash = 31 * hash + this.secondarySort.hashCode();
        return hash;
    }

    @Override
	public FacetRequest clone() {
        try {
            // A shallow copy is enough here. Every field is a primitive, String, Integer or enum,
            // so nothing can be changed through a shared reference.
            return (FacetRequest)super.clone();
        }
        catch (CloneNotSupportedException e) {
            // This should never happen
            throw new RuntimeException(e);
        }
    }

    @Override
	public String toString() {
        // Builds "name(key=value,...)". The closing parenthesis is added only when addParameters
        // wrote at least one entry, since that first entry also opened it. Example: field "size"
        // after setSortOrder(SortBy.VALUE) and setMaxBuckets(5) prints
        // "size(sortby=VALUE,maxbuckets=5)". With nothing set it prints just "size".
        final StringBuilder buffer = new StringBuilder();
        addName(buffer);
        if (0 != addParameters(buffer, 0)) buffer.append(')');
        return buffer.toString();
    }

    protected void addName(StringBuilder buffer) {
        buffer.append(getName());
    }

    // Writes only what differs from the defaults. Sort orders are skipped when they match the
    // defaults for the current sortBy, and bucket values are skipped while null. The returned
    // index counts entries written so far, so an override can call this and append further
    // entries.
    protected int addParameters(StringBuilder buffer, int index) {
        if (this.sortBy == SortBy.COUNT) {
            if (this.primarySort != DESC) index = addParameter(buffer, index, "primarysort", this.primarySort);
            if (this.secondarySort != ASC) index = addParameter(buffer, index, "secondarysort", this.secondarySort);
        } else {
            index = addParameter(buffer, index, "sortby", this.sortBy);
            if (this.primarySort != ASC) index = addParameter(buffer, index, "primarysort", this.primarySort);
            if (this.secondarySort != DESC) index = addParameter(buffer, index, "secondarysort", this.secondarySort);
        }
        // These are the raw fields, so values filled in by setDefaults appear here, while the
        // getters' fallbacks never do.
        index = addParameter(buffer, index, "minbucketcount", this.minCutoff);
        index = addParameter(buffer, index, "distributedminbucketcount", this.distMinCutoff);
        index = addParameter(buffer, index, "maxbuckets", this.maxNumBuckets);
        index = addParameter(buffer, index, "distributedmaxbuckets", this.distMaxNumBuckets);
        if (this.isCalculateStatistics()) {
            index = addParameter(buffer, index, "statistics", "true");
        }
        if (facetTokens) {
          index = addParameter(buffer, index, "tokens", "true");
        }
        return index;
    }

    // Null values are dropped without consuming an index. The first entry written opens with '('
    // and later ones are separated by ','.
    protected final int addParameter(StringBuilder buffer, int index, String key, Object value) {
        if (null != value) {
            if (0 == index) buffer.append('(');
            else buffer.append(',');
            buffer.append(key).append('=').append(value);
            index++;
        }
        return index;
    }

    /**
     * Parse a representation of a FacetRequest.
     *
     * @param value The string to parse.
     * @return The parsed FacetRequest.
     */
    public static FacetRequest valueOf(String value) {
        return FacetRequestFactory.valueOf(value).getFacetRequest();
    }
}
