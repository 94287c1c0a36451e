package com.bradato.messages;

/**
 * Messages that may be grouped together with other messages when processed by a component, should implement this interface.
 *
 */
public interface GroupedMessage {

  /**
   * Gets the grouped message id of this message. It must be final and unique across all messages in the group.
   * @return the grouped message id in this group. 
   */
  public GroupedMessageId getGroupedMessageId();

  /**
   * Sets the grouped message id of this message. It must be final and unique across all messages in the group.
   * @param groupedMessageId of this message
   */
  public void setGroupedMessageId(GroupedMessageId groupedMessageId);

  /**
   * Adds a new message to an existing group by inserting it after the target message in the group. The current message
   * must pre exists in the target group
   * @param msg to add to group
   * @throws IllegalArgumentException if the current and target messages don't belong to the same group.
   */
  public void addMessageToGroup(GroupedMessage msg);  
}
