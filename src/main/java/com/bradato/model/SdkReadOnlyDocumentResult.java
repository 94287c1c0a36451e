/*
 * Takes a one-time snapshot of a document's outcome, copying fields out of a
 * DocumentListResult.Holder and its MessageResult in the constructor, so later setter calls on
 * either source are not seen here. Codes are translated from the message layer's
 * ProcessingResult.Code to the SDK's ProcessingResultCode by constant name. The isAdd, isDelete,
 * isOK and isDrop predicates are computed from the stored mode and code rather than asked of the
 * holder.
 */
package com.bradato.model;

import com.bradato.model.document.DocumentMode;
import com.bradato.model.error.ErrorCode;
import com.bradato.sdk.model.ProcessingResultCode;

import java.util.Date;

/**
 * A read-only SDK version of the {@link com.bradato.model.DocumentResult} class.
 */
public class SdkReadOnlyDocumentResult implements com.bradato.sdk.model.ReadOnlyDocumentResult {
  private final ProcessingResultCode code;
  private final DocumentMode mode;
  private final String docId;
  private final Exception exception;
  private final String stageName;
  private final String statusMessage;
  private final String correlationId;
  private final boolean refeed;
  private final Date timestamp;
  private final ErrorCode errorCode;
  private final String clientId;
  
  /**
   * Constructor for SdkReadOnlyDocumentResult.
   * @param mr the underlying MessageResult
   * @param h the document result holder
   */
  public SdkReadOnlyDocumentResult(MessageResult mr, DocumentListResult.Holder h) {
    // The holder's code takes precedence, and the message result's code is used only when the
    // holder has none. Conversion goes by name through Enum.valueOf, so a name with no matching
    // ProcessingResultCode constant throws IllegalArgumentException, and a null code on both
    // sources throws NullPointerException. For example, a holder without a code and a message
    // result with code OK yields ProcessingResultCode.OK.
    this.code = (h.getCode() != null) ? ProcessingResultCode.valueOf(h.getCode().toString()) : ProcessingResultCode.valueOf(mr.getCode().toString());
    this.mode = h.getMode();
    this.docId = h.getDocId();
    this.exception = h.getException();
    this.stageName = mr.getStageName();
    // Status follows the same precedence as the code: holder first, message result as the
    // fallback.
    this.statusMessage = (h.getStatusMessage() != null) ? h.getStatusMessage() : mr.getStatusMessage();
    this.correlationId = h.getCorrelationId();
    // Refeed is read from the message result only; the holder's own refeed flag is not consulted
    // in this class.
    this.refeed = mr.isRefeed(); 
    this.timestamp = mr.getTimestamp();
    this.errorCode = h.getErrorCode();
    this.clientId = mr.getClientId();
  }
  
  /**
   * @see com.bradato.model.DocumentResult#getCode()
   */
  public ProcessingResultCode getCode() {
    return code;
  }
  
  /**
   * @see com.bradato.model.DocumentResult#isAdd()
   */
  public boolean isAdd() {
    // Compared against the stored mode, so a null mode makes both isAdd and isDelete return false.
    return mode == DocumentMode.ADD;
  }
  
  /**
   * @see com.bradato.model.DocumentResult#isDelete()
   */
  public boolean isDelete() {
    return mode == DocumentMode.DELETE;
  }
  
  /**
   * @see com.bradato.model.DocumentResult#getMode()
   */
  public DocumentMode getMode() {
    return mode;
  }
  
  /**
   * @see com.bradato.model.DocumentResult#getDocId()
   */
  public String getDocId() {
    return docId;
  }
  
  /**
   * @see com.bradato.model.DocumentResult#isOK()
   */
  public boolean isOK() {
    // Derived from the converted code, so a holder code of DROP makes isDrop true and isOK false.
    return code == ProcessingResultCode.OK;
  }
  
  /**
   * @see com.bradato.model.DocumentResult#isDrop()
   */
  public boolean isDrop() {
    return code == ProcessingResultCode.DROP;
  }
  
  /**
   * @see com.bradato.model.DocumentResult#getException()
   */
  public Exception getException() {
    return exception;
  }
  
  /**
   * @see com.bradato.model.MessageResult#getStageName()
   */
  public String getStageName() {
    return stageName;
  }
  
  /**
   * @see com.bradato.model.MessageResult#getStatusMessage()
   */
  public String getStatusMessage() {
    return statusMessage;
  }
  
  /**
   * @see com.bradato.model.DocumentResult#getCorrelationId()
   */
  public String getCorrelationId() {
    return correlationId;
  }
  
  /**
   * @see com.bradato.model.MessageResult#isRefeed()
   */
  public boolean isRefeed() {
    return refeed;
  }
  
  /**
   * @see com.bradato.model.MessageResult#getTimestamp()
   */
  public Date getTimestamp() {
    // Returns a new Date on each call, so a caller that changes the returned value cannot alter
    // this snapshot; a null timestamp stays null.
    return timestamp == null ? null : new Date(timestamp.getTime());
  }
  
  /**
   * @see com.bradato.model.DocumentResult#getErrorCode()
   */
  public ErrorCode getErrorCode() {
    return errorCode;
  }
  
  /**
   * Return the client ID of the MessageResult.
   *
   * @return String
   */
  public String getClientId() {
    return clientId;
  }
  
  /**
   * {@inheritDoc}
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The timestamp is printed in Date's default toString form, not in the UTC pattern that
    // MessageResult.toString uses.
    return "SdkReadOnlyDocumentResult [docId=" + docId + ", stageName=" + stageName + ", statusMessage=" + statusMessage
        + ", code=" + code + ", mode=" + mode + ", exception=" + exception + ", correlationId="
        + correlationId + ", refeed=" + refeed + ", timestamp=" + timestamp + ", errorCode=" + errorCode + ", clientId=" + clientId
        + "]";
  }
  
}
