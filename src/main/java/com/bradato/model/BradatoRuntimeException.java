package com.bradato.model;

import com.bradato.model.error.ErrorCode;

/**
 * The unchecked exception of the platform. It carries an error code and its message, formatted
 * as for BradatoException: only when parameters are given.
 */
public class BradatoRuntimeException extends RuntimeException {

  private static final long serialVersionUID = -6021380157416958290L;

  /** The error code, or null if none. */
  private final ErrorCode errorCode;

  /**
   * Creates an exception.
   *
   * @param code the error code
   * @param message the message, a printf template when params are given
   * @param params the parameters for the message
   */
  public BradatoRuntimeException(final ErrorCode code, final String message, final Object... params) {
    super(BradatoException.format(message, params));
    this.errorCode = code;
  }

  /**
   * Returns the error code.
   *
   * @return the error code, or null if none
   */
  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
