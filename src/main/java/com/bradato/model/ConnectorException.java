package com.bradato.model;

import com.bradato.model.error.ErrorCode;

/**
 * An exception representing an error that occurred within the connector API
 * or during a connector crawl.
 */
@Deprecated
public class ConnectorException extends BradatoException {

  public static final long serialVersionUID = 1L; 

  /**
   * Default constructor for serialization frameworks
   */
  private ConnectorException() {

  }

  /**
   * Construct a ConnectorException from an ErrorCode and message.
   *
   * @param errorCode
   */
  public ConnectorException(ErrorCode errorCode, String message, Object... params) {
    super(errorCode, message, params);
  }

  /**
   * Construct a ConnectorException from an ErrorCode, cause and message.
   *
   * @param errorCode
   * @param cause
   */
  public ConnectorException(ErrorCode errorCode, Throwable cause, String message, Object... params) {
    super(errorCode, cause, message, params);
  }

  public ConnectorException toRemoteException() {
    // Rebuilds the exception from the error code, the cause converted by
    // BradatoRemoteException.toRemoteException and the original message with no parameters. It
    // then copies this stack trace so the new exception reports the same origin.
    ConnectorException e = new ConnectorException(getErrorCode(), BradatoRemoteException.toRemoteException(this.getCause()), getOriginalMessage());
    e.setStackTrace(this.getStackTrace());
    return e;
  }
}
