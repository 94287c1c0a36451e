package com.bradato.model.request;

import com.bradato.messages.QueryRequest;
import com.bradato.model.WorkflowQueue;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds information about a query response.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public final class QueryResponseInfo implements Cloneable, Serializable {

    /**
     * The original query request.
     */
    private QueryRequest request;

    /**
     * Time spent in the searcher, in milliseconds.
     */
    private long searchTime = 0;

    /**
     * Time spent doing facets in the searcher, in milliseconds.
     */
    private long facetTime = 0;

    /**
     * Time spent resolving the result page, in milliseconds.
     */
    private long resultTime = 0;

    /**
     * Time spent resolving highlights in the searcher, in milliseconds.
     */
    private long highlightTime = 0;

    /**
     * The cluster for this query, if the client requested it.
     */
    private Cluster cluster = null;

    /**
     * The facet or groups of this query, if the client requested them.
     */
    private ArrayList<FacetResponse> facets = null;

    /**
     * Diagnostic messages, if requested by the client.
     */
    private ArrayList<QueryFeedback> feedback = new ArrayList<QueryFeedback>();

    /**
     * Additional information about a query that can be presented to the user.
     * QueryPlacements can be thought of as 'metadata' about the query. For example,
     * these objects can point to additional things that might be of interest to the
     * users of a search application based on the contents of the query.
     */
    private ArrayList<QueryPlacement> placements = new ArrayList<QueryPlacement>();

    /**
     * No-arg constructor.
     */
    public QueryResponseInfo() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param request The query request.
     */
    public QueryResponseInfo(QueryRequest request) {
        // Keeps the caller's request by reference; only clone() copies it.
        this.request = request;
    }

    /**
     * Gets the request clientId.
     * @return The request clientId.
     */
    public String getClientId() {
        // These request-derived accessors return null rather than failing while no request is set.
        return request == null ? null : request.getClientId();
    }

    /**
     * @return The schema name of the original query request.
     */
    public String getSchemaName() {
        return request == null ? null : request.getSchemaName();
    }

    /**
     * @return The workflow queue removed from the original query request.
     */
    public WorkflowQueue removeWorkflowQueue() {
        // Delegates to the request, so the queue is removed from the stored request itself, not
        // from a copy.
        return request == null ? null : request.removeWorkflowQueue();
    }


    /**
     * @return The original query request.
     */
    public QueryRequest getQueryRequest() {
        return request;
    }

    /**
     * @param value The original query request.
     */
    public void setQueryRequest(QueryRequest value) {
        this.request = value;
    }

    /**
     * @return Time spent in the searcher, in milliseconds.
     */
    public long getSearchTime() {
        return searchTime;
    }

    /**
     * @param time Time spent in the searcher, in milliseconds.
     */
    public void setSearchTime(long time) {
        this.searchTime = time;
    }

    /**
     * @return Time spent doing facets in the searcher, in milliseconds.
     */
    public long getFacetTime() {
        return facetTime;
    }

    /**
     * @param time Time spent doing facets in the searcher, in milliseconds.
     */
    public void setFacetTime(long time) {
        this.facetTime = time;
    }

    /**
     * @return Time spent resolving the result page, in milliseconds.
     */
    public long getResultTime() {
        return resultTime;
    }

    /**
     * @param time Time spent resolving highlights in the searcher, in milliseconds.
     */
    public void setHighlightTime(long time) {
        this.highlightTime = time;
    }

    /**
     * @return Time spent resolving highlights in the searcher, in milliseconds.
     */
    public long getHighlightTime() {
        return highlightTime;
    }

    /**
     * @param time Time spent resolving the result page, in milliseconds.
     */
    public void setResultTime(long time) {
        this.resultTime = time;
    }

    /**
     * @return The cluster for this query, if the client requested it.
     */
    public Cluster getCluster() {
        return cluster;
    }

    /**
     * @param cluster The cluster for this query, if the client requested it.
     */
    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }

    /**
     * @return The facet or groups of this query, if the client requested them.
     */
    public List<FacetResponse> getFacets() {
        // Returns the stored list itself, so changes to it affect this object. It is null until
        // facets are set.
        return facets;
    }

    /**
     * @return The facets or groups for the given field, or null if none is found.
     */
    public FacetResponse getFacet(String fieldName) {
        // fieldName must be non-null because it is the receiver of equals. The first facet whose
        // field matches wins.
        if (facets != null) {
            for (FacetResponse facet : facets) {
                if (fieldName.equals(facet.getField())) {
                    return facet;
                }
            }
        }
        return null;
    }

    /**
     * @param value The facet or groups of this query, if the client requested them.
     */
    public void setFacets(List<FacetResponse> value) {
        if (value == null) {
            this.facets = null;
        } else {
            // Copies the caller's list, so later changes to that list do not reach this object.
            this.facets = new ArrayList<FacetResponse>(value);
        }
    }

    /**
     * @param args The facet or groups of this query, if the client requested them.
     */
    public void setFacets(FacetResponse... args) {
        if (args == null) {
            this.facets = null;
        } else {
            // Builds a fresh list from the arguments. An empty call stores an empty list, while an
            // explicit null array clears facets to null.
            final ArrayList<FacetResponse> value = new ArrayList<FacetResponse>(args.length);
            for (FacetResponse facet : args) {
                value.add(facet);
            }
            this.facets = value;
        }
    }

    /**
     *
     * @return Additional 'metadata' about the query that can be displayed/used.
     */
    public List<QueryPlacement> getPlacements() {
        return placements;
    }

    /**
     *
     * @param value Additional 'metadata' about the query that can be displayed/used.
     */
    public void setPlacements(List<QueryPlacement> value) {
        // A null argument leaves placements null, unlike the empty list the field starts with.
        this.placements = (value != null) ? new ArrayList<QueryPlacement>(value): null;

    }

    /**
     *
     * @param value Additional 'metadata' about the query that can be displayed/used
     */
    public void addPlacement(QueryPlacement value) {
        this.placements.add(value);
    }

    /**
     * @return Get diagnostic messages, if requested by the client.
     */
    public List<QueryFeedback> getFeedback() {
        // Returns the live list, and setFeedback keeps this same list instance, so a reference
        // obtained here stays current.
        return feedback;
    }

    /**
     * @return Get diagnostic messages that match the given name.
     */
    public List<QueryFeedback> getFeedbackByMessageName(String messageName) {
        // Always returns a new list, empty when nothing matches. messageName must be non-null.
        final List<QueryFeedback> messages = new ArrayList<>();
        for (final QueryFeedback message : this.feedback) {
            if (messageName.equals(message.getMessageName())) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Returns its argument so callers can build and record a message in one expression.
     */
    public QueryFeedback addFeedback(QueryFeedback message) {
        feedback.add(message);
        return message;
    }

    public QueryFeedback addFeedback(String stageName, String messageName, String message) {
        return addFeedback(stageName, messageName, message, null);
    }

    public QueryFeedback addFeedback(String stageName, String messageName, String message, Map<String,Object> properties) {
        return addFeedback(new QueryFeedback(stageName, messageName, message, properties));
    }

    /**
     * A null list is ignored, as is a null varargs array below.
     */
    public void addFeedback(List<QueryFeedback> messages) {
        if (messages != null) {
            feedback.addAll(messages);
        }
    }

    public void addFeedback(QueryFeedback... args) {
        if (args != null) {
            for (QueryFeedback message : args) {
                addFeedback(message);
            }
        }
    }

    /**
     * Hashes only the request. equals also compares the request, so equal objects always hash
     * alike.
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(request);
    }

    @Override
    public boolean equals(Object other) {
        // Timing fields are left out, so two responses to the same request with different timings
        // compare equal.
        if (other instanceof QueryResponseInfo) {
            final QueryResponseInfo o = (QueryResponseInfo) other;
            return ObjectUtils.equals(request, o.request)
                && ObjectUtils.equals(cluster, o.cluster)
                && ObjectUtils.equals((Object) facets, (Object) o.facets)
                && ObjectUtils.equals((Object) feedback, (Object) o.feedback)
                && ObjectUtils.equals((Object) placements, (Object) o.placements);
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("QueryResponseInfo{");
        // Zero timings, a null request and empty feedback are omitted to keep the output short.
        if (searchTime != 0) {
            buffer.append(" searchTime:").append(searchTime);
        }
        if (facetTime != 0) {
            buffer.append(" facetTime:").append(facetTime);
        }
        if (resultTime != 0) {
            buffer.append(" resultTime:").append(resultTime);
        }
        if (highlightTime != 0) {
            buffer.append(" highlightTime:").append(highlightTime);
        }
        if (request != null) {
            buffer.append(" request:").append(request);
        }
        if (feedback != null && feedback.size() > 0) {
            buffer.append(" feedback:").append(feedback);
        }
        if (cluster != null) {
            buffer.append(" clusters:").append(cluster);
        }
        if (facets != null) {
            buffer.append(" facets:").append(facets);
        }
        if (placements != null) {
            buffer.append(" placements:").append(placements);
        }
        buffer.append(" }");
        return buffer.toString();
    }

    @Override
    public QueryResponseInfo clone() {
        try {
            // The request and the facet, feedback and placement lists are copied so the clone can
            // be changed independently. The cluster is shared by reference.
            final QueryResponseInfo info = (QueryResponseInfo) super.clone();
            info.request = this.request == null ? null : this.request.clone();
            info.cluster = this.cluster;
            info.facets = FacetResponse.clone(facets);
            info.feedback = QueryFeedback.clone(feedback);
            info.placements = QueryPlacement.clone(placements);
            return info;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets all feedback, replacing any previous feedback.
     * @param value the new feedback list.
     */
    public void setFeedback(List<QueryFeedback> value) {
        // Passing this object's own list would otherwise clear it before addAll reads from it,
        // leaving feedback empty.
        if (feedback == value) { // NOSONAR comparing references anyways
            return;
        }
        // Clears and refills in place instead of reassigning, so the list returned earlier by
        // getFeedback keeps reflecting the current feedback.
        feedback.clear();
        feedback.addAll(value);
    }

}
