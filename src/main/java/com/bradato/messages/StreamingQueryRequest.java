package com.bradato.messages;

import com.bradato.model.request.FacetRequest;

import java.util.List;

/**
 * Information on how a query with a streaming response should be made, which is used to retrieve
 * results to a search as the results are processed.
 */
public class StreamingQueryRequest {

  /**
   * The query request message to send to the server.
   */
  private QueryRequest queryRequest;

  /**
   * The number of milliseconds to wait for a connection to be established with
   * the server before giving up.
   */
  private long connectTimeout = 60000;

  /**
   * The amount of in-memory buffer to use for reading data as it arrives.
   */
  private int bufferSize = 16384;

  /**
   * Streaming mode of the documents.
   */
  private DocumentStreamingMode documentStreamingMode = DocumentStreamingMode.NONE;

  /**
   * Streaming mode of the facets.
   */
  private boolean streamFacets = false;

  /**
   * Frequency of keepalive "pings". Set to zero for no sending of keepalive pings.
   */
  private long keepAlivePingFrequency = 0L;

  /**
   * Constructor for the QueryRequest, with no document streaming; use of facets is determined based on the query request.
   *
   * @param queryRequest the QueryRequest to use when sending the query.
   */
  public StreamingQueryRequest(QueryRequest queryRequest) {
    // Facet streaming is worked out from the request, as in the two-argument mode constructor.
    this(queryRequest, DocumentStreamingMode.NONE);
  }

  /**
   * Constructor for the QueryRequest.
   *
   * @param queryRequest the QueryRequest to use when sending the query.
   * @param documentStreamingMode the streaming mode of the documents.
   * @param streamFacets true if the facets should be streamed in the response
   */
  public StreamingQueryRequest(QueryRequest queryRequest, DocumentStreamingMode documentStreamingMode, boolean streamFacets) {
    // streamFacets is taken exactly as given. The request's facets are not checked.
    this.queryRequest = queryRequest;
    this.documentStreamingMode = documentStreamingMode;
    this.streamFacets = streamFacets;
  }

  /**
   * Constructor for the QueryRequest, with only facets and no document streaming.
   *
   * @param queryRequest the QueryRequest to use when sending the query.
   * @param streamFacets true if the facets should be streamed in the response
   */
  public StreamingQueryRequest(QueryRequest queryRequest, boolean streamFacets) {
    this(queryRequest, DocumentStreamingMode.NONE, streamFacets);
  }

  /**
   * Constructor for the QueryRequest, where use of facets is determined based on the query request.
   *
   * @param queryRequest the QueryRequest to use when sending the query.
   * @param documentStreamingMode the streaming mode of the documents.
   */
  public StreamingQueryRequest(QueryRequest queryRequest, DocumentStreamingMode documentStreamingMode) {
    this.queryRequest = queryRequest;
    this.documentStreamingMode = documentStreamingMode;
    // Must run after queryRequest is assigned, because it reads the facets from that field.
    setFacetStreamingModeBasedOnQueryRequest();
  }

  /**
   * The way the documents will be streamed to the calling process.
   *
   * <li>  NONE means don't stream any documents at all.  This lets this class serve as a simple way to get the other
   * properties on this object to apply to the streaming request without actually getting any documents
   * streamed down.
   *
   * <li>  DOCUMENT_IDS_ONLY means to stream down only the document IDs of the matching documents,
   * but not the rest of the document.
   *
   * <li>  FULL_DOCUMENTS means to stream down full documents.
   *
   *
   */
  public enum DocumentStreamingMode {
    NONE,
    DOCUMENT_IDS_ONLY,
    FULL_DOCUMENTS;
  }

  /**
   * Returns the number of milliseconds to wait for a connection to be established with the server before giving up.
   *
   * @return connectTimeout the timeout in milliseconds
   */
  public long getConnectTimeout() {
    // Defaults to 60000, which is 60 seconds.
    return connectTimeout;
  }

  /**
   * Returns the amount of in-memory buffer to use for reading data as it arrives.
   *
   * @return bufferSize the size of the buffer in bytes
   */
  public int getBufferSize() {
    // Defaults to 16384 bytes, which is 16 KiB.
    return bufferSize;
  }

  /**
   * Returns the streaming mode of the documents.
   *
   * @return documentStreamingMode the streaming mode for the documents
   */
  public DocumentStreamingMode getDocumentStreamingMode() {
    return documentStreamingMode;
  }

  /**
   * @return streamFacets true if the facets are to be streamed, false otherwise
   */
  public boolean isStreamFacets() {
    return streamFacets;
  }

  /**
   * Returns the keep alive ping frequency, the number of milliseconds between empty keep alive
   * ping packets, which keep idle connections from being treated as disconnected.
   *
   * @return keepAlivePingFrequency the amount of time to wait between sending keep alive pings in milliseconds (0 to disable pings)
   */
  public long getKeepAlivePingFrequency() {
    // Defaults to 0, which sends no pings.
    return keepAlivePingFrequency;
  }

  /**
   * Sets the number of milliseconds to wait for a connection to be established with
   * the server before giving up.
   *
   * @param connectTimeout the timeout in milliseconds
   */
  public void setConnectTimeout(long connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  /**
   * Sets the amount of in-memory buffer to use for reading data as it arrives.
   *
   * @param bufferSize the size of the buffer in bytes
   */
  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }

  /**
   * Sets the way the documents will be streamed to the calling process.
   *
   * @param documentStreamingMode the streaming mode for the documents
   */
  public void setDocumentStreamingMode(DocumentStreamingMode documentStreamingMode) {
    this.documentStreamingMode = documentStreamingMode;
  }

  /**
   * Sets whether or not the facets are being streamed or not.
   *
   * @param streamFacets true if the facets are being streamed, false otherwise
   */
  public void setStreamFacets(boolean streamFacets) {
    this.streamFacets = streamFacets;
  }

  /**
   * Sets the keep alive ping frequency, the number of milliseconds between empty keep alive
   * ping packets, which keep idle connections from being treated as disconnected.
   *
   * @param keepAlivePingFrequency the amount of time to wait between sending keep alive pings in milliseconds (0 to disable pings)
   */
  public void setKeepAlivePingFrequency(long keepAlivePingFrequency) {
    this.keepAlivePingFrequency = keepAlivePingFrequency;
  }

  /**
   * Returns the QueryRequest object that is being used to initiate the query.
   *
   * @return queryRequest the query request to send to the server
   */
  public QueryRequest getQueryRequest() {
    return queryRequest;
  }

  /**
   * Sets the QueryRequest to use when sending the query.  If the QueryRequest asks for facets,
   * facet streaming is turned on, which may overwrite a value set earlier with
   * {@link #setStreamFacets(boolean)}.
   *
   * @param queryRequest the QueryRequest object to send to the server
   */
  public void setQueryRequest(QueryRequest queryRequest) {
    this.queryRequest = queryRequest;
    // Can only turn facet streaming on. An earlier true stays true even when the new request asks
    // for no facets.
    setFacetStreamingModeBasedOnQueryRequest();
  }

  /**
   * Based on whether or not the QueryRequest contains any facets, this method will set whether
   * or not the response streams the facets. This should be called from within the QueryRequest Setter
   * method.
   */
  private void setFacetStreamingModeBasedOnQueryRequest() {
    // A null request leaves streamFacets as it was.
    if (queryRequest == null) {
      return;
    }
    List<FacetRequest> queryFacets = queryRequest.getFacets();
    // Any explicit facet request turns streaming on.
    if (queryFacets != null && queryFacets.size() > 0) {
      this.streamFacets = true;
      return;
    }
    // Otherwise the facet finder counts only when it is not OFF and asks for at least one facet.
    if (queryRequest.getFacetFinderMode() != QueryRequest.FacetFinderMode.OFF && queryRequest.getFacetFinderCount() > 0) {
      this.streamFacets = true;
    }
  }

}
