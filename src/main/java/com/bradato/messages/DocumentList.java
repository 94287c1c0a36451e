package com.bradato.messages;

import com.bradato.model.WorkflowQueue;
import com.bradato.model.document.BradatoDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection of documents.
 *
 */
public class DocumentList extends AbstractDocumentList<BradatoDocument> implements IndexMessage, PersistsThroughCycles, GroupedMessage {

  private static final long serialVersionUID = 4468057394116866329L;
  private GroupedMessageId groupedMessageId;

  /**
   * Default constructor.
   */
  public DocumentList() {
  }

  /**
   * Constructor.
   * @param size the initial size of the underlying list.
   */
  public DocumentList(int size) {
    super(size);
  }

  /**
   * Constructor
   * @param cid the client id
   * @param workFlows the workflow will take this object through
   */
  public DocumentList(String cid, String... workFlows) {
    super(cid);
    // With no workflows given, the queue is set from an empty varargs array.
    super.setWorkflowQueue(workFlows);
  }

  /**
   * Constructor
   * @param cid the client id
   * @param workFlows the workflow will take this object through
   */
  public DocumentList(String cid, WorkflowQueue workFlows) {
    super(cid);
    super.setWorkflowQueue(workFlows);
  }
  
  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    return super.hashCode();
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean equals(Object other) {
    // groupedMessageId is not compared, so lists that differ only in group id are equal.
    return (other instanceof DocumentList && super.equals(other));
  }

  /** {@inheritDoc} */
  @Override
  public DocumentList clone() {
    return (DocumentList) super.clone();
  }
  
  /**
   * Returns a list containing the IDs of all the documents in this DocumentList.
   * @return an unmodifiable list of all the document IDs in this DocumentList.
   */
  public List<String> getIds() {
    // A snapshot taken in iteration order; later changes to this list do not show in it.
    List<String> ids = new ArrayList<String>();
    for (BradatoDocument doc : this) {
      ids.add(doc.getId());
    }
    return Collections.unmodifiableList(ids);
  }
  
  /** {@inheritDoc} */
  @Override
  public GroupedMessageId getGroupedMessageId() {
    return groupedMessageId;
  }

  /** {@inheritDoc} */
  @Override
  public void setGroupedMessageId(GroupedMessageId groupedMessageId) {
    this.groupedMessageId = groupedMessageId;
  }

  /** {@inheritDoc} */
  @Override
  public void addMessageToGroup(GroupedMessage msg) {
    // Adding a message to its own group is rejected.
    if (msg == this) {
      throw new IllegalArgumentException("cannot add self to group");
    }
    
    // This message must already belong to a group before it can sponsor another.
    if (this.groupedMessageId == null) {
      throw new IllegalArgumentException(String.format("message %s is not part of a group, target msg cannot be added", this.getMessageId()));
    }
    
    // Overwrites any id the added message had. Each call advances this id's child counter, so
    // successive additions get distinct ids.
    msg.setGroupedMessageId(this.groupedMessageId.addChild());
  }
  
  @Override
  protected BradatoDocument clone(BradatoDocument tmp) {
    // Each document is copied through its own clone.
    return tmp.clone();
  }
}
