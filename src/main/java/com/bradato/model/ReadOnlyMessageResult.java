package com.bradato.model;

import com.bradato.messages.PlatformMessage;
import com.bradato.messages.ProcessingResult;

import java.util.Date;
import java.util.List;

/**
 * Read-only view of a message result.
 */
@Deprecated
public interface ReadOnlyMessageResult {

  /**
   * @return throwable - The causal exception or null if not an error. Only one causal exception is returned. The 
   * first error of the list of causes or null if no errors were encountered.
   */
  public Throwable getCause();
  
  /**
   * Gets the list of throwable causes.
   * @return throwable array - The list of causal exceptions or null if not an error.
   */
  public List<Throwable> getCauses();
  
  /**
   * @return String - Client id value as set on the message originally. Null for messages
   * that did not have client ids explicitly set on when created.
   */
  public String getClientId();
  
  /**
   * @return ProcessingResult.Code - return code for this result.
   */
  public ProcessingResult.Code getCode();
  
  /**
   * @return Class - class of message for which this result is associated
   */
  public Class<? extends PlatformMessage> getMessageClass();
  
  /**
   * Returns Iterable list of newly created messages associated with a workflow
   * queue the message result was placed on. This is a convenience wrapper that eases iteration
   * over MessageList objects.
   *
   * @return Iterable list of PlatformMessages
   */
  public Iterable<PlatformMessage> getNewMessages();
  
  /**
   * Returns the number of messages associated with a workflow queue the message result was placed on.
   * 
   * @return int number of new messages
   */
  public int getNewMessagesCount();
  
  /**
   * Return the stage name which was last to handle the message.
   *
   * @return String the stage name
   */
  public String getStageName();
  
  /**
   * Return the status message.
   * 
   * @return String
   */
  public String getStatusMessage();
  
  /**
   * @return Timestamp the result was stored on
   */
  public Date getTimestamp();
  
  /**
   * Whether this message result has been requested to be refed.
   *
   * @return boolean
   */
  public boolean isRefeed();
}
