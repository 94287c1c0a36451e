package com.bradato.messages;

import com.bradato.model.WorkflowQueue;

/**
 * This message causes an IndexCommand from the workflow to allow documents to be queriable from the index.
 */
public class Refresh extends AbstractIndexMessage {

  /**
   * Constructor.
   */
  public Refresh() {
  }

  /**
   * Convenience constructor which allows for setting the admin queue and client id.
   *
   * @param cid the client id
   * @param names the queue names
   */
  public Refresh(String cid, String ... names) {
    super(cid, names);
  }

  /**
   * Convenience constructor which allows for setting the admin queue and client id.
   *
   * @param cid the client id
   * @param q the queue
   */
  public Refresh(String cid, WorkflowQueue q) {
    super(cid, q);
  }

  /**
   * Generates a hash code for this object.
   *
   * @return an integer which is the hash code for the Object.
   */
  @Override
  public int hashCode() {
    // Refresh adds no fields, so the superclass hash is enough.
    return super.hashCode();
  }

  /**
   * Checks the equivalence of an object to this one.
   *
   * @param other the other object
   * @return true if the other object is equal to this one.
   */
  @Override
  public boolean equals(Object other) {
    // The other object must be a Refresh and also equal under the superclass rules.
    return (other instanceof Refresh) && super.equals(other);
  }
  
  @Override
  public Refresh clone() {
    // The cast relies on the superclass clone returning this runtime class. There are no fields
    // here to copy.
    return (Refresh)super.clone();
  }

}
