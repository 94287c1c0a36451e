package com.bradato.model;

import com.bradato.model.error.ErrorCode;

/**
 * Exceptions that are generated in the expanders and transformers.
 */
public class TransformerException extends BradatoException {

  private static final long serialVersionUID = -5089153533097757247L;
  
  @SuppressWarnings("unused")
  private TransformerException() {}

  /**
   * Constructor for TransformerException.
   * 
   * @param code the error code
   * @param cause Throwable
   * @param message detail message that may contain the (printf formatted) placeholders for objects in parameters
   * @param parameters Object
   */
  public TransformerException(ErrorCode code, Throwable cause, String message, Object... parameters) {
    super(code, cause, message, parameters);
  }

  /**
   * Constructor for TransformerException.
   * 
   * @param code the error code
   * @param message detail message
   * @param parameters Object
   */
  public TransformerException(ErrorCode code, String message, Object... parameters) {
    super(code, message, parameters);
  }

  @Override
  public TransformerException toRemoteException() {
    // The copy keeps the error code, converts the cause and uses getOriginalMessage with no
    // parameters. The copied stack trace makes it report the original throw site.
    TransformerException e = new TransformerException(getErrorCode(),BradatoRemoteException.toRemoteException(getCause()), getOriginalMessage());
    e.setStackTrace(getStackTrace());
    return e;
  }  
}
