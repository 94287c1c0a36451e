/*
 * Reports one document's outcome by reading, on every call, from a MessageResult and a
 * DocumentListResult.Holder, without copying either. Document-level values such as code, mode, id,
 * exception and error code come from the holder. Stage name, timestamp and client id come from the
 * message result. Status message and refeed combine both sources.
 */
package com.bradato.model;

import com.bradato.messages.ProcessingResult;
import com.bradato.model.document.DocumentMode;
import com.bradato.model.error.ErrorCode;

import java.util.Date;

/**
 * A read-only view combining a message result and a document result holder.
 */
@Deprecated
public class ReadOnlyDocumentResult {
  /**
   * Both references are kept as given, so later changes to either source show through the getters.
   * Neither is checked for null, so a null source makes every getter that reads it throw
   * NullPointerException.
   */
  private MessageResult mres = null;
  private DocumentListResult.Holder h = null;

  /**
   * Constructor for ReadOnlyDocumentResult.
   * 
   * @param mres The read-only message result.
   * @param h The read-only document result.
   */
  public ReadOnlyDocumentResult(MessageResult mres, DocumentListResult.Holder h) {
    this.mres = mres;
    this.h = h;
  }

  public ProcessingResult.Code getCode() {
    return h.getCode();
  }

  public boolean isAdd() {
    return h.isAdd();
  }

  public boolean isDelete() {
    return h.isDelete();
  }

  public DocumentMode getMode() {
    return h.getMode();
  }

  public String getDocId() {
    return h.getDocId();
  }
  
  public boolean isOK() {
    return h.isOK();
  }
  
  public boolean isDrop() {
    return h.isDrop();
  }
  
  public Exception getException() {
    return h.getException();
  }

  public String getStageName() {
    return mres.getStageName();
  }

  /**
   * The holder's own status wins, and the message-level status is used only when the holder has
   * none.
   */
  public String getStatusMessage() {
    return h.getStatusMessage() != null ? h.getStatusMessage() : mres.getStatusMessage();
  }

  public String getCorrelationId() {
    return h.getCorrelationId();
  }

  /**
   * True if either the message result or the document holder asked for a refeed.
   */
  public boolean isRefeed() {
    return mres.isRefeed() || h.isRefeed();
  }

  public Date getTimestamp() {
    return mres.getTimestamp();
  }

  public ErrorCode getErrorCode() {
    return h.getErrorCode();
  }

  public String getClientId() {
    return mres.getClientId();
  }
}
