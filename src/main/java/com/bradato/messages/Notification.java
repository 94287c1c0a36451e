package com.bradato.messages;

import com.bradato.util.ObjectUtils;

/**
 * Base class for all Notifications received from the platform.
 */
public abstract class Notification extends AbstractPlatformMessage {

  /**
   * The name of the node that generated the message.
   */
  protected String nodeName = null;

  /**
   * Constructs a Notification with no name.
   */
  Notification() {

  }

  /**
   * Constructs a notification with a name.
   *
   * @param nodeName the name of the node that generated the message.
   */
  public Notification(String nodeName) {
    // nodeName may be null. equals and hashCode pass it to ObjectUtils.
    this.nodeName = nodeName;
  }

  /**
   * Returns the name of the node that generated the message.
   *
   * @return the name of the node.
   */
  public String getNodeName() {
    return this.nodeName;
  }

  /**
   * Sets the name of the node that generated the message.
   *
   * @param nodename the name of the node.
   */
  public void setNodeName(String nodename) {
    this.nodeName = nodename;
  }

  /**
   * Generates the hash of this object.
   *
   * @return the hash of this Object
   */
  @Override
  public int hashCode() {
    // Combines the base message hash with the node name, so two notifications that are equal also
    // have equal hashes.
    return ObjectUtils.hashCode(super.hashCode(), nodeName);
  }

  /**
   * Determines if this object is equal to another one.
   *
   * @param other the object with which to compare this one
   * @return true if the other object is equal to this one
   */
  @Override
  public boolean equals(Object other) {
    // Both objects must be Notifications and equal under the superclass rules before the node
    // names are compared.
    if ((other instanceof Notification) && super.equals(other)) {
      return ObjectUtils.equals(nodeName, ((Notification)other).nodeName);
    }
    return false;
  }



}
