package com.bradato.model;

import com.bradato.model.error.ErrorCode;
import com.bradato.util.ObjectUtils;

/**
 * The checked exception of the platform. It carries an error code and its message.
 * <p>
 * The message is a printf template that is formatted only when parameters are given, so callers
 * may use % freely in a message without parameters.
 */
public class BradatoException extends Exception {

  private static final long serialVersionUID = 2903547460718733135L;

  /** The error code, or null if none. */
  private ErrorCode errorCode;

  /**
   * Default constructor for serialization frameworks and subclasses: no code and no message.
   */
  protected BradatoException() {
  }

  /**
   * Creates an exception.
   *
   * @param code the error code
   * @param message the message, a printf template when params are given
   * @param params the parameters for the message
   */
  public BradatoException(final ErrorCode code, final String message, final Object... params) {
    super(format(message, params));
    this.errorCode = code;
  }

  /**
   * Creates an exception with a cause.
   *
   * @param code the error code
   * @param cause the cause
   * @param message the message, a printf template when params are given
   * @param params the parameters for the message
   */
  public BradatoException(final ErrorCode code, final Throwable cause, final String message,
      final Object... params) {
    super(format(message, params), cause);
    this.errorCode = code;
  }

  /**
   * Formats message with params only if there are params; otherwise returns message as given.
   */
  static String format(final String message, final Object[] params) {
    if (message != null && params != null && params.length > 0) {
      return String.format(message, params);
    }
    return message;
  }

  /**
   * Returns the error code.
   *
   * @return the error code, or null if none
   */
  public ErrorCode getErrorCode() {
    return errorCode;
  }

  /**
   * Returns the message exactly as the creator supplied it, after formatting.
   *
   * @return the message, or null if none
   */
  public String getOriginalMessage() {
    return super.getMessage();
  }

  /**
   * Returns a copy that can be sent to a receiver that lacks the classes of the causes: the
   * cause is converted with BradatoRemoteException.toRemoteException and the stack trace is
   * copied. Subclasses override this to keep their own class.
   *
   * @return the remote-safe copy
   */
  public BradatoException toRemoteException() {
    final BradatoException e = new BradatoException(getErrorCode(),
        BradatoRemoteException.toRemoteException(getCause()), getOriginalMessage());
    e.setStackTrace(getStackTrace());
    return e;
  }

  /**
   * Exceptions of the same class with equal error codes and equal original messages are equal.
   */
  @Override
  public boolean equals(final Object other) {
    if (other == null || other.getClass() != getClass()) {
      return false;
    }
    final BradatoException e = (BradatoException) other;
    return ObjectUtils.equals(errorCode, e.errorCode)
      && ObjectUtils.equals(getOriginalMessage(), e.getOriginalMessage());
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(errorCode), getOriginalMessage());
  }
}
