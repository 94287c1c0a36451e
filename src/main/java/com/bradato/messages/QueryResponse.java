package com.bradato.messages;

import com.bradato.model.WorkflowQueue;
import com.bradato.model.document.ResponseDocumentList;
import com.bradato.model.request.Cluster;
import com.bradato.model.request.FacetResponse;
import com.bradato.model.request.QueryFeedback;
import com.bradato.model.request.QueryPlacement;
import com.bradato.model.request.QueryResponseInfo;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * This represents query responses that go from the Platform.
 */
@XmlRootElement
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class QueryResponse extends AbstractPlatformMessage implements Serializable {

  /**
   * Constant used with the <code>getProperty()</code> method on the <code>MessageMetadata</code> returned from
   * the <code>getMetadata()</code> method of this class.  The value will be a <code>List</code>
   * of strings representing spelling suggestions for a bad query consisting of multiple words.  The order of the
   * list is the same as the order of the words in the query.  Each element of the list will be a space separated
   * list of suggested replacements for the corresponding word in the query.  A word for which no suggestions 
   * were found will have an empty string representing the replacements.
   */
  public static final String SPELLCHECK_SUGGESTED = "spellcheck.suggested";
  
  /**
   * Constant used with the <code>getProperty()</code> method on the <code>MessageMetadata</code> returned from
   * the <code>getMetadata()</code> method of this class.  The value will be a <code>List</code>
   * of strings representing marked up spelled suggestions.  The strings returned are PlainText that contains
   * embedded FormatTags consistent with <code>BitFlagRichTextFormatter</code>.
   */
  public static final String SPELLCHECK_SUGGESTED_MARKEDUP = "spellcheck.suggested.markedup";

  /**
   * Constant used with the <code>getProperty()</code> method on the <code>MessageMetadata</code> returned from
   * the <code>getMetadata()</code> method of this class.  The value will be a human readable <code>String</code>
   * explaining what terms were dropped from the query and why.  This will generally only be filled in if a query
   * returned zero documents.
   */
  public static final String TERMCOUNTCHECK_REPORT = "termcountcheck.report";

  /**
   * A short complete query report, in html format.
   */
  public static final String STATISTICS_QUERY_INFO = "statistics.query";

  /**
   * The linguistic info formatted as a short complete html table.
   */
  public static final String STATISTICS_LINGUISTICS_INFO = "statistics.linguistics";
  
  
  /**
   * Binds info under the element name responseMetadata. With FIELD access, fields are mapped
   * directly.
   */
  @XmlElement(name="responseMetadata")
  private QueryResponseInfo info;

  /**
   * null means no document list. getTotalRows then reports 0.
   */
  private ResponseDocumentList documents = null;

  private long workflowTime = 0L;

  /**
   * Construct a QueryResponse with no initial parameters.
   */
  protected QueryResponse() {
    // The cast selects the QueryRequest overload, because a bare null would match both
    // single-argument constructors. JAXB needs a no-arg constructor like this one to unmarshal.
    this((QueryRequest)null);
  }

  /**
   * Construct a QueryResponse from a QueryRequest.
   *
   * @param request the request linked to this response.
   */
  public QueryResponse(QueryRequest request) {
    // The request may be null. It is handed to the new QueryResponseInfo.
    this(new QueryResponseInfo(request));
  }

  /**
   * Construct a Query Response from the QueryResponseInfo that has the rest of the stats on it. This will also use the parameters from the request on that response
   * to fill in some of the parms, including the client id and the workflow queue.
   *
   * @param info the stats object
   */
  public QueryResponse(QueryResponseInfo info) {
    // info must not be null. Java evaluates arguments left to right, so the client id is read
    // before removeWorkflowQueue runs.
    this(info.getClientId(), info.removeWorkflowQueue(), info);
  }

  /**
   * Construct a Query Response from the QueryResponseInfo that has the rest of the stats on it and with the rest of the parameters set.
   *
   * @param clientId the client id, if relevant
   * @param workflowQ the queue where this message should be sent
   * @param info the stats object
   */
  public QueryResponse(String clientId, WorkflowQueue workflowQ, QueryResponseInfo info) {
    super(clientId, workflowQ);
    this.info = info;
  }

  /**
   * The number of rows in the entire resultset.
   *
   * @return the total number of rows in matching the query.
   */
  public long getTotalRows() {
    // Counts the list's found total, not its size. No document list means 0.
    return documents == null ? 0 : documents.getNumberFound();
  }

  /**
   * Returns a list of documents from this QueryResponse.  If the query was set to not return documents,
   * this will return null.
   *
   * @return a list of documents
   */
  public ResponseDocumentList getDocuments() {
    return documents;
  }

  /**
   * Allows writing a response with a document list
   *
   * @param docs the document list
   */
  public void setDocuments(ResponseDocumentList docs) {
    documents = docs;
  }

  /**
   * Returns a list of documents from this QueryResponse.  If the query was set to not return documents, this will return null.
   *
   * @return a list of documents
   * @deprecated use the {@link #getDocuments()} method instead.
   */
  @Deprecated
  @XmlTransient
  public ResponseDocumentList getResults() {
    // Same field as getDocuments.
    return documents;
  }

  /**
   * Retrieves the response metadata info attached to this response.
   *
   * @return a QueryResponseInfo
   */
  @XmlTransient
  public QueryResponseInfo getQueryResponseInfo() {
    // Marked transient so JAXB maps info only through its field, as responseMetadata.
    return info;
  }

  /**
   * Allows setting the QueryResponseInfo on this response.
   *
   * @param value the new value for the info
   */
  public void setQueryResponseInfo(QueryResponseInfo value) {
    info = value;
  }

  /**
   * Returns the QueryRequest that is sent with this object.  Perhaps you want the Response metadata?
   *
   * @return the query request
   */
  @XmlTransient
  public QueryRequest getQueryRequest() {
    // Every method that delegates to info throws NullPointerException when info has been set to
    // null.
    return info.getQueryRequest();
  }

  /**
   * Allows setting the QueryRequest on this response.
   *
   * @param request the new request for the info.
   */
  public void setQueryRequest(QueryRequest request) {
    info.setQueryRequest(request);
  }

  /**
   * Return the workflow execution time for this query.
   *
   * @return the workflow execution time
   */
  public long getWorkflowTime() {
    return workflowTime;
  }

  /**
   * Sets the workflow execution time for this query.
   *
   * @param time the time spent in the workflow
   */
  public void setWorkflowTime(long time) {
    workflowTime = time;
  }

  /**
   * The total response time.
   *
   * @return the response time
   */
  @XmlAttribute
  public long getResponseTime() {
    // Read from the msgSendTime message property, with -1 passed as the default.
    return getProperty("msgSendTime", -1L);
  }

  /**
   * The time spent actually searching the index.
   *
   * @return the search time.
   */
  @XmlAttribute
  public long getSearchTime() {
    // With FIELD access, this getter is bound only because it is annotated as an attribute.
    return info.getSearchTime();
  }

  /**
   * Sets the time spent searching the index.
   *
   * @param time the time spent on that operation.
   */
  public void setSearchTime(long time) {
    info.setSearchTime(time);
  }

  /**
   * The time spent building facets.
   *
   * @return the facet time.
   */
  @XmlAttribute
  public long getFacetTime() {
    return info.getFacetTime();
  }

  /**
   * Sets the time spent building facets.
   *
   * @param time the time spent on that operation.
   */
  public void setFacetTime(long time) {
    info.setFacetTime(time);
  }

  /**
   * The time spent retrieving the fields on the documents.
   *
   * @return the result time.
   */
  @XmlAttribute
  public long getResultTime() {
    return info.getResultTime();
  }

  /**
   * Sets the time spent retrieving the fields on the documents.
   *
   * @param time the time spent on that operation.
   */
  public void setResultTime(long time) {
    info.setResultTime(time);
  }

  /**
   * The time spent highlighting the results.
   *
   * @return the highlight time.
   */
  @XmlAttribute
  public long getHighlightTime() {
    return info.getHighlightTime();
  }

  /**
   * Sets the time spent retrieving the highlighted fields.
   *
   * @param time the time spent on that operation.
   */
  public void setHighlightTime(long time) {
    info.setHighlightTime(time);
  }

  /**
   * Retrieves all of the facets attached to this message.
   *
   * @return a list of facet responses
   */
  public List<FacetResponse> getFacets() {
    // These facet methods delegate to info.
    return info.getFacets();
  }
  
  /**
   * Retrieves the result for the indicated facet.
   * 
   * @param fieldName the name of the facet field to retrieve.
   * @return the FacetResponse
   */
  public FacetResponse getFacet(String fieldName) {
    return info.getFacet(fieldName);
  }

  /**
   * Sets the facets on this message.
   *
   * @param facets the list of facets, it is modifiable.
   */
  public void setFacets(List<FacetResponse> facets) {
    info.setFacets(facets);
  }

  /**
   * Sets the facets on this message.
   *
   * @param facets the facets to store in this message
   */
  public void setFacets(FacetResponse ... facets) {
    info.setFacets(facets);
  }

  /**
   * Retrieves the cluster response, if the query asked for clustering.
   *
   * @return the cluster
   */
  public Cluster getCluster() {
    return info.getCluster();
  }

  /**
   * Sets the cluster response.
   *
   * @param cluster the cluster
   */
  public void setCluster(Cluster cluster) {
    info.setCluster(cluster);
  }

  /**
   * Returns a list of all QueryPlacement messages contained on this QueryResponse.  They may be modified and the
   * results will be reflected in this QueryResponse.
   *
   * @return a list of QueryPlacement messages
   */
  @XmlTransient
  public List<QueryPlacement> getPlacements() {
    // Returns info's list, so changes to it show up in this response.
    return info.getPlacements();
  }

  /**
   * Sets this collection of QueryPlacement messages.
   *
   * @param value a collection of QueryPlacement messages for this query
   */
  public void setPlacements(List<QueryPlacement> value) {
    info.setPlacements(value);
  }

  /**
   * Adds a single QueryPlacement to this QueryResponse.
   *
   * @param value the QueryPlacement to add
   */
  public void addPlacement(QueryPlacement value) {
    info.addPlacement(value);
  }

  /**
   * Returns a list of the query feedback messages on this response.
   *
   * @return the list which may be empty.
   */
  @XmlElement(name="queryFeedback")
  public List<QueryFeedback> getFeedback() {
    // Feedback is stored on info and written to XML as queryFeedback elements through this getter.
    return info.getFeedback();
  }

  /**
   * Sets the list of query feedback messages on this response.
   *
   * @param feedback the new value
   */
  public void setFeedback(List<QueryFeedback> feedback) {
    info.setFeedback(feedback);
  }

  /**
   * Returns an iterator on the query feedback messages with a particular message name.
   *
   * @param id the name of the message
   * @return an Iterator<QueryFeedback>
   */
  public Iterator<QueryFeedback> getFeedbackByMessageName(String id) {
    return info.getFeedbackByMessageName(id).iterator();
  }

  /**
   * Adds a QueryFeedback message to this response.
   *
   * @param fb a QueryFeedback
   */
  public void addFeedback(QueryFeedback fb) {
    info.addFeedback(fb);
  }

  /**
   * Adds query feedback to the query response.
   *
   * @param stageName the name of the stage adding the request.
   * @param messageName the message name
   * @param message the message String
   * @param properties a Map of name/value pairs of properties of the feedback message.
   * @return the feedback
   */
  public QueryFeedback addFeedback(String stageName, String messageName, String message, Map<String, Object> properties) {
    return info.addFeedback(stageName, messageName, message, properties);
  }

  /**
   * Adds query feedback to the query response.
   *
   * @param stageName the name of the stage adding the request.
   * @param messageName the message name
   * @param message the message String
   * @return the feedback
   */
  public QueryFeedback addFeedback(String stageName, String messageName, String message) {
    return info.addFeedback(stageName, messageName, message);
  }

  /**
   * Adds all the messages in fb to this response.
   *
   * @param fb the feedback to add.
   */
  public void addFeedback(List<QueryFeedback> fb) {
    info.addFeedback(fb);
  }

  /**
   * Removes the facets and returns them in an array.  An empty facet list remains
   * in the response.
   *
   * @return the array or an array of length 0 if no facets are found
   * @deprecated use Serialization to get it to the client
   */
  @Deprecated
  public FacetResponse[] detachAllFacets() {
    // The old list is read before it is replaced, so the caller receives the facets that were
    // removed.
    List<FacetResponse> facets = info.getFacets();
    // When there are no facets, info is left unchanged and an empty array is returned.
    if (facets == null) {
      return new FacetResponse[0];
    }
    // Leaves an empty, modifiable list in place so later additions still work.
    info.setFacets(new ArrayList<FacetResponse>());
    return facets.toArray(new FacetResponse[facets.size()]);
  }

  /**
   * Generates the hash of this object.
   *
   * @return the hash of the object.
   */
  @Override
  public int hashCode() {
    // Hashes info and documents but not workflowTime. equals compares the same two fields.
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, info);
    hash = ObjectUtils.hashCode(hash, documents);
    return hash;
  }

  /**
   * Determines if this object is equal to another one.
   *
   * @param other the other object to compare
   * @return true if the two objects are equal
   */
  @Override
  public boolean equals(Object other) {
    if ((other instanceof QueryResponse) && super.equals(other)) {
      QueryResponse o = (QueryResponse) other;
      // The Object casts make the call resolve to the equals(Object, Object) overload.
      return ObjectUtils.equals(info, o.info) && ObjectUtils.equals((Object) documents, (Object) o.documents);
    }
    return false;
  }

  /**
   * Retrieves a <code>String</code> buffer representing the <code>QueryResponse</code>.
   *
   * @param buffer a buffer to use to create the String
   * @return the present state of the buffer
   */
  @Override
  protected StringBuilder toString(StringBuilder buffer) {
    // The superclass fields are written first. This class's fields are appended after them.
    buffer = super.toString(buffer);
    toString(buffer, " info:", info);
    toString(buffer, " workflowTime:", workflowTime, 0L);
    toString(buffer, " documents:", documents);
    return buffer;
  }
}
