package com.bradato.model;

import com.bradato.model.error.KernelError;
import com.bradato.util.ObjectUtils;

/**
 * The remote form of an exception that is not a BradatoException. It keeps the original class
 * name, message, cause (itself in remote form) and stack trace, but needs none of the original
 * classes at the receiver.
 */
public class BradatoRemoteException extends BradatoException {

  private static final long serialVersionUID = -1872096373630151184L;

  /** The class name of the original exception. */
  private String remoteClassName;

  /**
   * Builds the remote form of original. The error code is that of a BradatoRuntimeException,
   * otherwise KernelError.UNHANDLED_EXCEPTION.
   */
  private BradatoRemoteException(final Throwable original) {
    super(original instanceof BradatoRuntimeException
        ? ((BradatoRuntimeException) original).getErrorCode() : KernelError.UNHANDLED_EXCEPTION,
      toRemoteException(original.getCause()), original.getMessage());
    this.remoteClassName = original.getClass().getName();
    setStackTrace(original.getStackTrace());
  }

  /**
   * Converts any throwable to a form that can be sent to a receiver lacking its classes. A
   * BradatoException gives its own toRemoteException, so subclasses are kept; any other
   * throwable is wrapped in a BradatoRemoteException.
   *
   * @param t the throwable, may be null
   * @return the remote form, or null if t is null
   */
  public static BradatoException toRemoteException(final Throwable t) {
    if (t == null) {
      return null;
    } else if (t instanceof BradatoException) {
      return ((BradatoException) t).toRemoteException();
    } else {
      return new BradatoRemoteException(t);
    }
  }

  /**
   * Already in remote form, so returns this exception.
   */
  @Override
  public BradatoRemoteException toRemoteException() {
    return this;
  }

  /**
   * Besides the checks of BradatoException, the original class names must be equal.
   */
  @Override
  public boolean equals(final Object other) {
    return super.equals(other)
      && ObjectUtils.equals(remoteClassName, ((BradatoRemoteException) other).remoteClassName);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), remoteClassName);
  }

  /**
   * Shows the original class name with the message, as Throwable.toString does for the
   * original exception.
   */
  @Override
  public String toString() {
    final String message = getLocalizedMessage();
    return message == null ? remoteClassName : remoteClassName + ": " + message;
  }
}
