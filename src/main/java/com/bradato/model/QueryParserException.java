package com.bradato.model;

import com.bradato.model.error.QueryParserError;
import com.bradato.util.ObjectUtils;

/**
 * This exception is thrown when there was an issue with parsing a query string.
 */
public class QueryParserException extends BradatoException {
  
  private static final long serialVersionUID = 6577696574144344669L;
  protected String query;
  
  @SuppressWarnings("unused")
  private QueryParserException() {}
  
  /**
   * Constructor for QueryParserException
   * 
   * @param query the parsed query string
   * @param message The detail message 
   */
  public QueryParserException(String query, String message) {
    // Every instance carries the QUERY_PARSE_FAILURE error code, whatever the message.
    super(QueryParserError.QUERY_PARSE_FAILURE, message);
    this.query = query;
  }
  
  /**
   * Constructor for QueryParserException
   * 
   * @param cause nested cause 
   * @param message detail message that may contain the (printf formatted) placeholders for objects in parameters 
   * @param parameters map for replacing information in the detail message
   * @param query the parsed query string
   */
  public QueryParserException(Throwable cause, String query, String message, Object... parameters) {
    super(QueryParserError.QUERY_PARSE_FAILURE, cause, message, parameters);
    this.query = query;
  }

  /**
   * Get the query string which caused the exception.
   * 
   * @return The query string which cause the exception.
   */
  public String getQueryString() {
    return query;
  }
  
  @Override
  public QueryParserException toRemoteException() {
    // The copy converts the cause, keeps the query and takes the message from getOriginalMessage
    // with no parameters. The copied stack trace makes it report the original throw site rather
    // than this method.
    QueryParserException e = new QueryParserException(BradatoRemoteException.toRemoteException(getCause()), query, getOriginalMessage());
    e.setStackTrace(getStackTrace());
    return e;
  }  
  
  @Override
  public int hashCode() {
    // The query is mixed into the parent hash because equals also compares it, so equal exceptions
    // hash equally.
    return ObjectUtils.hashCode(super.hashCode(), query);
  }
  
  @Override
  public boolean equals(Object other) {
    // Both the parent's equality and an equal query are required.
    if(other instanceof QueryParserException && super.equals(other)) {
      return ObjectUtils.equals(query, ((QueryParserException)other).query);
    } else {
      return false;
    }
  }
  
}
