package com.bradato.messages;

import com.bradato.model.WorkflowQueue;

/**
 * Message to tell a component to flush any combined/batched documents.
 */
public class FlushDocuments extends AbstractIndexMessage {

  public FlushDocuments() {
    
  }
  /**
   * Constructor.
   * @param cid the client id
   * @param workflows the workflows
   */
  public FlushDocuments(String cid, String... workflows) {
    super(cid, workflows);
  }
  /**
   * Constructor.
   * @param cid the client id
   * @param workflows the workflows
   */
  public FlushDocuments(String cid, WorkflowQueue workflows) {
    super(cid, workflows);
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    return super.hashCode();
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object other) {
    // No fields of its own, so equality is the type check plus the superclass.
    return (other instanceof FlushDocuments && super.equals(other));
  }

  /** {@inheritDoc} */
  @Override
  public FlushDocuments clone() {
    return (FlushDocuments) super.clone();
  }
}
