/*
 * Carries an error reported back by a connector as an ErrorCode plus text. One constructor hands a
 * correlation id to ConnectorMessage, and the other leaves that to the superclass default. After
 * construction only the text can change, and equality and hashing add both fields to the inherited
 * ones.
 */
package com.bradato.messages.connector;

import com.bradato.model.error.ErrorCode;
import com.bradato.util.ObjectUtils;

/**
 * This message sent back from a connector.  It indicate errors that occurred.
 */
public class ConnectorErrorMessage extends ConnectorMessage {

  private ErrorCode errorCode;
  private String errorMessage;

  private ConnectorErrorMessage() {
  }

  /**
   * @param errorCode
   * @param errorMessage
   */
  public ConnectorErrorMessage(ErrorCode errorCode,
                               String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  /**
   * Use this form to tie the error to a request, since the id goes straight to the
   * ConnectorMessage constructor.
   */
  public ConnectorErrorMessage(String correlationId, ErrorCode errorCode,
                               String errorMessage) {
    super(correlationId);
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  /**
   * @return the errorCode
   */
  public ErrorCode getErrorCode() {
    return errorCode;
  }

  /**
   * @return the errorMessage
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * errorMessage feeds hashCode, so changing it while this object is held in a hash-based set or
   * map leaves it filed under its old hash.
   */
  public void setErrorMessage(String value) { errorMessage = value; }

  public int hashCode() {
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, errorCode);
    hash = ObjectUtils.hashCode(hash, errorMessage);
    return hash;
  }

  public boolean equals(Object other) {
    if (other instanceof ConnectorErrorMessage && super.equals(other)) {
      ConnectorErrorMessage o = (ConnectorErrorMessage)other;
      return ObjectUtils.equals(errorCode, o.errorCode) &&
              ObjectUtils.equals(errorMessage, o.errorMessage);
    } else {
      return false;
    }
  }

}
