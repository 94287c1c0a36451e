package com.bradato.messages;

import com.bradato.model.BradatoException;
import com.bradato.model.WorkflowQueue;
import com.bradato.transport.CheckpointHandler;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/**
 * An abstract base class for creating a message that is a {@code List} of records (documents, rows, or other useful object).
 * The base class supports maintaining the workflow queue and properties related and needed for workflow execution of messages. 
 * The type of record within the list is determined by subclasses when implementing specific List based messages.
 */
public abstract class AbstractListMessage<T> extends ArrayList<T> 
  implements PlatformMessage
{
  private MessageMetadata metadata = new MessageMetadata();
  private WorkflowQueue wfQueue = null;
  private List<MessageHistory> history = new ArrayList<MessageHistory>();
  private String clientId = null;
  private MessageId messageId = null;
  /**
   * Left out of XML; clone also resets it to null, so a copy never checkpoints through this
   * message's handler.
   */
  @XmlTransient
  private CheckpointHandler checkpointHandler = null;
  private boolean redelivered = false;

  public AbstractListMessage()
  {
  }

  /**
   * @param size the initial capacity of the list.
   */
  public AbstractListMessage(int size)
  {
    super(size);
  }

  /** 
   * Get the property for the input key.
   * 
   * @param key the Property to get the value of.
   * @return the value of the Property.
   */
  public Object getProperty(String key)
  {
    return metadata.getProperty(key);
  }
  
  /**
   * Set the property defined by {@code key} to the new value.
   * 
   * @param key the Property key.
   * @param value the Property value.
   */
  public void setProperty(String key, Object value)
  {
    metadata.setProperty(key, value);
  }
  
  /**
   * Remove the property from the metadata for the key provided.
   * 
   * @param key the propery key to remove.
   */
  public void removeProperty(String key) 
  {
    metadata.remove(key);
  }

  /**
   * Get the client id of this message if it has one.
   * 
   * @return the id of the client.
   */
  public String getClientId()
  {
    return clientId;
  }

  /**
   * Set the client ID.
   * 
   * @param clientId the id of the client
   */
  public void setClientId(final String clientId)
  {
    this.clientId = clientId;
  }

  /**
   * Get the message identifier assigned to this message.
   * 
   * @return the messageId value assigned.
   */
  public MessageId getMessageId()
  {
    return messageId;
  }

  /**
   * Assign the messageID value.
   * 
   * @param msgId
   *          The messageId value to set.
   */
  public void setMessageId(final MessageId msgId)
  {
    this.messageId = msgId;
  }

  /**
   * 
   * @return the metadata of this message.
   */
  public MessageMetadata getMetadata()
  {
    return this.metadata;
  }

  /**
   * Get the list of message hits to all endpoints along the processing route.
   * 
   * @return the list of current {@link MessageHistory} items.
   */
  public List<MessageHistory> getMessageHistory()
  {
    return history;
  }

  /**
   * Add the given message history item to the message. This is used to record each endpoint a message passes though as it is processed.
   * 
   * @param msg
   *          the history item being added here.
   */
  public void addMessageHistory(final MessageHistory msg)
  {
    this.history.add(msg);
  }

  /**
   * Append the list of message history items to the existing list of items on the message.
   * 
   * @param historyList
   *          List of message history items to add.
   */
  public void addMessageHistory(final List<MessageHistory> historyList)
  {
    this.history.addAll(historyList);
  }

  /** 
   * Get the list of workflow paths that could be executed by this message.
   * 
   * @return the list of paths that need to be managed.
   */
  public WorkflowQueue getWorkflowQueue()
  {
    return wfQueue;
  }
  
  /**
   * Get the current workflow queue.
   * 
   * @param createIfNull if true then create a new if the internal value is null.
   * @return the reference to the current workflowQueue value. If null then no queue is defined.
   */
  public WorkflowQueue getWorkflowQueue(boolean createIfNull)
  {
    // Lazily creates an empty queue, so with createIfNull true the result is never null.
    if(createIfNull && wfQueue == null)
    {
      wfQueue = new WorkflowQueue();
    }
    return wfQueue;
  }
  
  /**
   * Set the list of workflow paths that should be sent to this record.
   * 
   * @param workflowQueue
   *          the queue of paths to use to process this record; a copy is stored.
   */
  public void setWorkflowQueue(WorkflowQueue workflowQueue)
  {
    if(workflowQueue == null)
    {
      this.wfQueue = null;
    }
    else
    {
      this.wfQueue = workflowQueue.clone();
    }
  }

  /** 
   * Set the workflows that should be applied to this message. The supplied paths are 
   * appended to a new queue in the order given.
   * 
   * @param workflows the list of workflows.
   */
  public void setWorkflowQueue(String... workflows)
  {
    // Always replaces the existing queue rather than adding to it; workflows must not be null, as
    // the loop does not check for it.
    wfQueue = new WorkflowQueue();
    for(String wf : workflows)
    {
      wfQueue.append(wf);
    }
  }

  /**
   * Omits the list contents; use toStringDetailed to include them.
   */
  public String toString()
  {
    return String.format("%s", toMessageString());
  }
  
  /**
   * 
   * @return the message string followed by the list contents.
   */
  public String toStringDetailed()
  {
    return String.format("%s %s", toMessageString(), super.toString());
  }
  
  public String toMessageString()
  {
    // Unlike AbstractPlatformMessage, every field is printed, including unset ones as "null" and
    // an empty history as "[]".
    return String.format("%s clientID:[%s] msgID:[%s] workflows:[%s] history:%s size:%d", 
      this.getClass().getSimpleName(),
      getClientId(),
      getMessageId(),
      this.wfQueue,
      getMessageHistory(),
      this.size());
  }
  
  /**
   * @return checkpointHandler
   */
  public CheckpointHandler getCheckpointHandler()
  {
    return checkpointHandler;
  }

  /**
   * @param checkpointHandler the checkpointHandler to set
   */
  public void setCheckpointHandler(CheckpointHandler checkpointHandler)
  {
    this.checkpointHandler = checkpointHandler;
  }
  
  /**
   * Calls the response messages checkpoint handler to checkpoint the messages this message spawned.
   * 
   * @throws BradatoException
   */
  public void checkpoint() throws BradatoException
  {
    if(checkpointHandler != null)
      checkpointHandler.checkpoint();
  }
  
  /**
   * Pass the child message on to this message's checkpoint handler, if there is one.
   * 
   * @param child the child message created while processing these records. 
   */
  public void addChildMessageToCheckpoint(PlatformMessage child)
  {
    if(checkpointHandler != null)
      checkpointHandler.addChildMessageToCheckpoint(child);
  }
  
  /**
   * Calls the response messages checkpoint handler to deal with messages failing.
   * 
   * @throws BradatoException
   */
  public void checkpointFailed() throws BradatoException
  {
    if(checkpointHandler != null)
      checkpointHandler.checkpointFailed();
  }
  
  /**
   * @return the redelivered
   */
  public boolean isRedelivered()
  {
    return redelivered;
  }

  /**
   * @param redelivered the redelivered to set
   */
  public void setRedelivered(boolean redelivered)
  {
    this.redelivered = redelivered;
  }

  public int hashCode()
  {
    // Starts from the ArrayList hash of the elements, so contents count; clientId, messageId,
    // history and redelivered are left out, matching equals.
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, this.wfQueue);
    hash = ObjectUtils.hashCode(hash, this.metadata);
    
    return hash;
  }
  
  public boolean equals(Object other)
  {
    // ArrayList.equals accepts any List, so the instanceof test keeps a plain list with the same
    // elements from equalling a message.
    if(other instanceof AbstractListMessage<?> && super.equals(other)) 
    {
      AbstractListMessage<?> o = (AbstractListMessage<?>) other;
      return(ObjectUtils.equals(this.wfQueue, o.wfQueue) &&
             ObjectUtils.equals(this.metadata, o.metadata));
    }
    
    return false;
  }
  
  /**
   * Clone this message, performing a deep copy. 
   */
  @SuppressWarnings("unchecked")
  public AbstractListMessage<T> clone() {
    // ArrayList.clone copies the backing array but shares the element references.
    AbstractListMessage<T> msg =  (AbstractListMessage<T>) super.clone();

    // Clearing the copy leaves this list untouched, since its array is separate; each item is then
    // re-added through clone(T) so the copy owns its own items.
    msg.clear();
    for(T t : this) {
      msg.add(clone(t));
    }
    
    if(this.wfQueue != null) {
      msg.wfQueue = this.wfQueue.clone();
    }

    if(this.metadata != null) {
      msg.metadata = this.metadata.clone();
    }

    // The copy starts with empty history, no message id and no checkpoint handler; clientId and
    // redelivered carry over from the shallow clone.
    msg.history = new ArrayList<MessageHistory>();
    msg.setMessageId(null);
    msg.checkpointHandler = null;

    return msg;
  }
  
  /** 
   * A sub class must override this in order to perform a deep copy of its clone operation.
   * 
   * @param item the item to clone.
   * @return a clone of the input items.
   */
  protected abstract T clone(final T item);
}
