package com.bradato.model;

import com.bradato.messages.MessageList;
import com.bradato.messages.PlatformMessage;
import com.bradato.messages.ProcessingResult;
import com.bradato.util.DateUtils;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class used to pass results of a workflow component's processing back to the ingest
 * pipeline. This result can return a status or informational message along with an error code.
 */
public class MessageResult implements ReadOnlyMessageResult, Serializable, Cloneable {

  /**
   * Defaults to OK, so a result built without a code or cause reports success.
   */
  private ProcessingResult.Code code = ProcessingResult.Code.OK;
  private boolean refeed = false;
  private String clientId = null;
  private List<Throwable> causes = null;
  private Date timestamp = null;
  private String statusMessage = null;
  private String stageName = null;
  private WorkflowQueue workflow = null;
  private Class<? extends PlatformMessage> messageClass = null;

  private MessageList newMessages = null;

  /**
   * Default constructor.
   */
  public MessageResult() {
  }

  /**
   * Constructor that records the message's class, client id and workflow queue.
   * 
   * @param msg       Platform message to be processed
   * @param componentName  Name of this workflow component
   */
  public MessageResult(PlatformMessage msg, String componentName) {
    // The timestamp and stage name are set even when msg is null; only the fields read from the
    // message then stay null.
    this.timestamp = new Date();
    this.stageName = componentName;
    if (msg != null) {
      this.messageClass = msg.getClass();
      this.clientId = msg.getClientId();
      this.workflow = null;
      if (msg.getWorkflowQueue() != null) {
        this.workflow = msg.getWorkflowQueue().clone(); // avoid shared state
      }
    }
  }

  /**
   * Constructor that indicates to the ingest pipeline processing failed.
   * 
   * @param msg          Message being processed
   * @param componentName    Name of this workflow component
   * @param cause         Throwable cause for failure
   */
  public MessageResult(PlatformMessage msg, String componentName, Throwable cause) {
    this(msg, componentName);
    // A null cause leaves the code at OK and causes at null, so this behaves like the two-argument
    // constructor.
    if (cause != null) {
      this.code = ProcessingResult.Code.FAIL;
      addCause(cause);
    }
  }

  /**
   * Constructor, indicates ingest pipeline result processing
   * code for good or bad.
   * 
   * @param msg          Message being processed
   * @param componentName    Name of this workflow component
   * @param code         Code for processing result
   */
  public MessageResult(PlatformMessage msg, String componentName, ProcessingResult.Code code) {
    this(msg, componentName);
    this.code = code;
  }
  
  /**
   * Constructor, indicates ingest pipeline result processing
   * code for good or bad and causes.
   * 
   * @param msg          Message being processed
   * @param componentName    Name of this workflow component
   * @param code         Code for processing result
   * @param causes       List of Throwable objects that caused the failure, these
   *                     object can be null if the code is not an error of any kind.
   */
  public MessageResult(PlatformMessage msg, String componentName, ProcessingResult.Code code, List<Throwable> causes) {
    this(msg, componentName, code);
    // The list is stored as given, not copied, and its entries do not go through addCause, so they
    // are not converted by toRemoteException.
    this.causes = causes;
  }
  
  @Override
  public String getClientId() {
    return this.clientId;
  }

  public void setClientId(String v) {
    this.clientId = v;
  }

  @Override
  public Throwable getCause() {
    // Only the first cause is returned; a null or empty list both give null.
    if(causes == null || causes.isEmpty()) {
      return null;
    }
    
    return causes.get(0);
  }
  
  @Override
  public List<Throwable> getCauses() {
    return this.causes;
  }

  /**
   * Replaces any earlier causes with a new list holding only t; a null t leaves causes null.
   */
  public void setCause(Throwable t) {
    this.causes = null;
    addCause(t);
  }
  
  /**
   * Stored as given, without the remote conversion addCause applies.
   */
  public void setCauses(List<Throwable> t) {
    this.causes = t;
  }


  @Override
  public Class<? extends PlatformMessage> getMessageClass() {
    return this.messageClass;
  }

  public void setMessageClass(Class<? extends PlatformMessage> v) {
    this.messageClass = v;
  }

  @Override
  public String getStatusMessage() {
    return statusMessage;
  }

  public void setStatusMessage(String v) {
    this.statusMessage = v;
  }

  @Override
  public String getStageName() {
    return this.stageName;
  }

  public void setStageName(String v) {
    this.stageName = v;
  }

  @Override
  public Date getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Date v) {
    this.timestamp = v;
  }

  /**
   * Gets the {@link com.bradato.model.WorkflowQueue} object describing the queue.
   * @return {@link com.bradato.model.WorkflowQueue} 
   * @deprecated this information is no longer needed 
   */
  @Deprecated
  public WorkflowQueue getWorkflowQueue() {
    return workflow;
  }

  /**
   * Sets the {@link com.bradato.model.WorkflowQueue} object describing the queue.
   * @param wq     WorkflowQueue describing queue
   * @deprecated this information is no longer needed
   */
  @Deprecated
  public void setWorkflowQueue(WorkflowQueue wq) {
    // Cloned for the same reason as in the constructor, so later changes to wq do not show here.
    if (wq != null) {
      workflow = wq.clone();
    } else {
      workflow = null;
    }
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("MessageResult(");
    if (code != null) {
      buffer.append("code=").append(code.toString()).append(',');
    }
    if (timestamp != null) {
      buffer.append("timestamp=").append(
          DateUtils.formatDate(timestamp, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC))
          .append(',');
    }
    if (clientId != null) {
      buffer.append("clientId=").append(clientId).append(',');
    }
    if (messageClass != null) {
      buffer.append("type=").append(messageClass.getName()).append(',');
    }
    if (stageName != null) {
      buffer.append("stage=").append(stageName).append(',');
    }
    if (statusMessage != null) {
      buffer.append("status=").append(statusMessage).append(',');
    }
    if (workflow != null) {
      buffer.append("workflow=").append(workflow).append(',');
    }
    if (causes != null) {
      buffer.append("cause=").append(causes).append(',');
    }
    if(newMessages != null) {
      buffer.append("messages=" + getNewMessagesCount()).append(',');
    }
    // Drops the comma after the last field. If no field was printed the last character is '(' and
    // nothing is removed. For example, code OK and clientId "a" give
    // "MessageResult(code=OK,clientId=a)".
    if (buffer.charAt(buffer.length() - 1) == ',') {
      buffer.deleteCharAt(buffer.length() - 1);
    }
    buffer.append(")");
    return buffer.toString();
  }

  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    if (other instanceof MessageResult) {
      MessageResult o = (MessageResult) other;
      // refeed and newMessages take no part in equality, and hashCode uses the same fields, so
      // equal results hash equally. code must be non-null here because it is dereferenced
      // directly.
      return ObjectUtils.equals(clientId, o.clientId)
          && ObjectUtils.equals(causes, o.causes)
          && ObjectUtils.equals(timestamp, o.timestamp)
          && ObjectUtils.equals(statusMessage, o.statusMessage)
          && ObjectUtils.equals(stageName, o.stageName)
          && ObjectUtils.equals(workflow, o.workflow)
          && ObjectUtils.equals(messageClass, o.messageClass)
          && this.code.equals(o.code);
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = ObjectUtils.hashCode(clientId);
    hash = ObjectUtils.hashCode(hash, causes);
    hash = ObjectUtils.hashCode(hash, timestamp);
    hash = ObjectUtils.hashCode(hash, statusMessage);
    hash = ObjectUtils.hashCode(hash, stageName);
    hash = ObjectUtils.hashCode(hash, workflow);
    hash = ObjectUtils.hashCode(hash, messageClass);
    hash = ObjectUtils.hashCode(hash, code);
    return hash;
  }

  /**
   * Returns the reason code for this result.
   * @return ProcessingResult.Code reason code for this result
   */
  @Override
  public ProcessingResult.Code getCode() {
    return code;
  }

  /**
   * Sets the reason code for this result.
   * @param code ProcessingResult.Code reason code for this result
   */
  public void setCode(ProcessingResult.Code code) {
    this.code = code;
  }


  /**
   * Adds a PlatformMessage to the list of new Messages associated with this result.
   * A MessageList is flattened into its contained messages; each message is stored as a copy.
   * @param msg Message to add
   */
  public void addNewMessage(PlatformMessage msg) {
    // The list is created lazily and takes the client id of the first message added. msg must not
    // be null.
    if (newMessages == null) {
      newMessages = new MessageList(msg.getClientId());
    }
    // Nested MessageLists are flattened through recursion. An empty MessageList still creates the
    // list, so getNewMessages can be non-null while containsContent is false.
    if(msg instanceof MessageList) {
      for (PlatformMessage pm : (MessageList) msg) {
        addNewMessage(pm);
      }
      return;
    }
    // A clone is stored, so later changes to msg by the caller do not reach this result.
    newMessages.add(msg.clone());
  }

  
  /**
   * Returns Iterable of newly created messages associated with a workflow
   * queue the message result was placed on. This is a convenience wrapper that eases iteration
   * over MessageList objects.
   *
   * @return Iterable list of new messages
   */
  @Override
  public Iterable<PlatformMessage> getNewMessages() {
    // Null until a message has been added or a list has been set.
    return newMessages;
  }

  /**
   * Sets the list of newly created messages associated with a workflow
   * queue the message result was placed on. Any messages already in the current list
   * are removed first.
   *
   * @param newMessages the newMessages to set
   */
  public void setNewMessages(MessageList newMessages) {
    // Entries go through addNewMessage, so they are flattened and cloned rather than held. The
    // existing list is cleared and reused and keeps its first client id. newMessages must not be
    // null, because the loop runs after the clear.
    final MessageList tmpList = newMessages;
    
    if(this.newMessages != null) {
      this.newMessages.clear();
    }
    
    for (PlatformMessage msg : tmpList) {
      this.addNewMessage(msg);
    }
  }

  /**
   * For internal use only. Checks if this MessageResult contains new messages.
   * 
   * @return True if this result contains at least one new message
   */
  public boolean containsContent() {
    // Checks size because the list can exist and be empty.
    return (newMessages != null && newMessages.size() > 0);
  }

  /**
   * Returns the number of messages associated with a workflow queue the message result was placed on. 
   * @return int number of new messages
   */
  @Override
  public int getNewMessagesCount() {
    if (newMessages == null) {
      return 0;
    }
    return newMessages.size();
  }
  
  /**
   * Add a cause exception to the list for this MessageResult.
   * @param t Exception to add to list
   */
  public void addCause(Throwable t) {
    if (t != null) {
      if (causes == null) {
        causes = new ArrayList<Throwable>();
      }      
      // Every cause added here is stored as its remote form, not as the Throwable passed in.
      t = BradatoRemoteException.toRemoteException(t);
      
      causes.add(t);
    }
  }

  /**
   * Setting this to true on a result requests a refeed of the same message.
   * 
   * @param refeed
   */
  public void setRefeed(boolean refeed) {
    this.refeed = refeed;
  }
  
  @Override
  public boolean isRefeed() {
    return refeed;
  }
  
  @Override
  public MessageResult clone() throws CloneNotSupportedException {
    MessageResult result = (MessageResult) super.clone();
    if (causes != null) {
      result.causes = new ArrayList<Throwable>(causes);
    }
    if (workflow != null) {
      result.workflow = workflow.clone();
    }
    if (newMessages != null) {
      result.newMessages = (MessageList) newMessages.clone();
    }
    return result;
  }
  
}
