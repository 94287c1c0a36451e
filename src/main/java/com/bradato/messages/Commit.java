package com.bradato.messages;

import com.bradato.model.WorkflowQueue;
import com.bradato.util.ObjectUtils;

/**
 * Message to tell a component to commit information to disk.
 *
 */
public class Commit extends AbstractIndexMessage {

  /**
   * Defaults to false; the String and WorkflowQueue constructors leave it that way.
   */
  private boolean force = false;
  
  public Commit() {
    this(false);
  }
  public Commit(boolean force) {
    this.force = force;
  }
  public Commit(String cid, String...workflows) {
    super(cid, workflows);
  }
  public Commit(String cid, WorkflowQueue workflows) {
    super(cid, workflows);
  }
  
  /**
   * @return the force
   */
  public boolean isForce() {
    return force;
  }
  /**
   * @param value the force to set
   */
  public void setForce(boolean value) {
    this.force = value;
  }
  
  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    // Includes force so that hashCode stays consistent with equals.
    return ObjectUtils.hashCode(super.hashCode(), force);
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object other) {
    // Two commits are equal only when they match in the superclass and also in force.
    if (other instanceof Commit && super.equals(other)) {
      Commit o = (Commit)other;
      return force == o.force;
    }
    return false;
  }
  
  /** {@inheritDoc} */
  @Override
  public Commit clone() {
    return (Commit) super.clone();
  }

}
