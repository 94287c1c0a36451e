package com.bradato.messages;

import com.bradato.model.BradatoException;
import com.bradato.model.WorkflowQueue;
import com.bradato.transport.CheckpointHandler;
import com.bradato.util.ObjectUtils;
import com.bradato.util.serialization.jaxb.XmlMessageIdAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Abstract implementation of the platform message class.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractPlatformMessage implements PlatformMessage  
{
  /**
   * With field access this unannotated field is still written to XML under its field name.
   */
  private MessageMetadata messageProperties = new MessageMetadata();
  
  @XmlElement(name="workflowQueue")
  private WorkflowQueue wfQueue = null;
  @XmlElementWrapper(name="endpoint-history")
  private List<MessageHistory> history = new ArrayList<MessageHistory>();
  @XmlAttribute
  private String clientId = null;
  
  @XmlAttribute
  @XmlJavaTypeAdapter(XmlMessageIdAdapter.class)
  private MessageId messageId = null;

  /**
   * Kept out of XML; clone also resets it, so the handler stays with the original message only.
   */
  @XmlTransient
  private CheckpointHandler checkpointHandler = null;

  @XmlAttribute
  private boolean redelivered = false;
  
  /** default constructor usable by xml parsers */
  public AbstractPlatformMessage()
  {
    
  }
  
  public AbstractPlatformMessage(String cid)
  {
    super();
    setClientId(cid);
    setMessageId(null);
  }
  
  /**
   * Workflows are appended in the given order; a null array gives an empty queue, not a null one.
   */
  public AbstractPlatformMessage(String cid, String... workflows)
  {
    super();
    setClientId(cid);
    setWorkflowQueue(workflows);
    setMessageId(null);
  }
  
  /**
   * A null queue leaves wfQueue null; otherwise a copy is stored, so later changes to the argument
   * do not reach this message.
   */
  public AbstractPlatformMessage(String cid, WorkflowQueue workflows)
  {
    super();
    setClientId(cid);
    setWorkflowQueue(workflows);
    setMessageId(null);
  }
  
  /*******************************************************
   * Message Properties
   */
  
  /**
   * Remove the message property from the current set of properties.
   * 
   * @param key
   *          the key associated with the property value to remove.
   */
  public void removeProperty(String key)
  {
    messageProperties.remove(key);
  }

  /**
   * Get the message property from the current set of properties.
   * 
   * @param key
   *          the key associated with the property value to get or set.
   * @return the null or non-null value associated with the key.
   */
  @Override
  public Object getProperty(String key)
  {
    return messageProperties.getProperty(key);
  }
  
  /**
   * Get the message property from the current set of properties as an Object instance.
   * 
   * @param key
   *          the key associated with the property value to get or set.
   * @param defaultValue
   *          value returned if the property is null.
   * @return the value associated with the key, or the default value.
   */
  public Object getProperty(String key, Object defaultValue)
  {
      // Any null from the metadata yields defaultValue, so absent keys and keys holding null look
      // the same here.
      Object v = messageProperties.getProperty(key);
      return v == null ? defaultValue : v;
  }

  /**
   * Get the message property from the current set of properties as a String.
   * 
   * @param key
   *          the key associated with the property value to get or set.
   * @param defaultValue
   *          String value to use for default value if property does not exist.
   * @return the value associated with the key, or the default value.
   */
  public String getProperty(String key, String defaultValue)
  {
    // A null literal default resolves to this overload, since String is more specific than Object
    // and the primitive overloads cannot take null.
    return messageProperties.getProperty(key, defaultValue);
  }

  /**
   * Get the message property from the current set of properties as an int.
   * 
   * @param key
   *          the key associated with the property value to get or set.
   * @param defaultValue
   *          int value to use for default value if property does not exist.
   * @return the value associated with the key, or the default value.
   */
  public int getProperty(String key, int defaultValue)
  {
    return messageProperties.getProperty(key, defaultValue);
  }

  /**
   * Get the message property from the current set of properties as a long.
   * 
   * @param key
   *          the key associated with the property value to get or set.
   * @param defaultValue
   *          long value to use for default value if property does not exist.
   * @return the value associated with the key, or the default value.
   */
  public long getProperty(String key, long defaultValue)
  {
    return messageProperties.getProperty(key, defaultValue);
  }
  
  /**
   * Get the message property from the current set of properties as a boolean.
   * 
   * @param key
   *          the key associated with the property value to get or set.
   * @param defaultValue
   *          default value to use as the value if the property can't be found.
   * 
   */
  public boolean getProperty(String key, boolean defaultValue)
  {
    return messageProperties.getProperty(key, defaultValue);
  }
  
  /**
   * Set the message property to the given value. The value inserted is of type Object so the information is not converted in any way during this
   * operation.
   * 
   * @param key
   *          the key associated with the property value to set.
   * @param value
   *          the value being inserted.
   */
  @Override
  public void setProperty(String key, Object value)
  {
    messageProperties.setProperty(key, value);
  }

  /** 
   * Does the message contain a property for a given key.
   * 
   * @param key the key in question.
   * 
   * @return true if the message contains a property for the given key.
   */
  public boolean hasProperty(String key) 
  {
    return messageProperties.containsKey(key);
  }
  

  /*******************************************************
   * Client ID
   */
  /** {@inheritDoc} */
  public String getClientId()
  {
    return clientId;
  }

  /** {@inheritDoc} */
  public void setClientId(final String clientId)
  {
    this.clientId = clientId;
  }

  /*******************************************************
   * Message ID
   */
  /** {@inheritDoc} */
  public MessageId getMessageId()
  {
    return messageId;
  }
    
  /** {@inheritDoc} */
  public void setMessageId(final MessageId msgId)
  {
    this.messageId = msgId;
  }

  /**
   * Use the toMessageString method to output a readable string to represent this object.
   * <p>
   * {@inheritDoc}
   */
  public String toString()
  {
    // Goes through the overridable toString(StringBuilder), so subclass fields appear here.
    return toString(new StringBuilder()).toString();
  }
  /**
   * This is a readable version of the {@code toString} output. Adds processing information to the default message string.
   * 
   * @return the string representation of this message.
   */
  public String toMessageString()
  {
    // Calls the private builder directly, so fields that subclasses append in
    // toString(StringBuilder) are not included.
    return toMessageString(new StringBuilder()).toString();
  }
  /**
   * Append a string value of this instance to the string buffer in question.
   * 
   * @param buffer the string buffer instance to fill. cannot be null.
   * @return the buffer value given.
   */
  protected StringBuilder toString(StringBuilder buffer)
  {
    return this.toMessageString(buffer);
  }

  /**
   * Append the message fields to the buffer. Only fields that have a useful value are printed.
   * 
   * @param buffer the string buffer instance to fill.
   * @return the buffer value given.
   */
  private StringBuilder toMessageString(StringBuilder buffer)
  {
    // The trailing space plus each label's leading space gives two spaces, e.g. "QueryRequest
    // clientID:[c1] msgID:[...]".
    buffer.append(this.getClass().getSimpleName()).append(' ');
    if(this.clientId != null)
      buffer.append(" clientID:[").append(this.clientId).append("]");
    if(this.messageId != null)      
      buffer.append(" msgID:[").append(this.messageId).append("]");
    if(wfQueue != null)
      buffer.append(" workflows:[").append(wfQueue).append("]");
    // Metadata and history are printed only when non-empty; unset id, client and queue are skipped
    // entirely.
    if(messageProperties != null && messageProperties.size() > 0)
      buffer.append(" metadata:").append(messageProperties);
    if(history != null && history.size() > 0)
      buffer.append(" history:").append(history);
    return buffer;
  }
  
  /** 
   * {@inheritDoc}
   */
  public MessageMetadata getMetadata()
  {
    return this.messageProperties;
  }
  
  /** 
   * {@inheritDoc}
   */
  public List<MessageHistory> getMessageHistory()
  {
    return history;
  }
  /** 
   * {@inheritDoc}
   */
  public void addMessageHistory(final MessageHistory msg)
  {
    this.history.add(msg);
  }

  /** 
   * {@inheritDoc}
   */
  public void addMessageHistory(final List<MessageHistory> historyList)
  {
    this.history.addAll(historyList);
  }

  /** 
   * {@inheritDoc}
   */
  public WorkflowQueue getWorkflowQueue()
  {
    return wfQueue;
  }

  /** 
   * {@inheritDoc}
   */
  public WorkflowQueue getWorkflowQueue(boolean createIfNull)
  {
    if(createIfNull && wfQueue == null)
    {
      wfQueue = new WorkflowQueue();
    }
    return wfQueue;
  }

  /**
   * Detach the workflow queue from this message.
   * 
   * @return the previous workflow queue, possibly null.
   */
  public WorkflowQueue removeWorkflowQueue() {
    // Hands over the stored queue itself, not a copy, and leaves the message with none.
    WorkflowQueue ret = wfQueue;
    wfQueue = null;
    return ret;
  }
  
  /** {@inheritDoc} */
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
   * {@inheritDoc}
   */
  public void setWorkflowQueue(String... workflows)
  {
    // Always replaces the queue; a null or empty array gives an empty queue, never null.
    wfQueue = new WorkflowQueue();
    if(workflows != null)for(String wf : workflows)
    {
      wfQueue.append(wf);
    }
  }
  
  /**
   * @return checkpointHandler
   */
  @XmlTransient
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
   * Calls the response messages checkpoint handler to be checkpointed.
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
   * @param childMessage the child message created while processing these records. 
   */
  public void addChildMessageToCheckpoint(PlatformMessage childMessage)
  {
    if(checkpointHandler != null)
      checkpointHandler.addChildMessageToCheckpoint(childMessage);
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

  /**
   * An anonymous subclass such as new X() {...} hashes and compares as X, so it can equal a plain
   * X with the same queue and properties.
   */
  private Class<?> getMessageClass() {
    Class<?> type = getClass();
    return type.isAnonymousClass() ? type.getSuperclass() : type;
  }
  
  @Override
  public int hashCode() {
    // Only class, queue and properties are hashed, matching equals; clientId, messageId, history
    // and redelivered do not affect equality.
    int hash = getMessageClass().hashCode();
    hash = ObjectUtils.hashCode(hash, wfQueue);
    hash = ObjectUtils.hashCode(hash, messageProperties);

    return hash;
  }

  @Override
  public boolean equals(Object other) {
    if(this == other) {
      return true;
    }
    
    if(other instanceof AbstractPlatformMessage) {
      AbstractPlatformMessage o = (AbstractPlatformMessage) other;
      // Exact class comparison rather than instanceof keeps equals symmetric between a class and
      // its subclasses.
      return (getMessageClass() == o.getMessageClass() && 
              ObjectUtils.equals(wfQueue, o.wfQueue) &&
              ObjectUtils.equals(messageProperties,o . messageProperties));
    }

    return false;
  }

  @Override
  public AbstractPlatformMessage clone()   {
    try {
        // Object.clone copies fields shallowly; the mutable ones are replaced below so the copy
        // shares none of them.
        AbstractPlatformMessage msg = (AbstractPlatformMessage) super.clone();

        if(this.wfQueue != null) {
          msg.wfQueue = this.wfQueue.clone();
        }
        
        if(this.messageProperties != null) {
          msg.messageProperties = this.messageProperties.clone();
        }

        // Unlike AbstractListMessage.clone, the message id is kept here, as a copy; history starts
        // empty and the handler is dropped.
        msg.history = new ArrayList<MessageHistory>();
        msg.checkpointHandler = null;

        if(messageId != null) {
          msg.messageId = messageId.clone();
        }
        
        return msg;
      }
      catch(CloneNotSupportedException e) {
        // Wrapped unchecked so callers of clone need not handle the checked exception.
        throw new RuntimeException(e);
      }
  }
  
  /**
   * Appends only when value differs from the default, e.g. (" debug:", true, false) appends "
   * debug:true" and (" debug:", false, false) appends nothing.
   */
  protected static final void toString(StringBuilder buffer, String label, boolean value, boolean defaultValue) {
    if (value != defaultValue) buffer.append(label).append(value);
  }

  /**
   * Always appends, even for zero.
   */
  protected static final void toString(StringBuilder buffer, String label, int value) {
        buffer.append(label).append(value);
  }
  
  protected static final void toString(StringBuilder buffer, String label, int value, int defaultValue) {
        if(value != defaultValue) buffer.append(label).append(value);
  }
  
  protected static final void toString(StringBuilder buffer, String label, long value) {
       buffer.append(label).append(value);
  }
  
  protected static final void toString(StringBuilder buffer, String label, long value, long defaultValue) {
        if(value != defaultValue) buffer.append(label).append(value);
  }
  
  /**
   * Null values are skipped, so absent fields leave no label.
   */
  protected static final <V> void toString(StringBuilder buffer, String label, V value) {
    if(value != null) buffer.append(label).append(value);
  }

  protected static final <V> void toString(StringBuilder buffer, String label, V value, V defaultValue) {
    if(!ObjectUtils.equals(value, defaultValue)) buffer.append(label).append(value);
  }

  /**
   * Uses Arrays.toString so contents print, e.g. " ids:[a, b]", instead of an array identity
   * string.
   */
  protected static final <V> void toString(StringBuilder buffer, String label, V[] value) {
    if(value != null)buffer.append(label).append(Arrays.toString(value));
  }
}
