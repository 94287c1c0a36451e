/*
 * Holds documents as a list message: the constructors set the client id and initial capacity, and
 * the lookups scan the list in order, comparing each document's id.
 */
package com.bradato.messages;

import com.bradato.model.document.BradatoDocument;

/**
 * An abstract base class for list messages that hold documents.
 */
public abstract class AbstractDocumentList<T extends BradatoDocument>
  extends AbstractListMessage<T>
  implements Iterable<T>
{
  private static final long serialVersionUID = 6485416062868437753L;
  

  public AbstractDocumentList(String cid, int size) {
    super(size);
    setClientId(cid);
  }
  
  public AbstractDocumentList(String cid) {
    super();
    setClientId(cid);
  }
  
  public AbstractDocumentList() {
    super();
  }
  
  public AbstractDocumentList(int size) {
    super(size);
  }
  

  public boolean containsDocument(String docID) {
    for(BradatoDocument doc : this) {
      if(doc.getId().equals(docID)) {
        return true; 
      }
    }
    return false;
  }
  
  /**
   * Returns the first document whose id equals the given id, or null when none matches; like
   * containsDocument, the scan is linear in the list size.
   */
  public BradatoDocument getDocument(String id) {
    for(BradatoDocument d : this) {
      if(d.getId().equals(id))
        return d;
    }
    return null;
  }
  
  public int getSize() {
    return super.size();
  }
  
  @SuppressWarnings("unchecked")
  public AbstractDocumentList<T> clone() {
    // The deep copy comes from the list base class, which copies each item through the subclass's
    // clone(T) and clears history and message id.
    return (AbstractDocumentList<T>) super.clone(); 
  }
}
