/*
 * JAXB form of a ResponseDocumentList, filled and read by XmlResponseDocumentListAdapter: the
 * documents are written as documentList elements and the three counters as XML attributes.
 */
package com.bradato.util.serialization.jaxb;

import com.bradato.model.document.ResponseDocument;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings({"ALL"})
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
final class ResponseDocumentContainer {
  @XmlElement(name = "documentList")
  List<ResponseDocument> documents = null;
  @XmlAttribute
  long numFound = 0;
  // Holds an int because the adapter copies it directly from getMaxScore.
  @XmlAttribute
  int maxScore = 0;
  @XmlAttribute
  long offset = 0;
}
