package com.bradato.util.serialization.jaxb;

import com.bradato.model.document.ResponseDocumentList;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * This adapter wraps a ResponseDocumentList.  Since ResponseDocumentLists are just a container of Document objects with
 * a few simple primitives the purpose of this adapter is basically to pass that functionality along via wrapped
 * equivalent primitive fields.  It merely passes on what it knows how to marshal and unmarshal.
 *
 */
public class XmlResponseDocumentListAdapter extends XmlAdapter<ResponseDocumentContainer, ResponseDocumentList> {

  /**
   * @param v The ResponseDocumentList to marshal.
   * @return The ResponseDocumentContainer to store.
   * @throws Exception on marshalling errors.
   */
  @Override
  public ResponseDocumentContainer marshal(ResponseDocumentList v) throws Exception {
    // A null list yields a container with no documents and zero paging values.
    ResponseDocumentContainer container = new ResponseDocumentContainer();
    if (v != null) {
      container.maxScore = v.getMaxScore();
      container.numFound = v.getNumberFound();
      container.offset = v.getOffset();
      // The list itself is stored as the documents, so no copy is made here.
      container.documents = v;
    }
    return container;
  }

  /**
   * @param v The container to turn into a list.
   * @return The unmarshalled ResponseDocument list.
   * @throws Exception on unmarshalling errors.
   */
  @Override
  public ResponseDocumentList unmarshal(ResponseDocumentContainer v) throws Exception {
    // Never returns null: a null container gives an empty list with default paging values.
    ResponseDocumentList docs = new ResponseDocumentList();
    if (v != null) {
      // an empty document list is unmarshalled as null
      if (v.documents != null) {
        docs.addAll(v.documents);
      }
      // Paging values are copied as stored and are not checked against the number of documents
      // added.
      docs.setMaxScore(v.maxScore);
      docs.setNumberFound(v.numFound);
      docs.setOffset(v.offset);
    }
    return docs;
  }

}
