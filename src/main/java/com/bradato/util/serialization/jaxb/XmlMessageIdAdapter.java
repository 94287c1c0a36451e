/*
 * Writes a MessageId as its toString text and rebuilds it with MessageId.valueOf.
 */
package com.bradato.util.serialization.jaxb;

import com.bradato.messages.MessageId;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Handles (un)marshalling of MessageId objects into/from XML files.
 *
 */
public final class XmlMessageIdAdapter extends XmlAdapter<String, MessageId> {

  @Override
  public String marshal(MessageId v) throws Exception {
    // Null maps to null in both directions, so toString and valueOf are never called with null.
    if (v == null) {
      return null;
    }
    return v.toString();
  }

  @Override
  public MessageId unmarshal(String v) throws Exception {
    if (v == null) {
      return null;
    }
    return MessageId.valueOf(v);
  }

}
