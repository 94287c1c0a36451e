package com.bradato.messages;

import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The AbstractQueryRequest is an abstract base class from which actual query messages are derived. 
 * It holds the generic paging, debug, metadata and timeout settings of a query request.
 */
@XmlType
@XmlAccessorType(XmlAccessType.PROPERTY)
public abstract class AbstractQueryRequest extends AbstractPlatformMessage
{
  /** The default number of rows if no value is configured.*/
  public static final long DEFAULT_ROWS = 10;
  /** The default offset value into the results.*/
  public static final long DEFAULT_OFFSET = 0;
  /** The default debug value for the query request.*/
  public static final boolean DEFAULT_DEBUG = false;
  /** The default incude metadata in response flags.*/
  public static final boolean DEFAULT_INCLUDE_METADATA_IN_RESPONSE = false;
  /** Default timeout interval.*/
  public static final long DEFAULT_TIMEOUT = -1;
  
  /** The number of rows to return in the results. 10 is the default.*/
  private long rows = DEFAULT_ROWS;
  /** The offset record to start from. This determines the starting position in the overall retrieval.*/
  private long offset = DEFAULT_OFFSET;
  /** The debug flag. */
  private boolean debug = DEFAULT_DEBUG;
  /** The include metadata in response flag. */
  private boolean includeMetadataInResponse = DEFAULT_INCLUDE_METADATA_IN_RESPONSE;
  /** The request timeout.*/
  private long timeout = DEFAULT_TIMEOUT;

  /**
   * The xml parser requires a default constructor.
   */
  public AbstractQueryRequest()
  {
    // Needed for XML parsing; this class binds through getter and setter pairs, so parsed rows and
    // offset values pass the same checks as setRows and setOffset.
    super();
  }

  /**
   * Create a Query request message for the client provide by the input cid.
   * 
   * @param cid
   *          the client id for the request.
   */
  public AbstractQueryRequest(String cid)
  {
    super(cid);
  }

  /**
   * Create the new Query Request message for the client id and workflows provided.
   * 
   * @param cid
   *          the client id for the request.
   * @param workflows
   *          the workflows to put on the message.
   */
  public AbstractQueryRequest(String cid, String... workflows)
  {
    super(cid, workflows);
  }
  
  /**
   * Is query debug on.
   * 
   * @return the debug value set here.
   */
  public boolean isDebug()
  {
    return debug;
  }

  /**
   * Set the debug value for the query.
   * 
   * @param value
   *          the new debug value to set.
   */
  public void setDebug(boolean value)
  {
    this.debug = value;
  }

  /**
   * Get the rows value that should be used when returning the results of a search. This is ultimately up to the implementation to use the value
   * if the implementation is producing a result set of any sort.
   * 
   * @return the rows value.
   */
  public long getRows()
  {
    return rows;
  }

  /**
   * Set the search rows value. The value must be non-negative.
   * 
   * @param value
   *          the new rows value.
   */
  public void setRows(long value)
  {
    // Zero is accepted; a negative value throws before assignment, so the previous value is kept.
    if(value < 0)
      throw new IllegalArgumentException("Invalid rows value: " + value);
    this.rows = value;
  }

  /**
   * Get the offset row within the results that should be used for the return value.
   * 
   * @return the offset record value.
   */
  public long getOffset()
  {
    return offset;
  }

  /**
   * Set the offset value for the result set. Note this value must be non-negative and less than 2,147,483,647.
   * 
   * @param value
   *          the new offset value.
   */
  public void setOffset(long value)
  {
    // The upper bound is exclusive: 2147483646 is the largest offset accepted, and 2147483647
    // (Integer.MAX_VALUE) throws.
    if(value < 0|| value >= Integer.MAX_VALUE)
      throw new IllegalArgumentException("Invalid offset value: " + value);
    this.offset = value;
  }

  /**
   * Include metadata in the response if true. By default this is false.
   * @return the includeMetadataInResponse
   */
  public boolean isIncludeMetadataInResponse()
  {
    return includeMetadataInResponse;
  }

  /**
   * Set the include metadata in response flag.
   * 
   * @param includeMetadataInResponse the includeMetadataInResponse to set
   */
  public void setIncludeMetadataInResponse(boolean includeMetadataInResponse)
  {
    this.includeMetadataInResponse = includeMetadataInResponse;
  }

  @Override
  public int hashCode() {
    // includeMetadataInResponse and timeout are left out, matching equals, so requests differing
    // only in those are equal and hash alike.
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, rows);
    hash = ObjectUtils.hashCode(hash, offset);
    hash = ObjectUtils.hashCode(hash, this.debug);
    return hash;
  }

  public boolean equals(Object other) {
    // super.equals already requires the same concrete class, queue and properties; only the paging
    // and debug fields are compared here.
    if(other instanceof AbstractQueryRequest && super.equals(other)) {
      AbstractQueryRequest request = (AbstractQueryRequest) other;
      return (this.debug == request.debug &&
              this.rows == request.rows &&
              this.offset == request.offset);
    }

    return false;
  }
  
  /**
   * Append a string value of this instance to the string buffer in question. 
   * 
   * @param buffer the string buffer instance to fill. cannot be null.
   * @return the buffer value given.
   */
  protected StringBuilder toString(StringBuilder buffer)
  {
    // Debug is printed only when true; offset and rows always are, so a default request ends in "
    // offset:0 rows:10".
    buffer = super.toString(buffer);
    toString(buffer, " debug:",  debug, false);
    toString(buffer, " offset:", offset);
    toString(buffer," rows:",     rows);
    return buffer;
  }

  /**
   * Clone this message. 
   */
  public AbstractQueryRequest clone() {
    // The fields added here are all primitives, so the superclass's shallow copy already
    // duplicates them fully.
    return (AbstractQueryRequest) super.clone();
  }

  /**
   * @return the request timeout.
   */
  public long getTimeout() {
    return timeout;
  }

  /**
   * @param timeout the request timeout to set.
   */
  public void setTimeout(long timeout) {
    // Unlike rows and offset, any value is accepted here; the default is -1.
    this.timeout = timeout;
  }
}
