/*
 * Freezes a MessageResult into an SDK-facing view: the constructor reads every field once, copying
 * the causes and new-message collections into lists of its own, and the getters only return those
 * stored values. The message layer's ProcessingResult.Code is mapped to ProcessingResultCode by
 * constant name. Null collections stay null, but getCause and getNewMessagesCount treat null and
 * empty alike, returning null and 0.
 */
package com.bradato.model;

import com.bradato.messages.PlatformMessage;
import com.bradato.sdk.model.ProcessingResultCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A read-only SDK version of the {@link com.bradato.model.MessageResult} class.
 */
public class SdkReadOnlyMessageResult implements com.bradato.sdk.model.ReadOnlyMessageResult {
  
  private final List<Throwable> causes;
  private final String clientId;
  private final ProcessingResultCode code;
  private final Class<? extends PlatformMessage> messageClass;
  private final List<PlatformMessage> newMessages;
  private final String stageName;
  private final String statusMessage;
  private final Date timestamp;
  private final boolean refeed;
  
  /**
   * Constructor for SdkReadOnlyMessageResult.
   * @param mr MessageResult to wrap
   */
  public SdkReadOnlyMessageResult(MessageResult mr) {
    // Copies the list but not its elements, so causes later added to the source result through
    // addCause do not appear here, while the Throwable objects themselves are shared. A null list
    // stays null rather than becoming empty.
    if(mr.getCauses() != null) {
      this.causes = new ArrayList<Throwable>(mr.getCauses());
    } else {
      this.causes = null;
    }
    this.clientId = mr.getClientId();
    // Uses Enum.valueOf by name, so a null code throws NullPointerException and a name with no
    // ProcessingResultCode constant throws IllegalArgumentException.
    this.code = ProcessingResultCode.valueOf(mr.getCode().toString());
    this.messageClass = mr.getMessageClass();
    
    // The messages are collected by iteration into a plain list that holds the same message
    // objects, not clones. A result with no new messages keeps null here, which
    // getNewMessagesCount reports as 0.
    if(mr.getNewMessages() != null) {
      this.newMessages = new ArrayList<PlatformMessage>();
      for (PlatformMessage msg : mr.getNewMessages()) {
        newMessages.add(msg);
      }
      
    } else {
      newMessages = null;
    }
    this.stageName = mr.getStageName();
    this.statusMessage = mr.getStatusMessage();
    this.timestamp = mr.getTimestamp();
    this.refeed = mr.isRefeed();
  }
  
  /**
   * @see com.bradato.model.MessageResult#getCause()
   */
  public Throwable getCause() {
    // For example, causes [a, b] gives a, while null or an empty list gives null.
    return (causes == null || causes.size() == 0) ? null : causes.get(0);
  }
  
  /**
   * @see com.bradato.model.MessageResult#getCauses()
   */
  public List<Throwable> getCauses() {
    return causes;
  }
  
  /**
   * @see com.bradato.model.MessageResult#getClientId()
   */
  public String getClientId() {
    return clientId;
  }
  
  /**
   * @see com.bradato.model.MessageResult#getCode()
   */
  public ProcessingResultCode getCode() {
    return code;
  }
  
  /**
   * @see com.bradato.model.MessageResult#getMessageClass()
   */
  public Class<? extends PlatformMessage> getMessageClass() {
    return messageClass;
  }
  
  /**
   * @see com.bradato.model.MessageResult#getNewMessages()
   */
  public Iterable<PlatformMessage> getNewMessages() {
    return newMessages;
  }
  
  /**
   * @see com.bradato.model.MessageResult#getNewMessagesCount()
   */
  public int getNewMessagesCount() {
    return newMessages == null ? 0 : newMessages.size();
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
   * @see com.bradato.model.MessageResult#getTimestamp()
   */
  public Date getTimestamp() {
    // A new Date per call keeps callers from changing the stored value.
    return timestamp == null ? null : new Date(timestamp.getTime());
  }
  
  /**
   * @see com.bradato.model.MessageResult#isRefeed()
   */
  public boolean isRefeed() {
    return refeed;
  }
  
}
