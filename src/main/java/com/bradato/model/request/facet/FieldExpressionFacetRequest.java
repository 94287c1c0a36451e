package com.bradato.model.request.facet;

import com.bradato.model.request.FacetRequest;
import com.bradato.model.request.fields.FieldExpression;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Tells the server to generate a facet on the results report based on a {@link FieldExpression} that the server will evaluate.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class FieldExpressionFacetRequest extends FacetRequest {
    /**
     * Also the value at which depth is left out of the request string.
     */
    public static final int DEFAULT_FACET_DEPTH = 100;

    /**
     * 2 << 18 is 524288 (2^19). maxmemory is sent only when the value differs from this.
     */
    public static final long DEFAULT_MAX_MEMORY_USAGE = 2 << 18;

    @XmlAttribute()
    private int facetDepth = DEFAULT_FACET_DEPTH;

    /**
     * TOP_ROWS is the default, and addParameters omits it.
     */
    @XmlAttribute()
    private ShallowMode shallowMode = ShallowMode.TOP_ROWS;

    @XmlAttribute()
    private long maxMemoryUsage = DEFAULT_MAX_MEMORY_USAGE;

    /**
     * Used for persistence.
     */
    protected FieldExpressionFacetRequest() {
        super();
    }

    /**
     * Constructs a new facet request for the specified field expression.
     *
     * @param field The name of the field to compute facets over.
     */
    protected FieldExpressionFacetRequest(String field) {
        super(field);
    }

    /**
     * Returns the {@link FieldExpression} used to generate the facet.
     * @return the {@link FieldExpression} used to generate the facet.
     */
    public abstract FieldExpression getFieldExpression();

    /**
     * No facet finders for this type.
     *
     * @return {@code false} always.
     */
    @Override
    public final boolean isFacetFinder() {
        return false;
    }

    /**
     * No facet finders for this type.
     *
     * @param value {@inheritDoc}
     */
    @Override
    public final void setFacetFinder(boolean value) {
        // Not supported.
    }

    /**
     * The maximum number of buckets returned by the facet.
     * @return The maximum number of buckets returned by the facet.
     */
    public final int getFacetDepth() {
        return facetDepth;
    }

    /**
     * Sets the maximum number of buckets returned by the facet.
     *
     * @param value the maximum number of buckets returned by the facet.
     */
    public final void setFacetDepth(int value) {
        // No range check: zero or negative values are stored and sent as given.
        facetDepth = value;
    }

    /**
     * The shallow-meta-mode
     * @return The shallow-meta-mode
     */
    public final ShallowMode getShallowMode() {
        return shallowMode;
    }

    /**
     * Sets the shallow-meta-mode
     *
     * @param value the shallow-meta-mode
     */
    public final void setShallowMode(ShallowMode value) {
        shallowMode = value;
    }

    /**
     * The approximate maximum memory usage
     * @return The approximate maximum memory usage
     */
    public final long getMaxMemoryUsage() {
        return maxMemoryUsage;
    }

    /**
     * Each parameter is written only when it differs from its default, so the string for a default
     * request stays short. The order is shallowmode, maxmemory, depth, after the base parameters.
     */
    @Override
    protected int addParameters(StringBuilder buffer, int index) {
        index = super.addParameters(buffer, index);
        if (shallowMode != ShallowMode.TOP_ROWS) {
            index = addParameter(buffer, index, "shallowmode", shallowMode);
        }
        if (maxMemoryUsage != DEFAULT_MAX_MEMORY_USAGE) {
            index = addParameter(buffer, index, "maxmemory", maxMemoryUsage);
        }
        if (facetDepth != DEFAULT_FACET_DEPTH) {
            index = addParameter(buffer, index, "depth", facetDepth);
        }
        return index;
    }

    /**
     * Sets the approximate maximum memory usage
     *
     * @param value the approximate maximum memory usage
     */
    public final void setMaxMemoryUsage(long value) {
        // No range check, as with facet depth.
        maxMemoryUsage = value;
    }

    @Override
    public int hashCode() {
        // Only base fields feed the hash. equals also compares depth, memory and mode, so equal
        // requests still hash alike.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if ((other instanceof FieldExpressionFacetRequest) && super.equals(other)) {
            FieldExpressionFacetRequest o = (FieldExpressionFacetRequest)other;
            return (facetDepth == o.facetDepth) && (maxMemoryUsage == o.maxMemoryUsage) && (shallowMode == o.shallowMode);
        }
        return false;
    }
}
