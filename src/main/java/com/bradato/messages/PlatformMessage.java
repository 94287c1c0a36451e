package com.bradato.messages;

import com.bradato.model.WorkflowQueue;
import com.bradato.transport.Message;

import java.io.Serializable;
import java.util.List;

/**
 * Algorithm components implement this interface to allow them to be compatible with the Platform.  The Platform
 * can then pass instances of this object onto the component and perform actions when the messages are returned.
 */
public interface PlatformMessage extends Cloneable, Message, Serializable {

  /**
   * Interface fields are implicitly public static final, so every implementation shares these
   * constants.
   */
  String PROP_MAX_LOG_LENGTH = "log.platformMessage.length.max";
  /**
   * Default value paired with PROP_MAX_LOG_LENGTH.
   */
  long DEFAULT_MAX_LOG_LENGTH = 1024;

  /**
   * Retrieves the client id set on the message.
   *
   * @return the client id
   */
  String getClientId();

  /**
   * Sets the specified value as the client id on the message.
   *
   * @param clientId the ID of the client
   */
  void setClientId(String clientId);

  /**
   * Retrieves the message id set on the message.
   *
   * @return the message id
   */
  MessageId getMessageId();

  /**
   * Sets the message id on the message.
   *
   * @param messageId the message id
   */
  void setMessageId(MessageId messageId);

  /**
   * Returns a read-only {@link MessageMetadata} which encapsulates the identity and history of this message.
   *
   * @return the metadata
   */
  MessageMetadata getMetadata();

  /**
   * Returns a list of {@link MessageHistory} objects which describe this message itself and any which preceded
   * it and this message derives from.
   *
   * @return a list of message history objects.
   */
  List<MessageHistory> getMessageHistory();

  /**
   * Adds a MessageHistory object to this message.
   *
   * @param history the history to add
   */
  void addMessageHistory(MessageHistory history);

  /**
   * Adds a list of MessageHistory objects to this message.
   *
   * @param history the list of histories to add
   */
  void addMessageHistory(List<MessageHistory> history);

  /**
   * Retrieves the workflow queue which applies to this message.  It may be null.
   *
   * @return the workflow queue or null
   */
  WorkflowQueue getWorkflowQueue();

  /**
   * Retrieves the WorkflowQueue from this message.
   *
   * @param create If the workflow queue is null:  return an empty WorkflowQueue if true
   * @return the WorkflowQueue on this message, may not be modifiable
   */
  WorkflowQueue getWorkflowQueue(boolean create);

  /**
   * Sets the WorkflowQueue on the message.
   *
   * @param queue the new queue assigned to this message
   */
  void setWorkflowQueue(WorkflowQueue queue);

  /**
   * A convenience method to set the workflow queue given a list of workflow names.
   *
   * @param workflowNames are the names of the workflows
   */
  void setWorkflowQueue(String ... workflowNames);

  /**
   * Required method that creates useful log messages, preferably about the important state of
   * the message.  Messages should aim to be concise in length.
   * @return a message string
   */
  String toMessageString();

  /**
   * Clone the message, creating a new copy.
   *
   * @return a clone of the message.
   */
  PlatformMessage clone();

}
