package com.bradato.messages.admin;

import com.bradato.util.ObjectUtils;

/**
 * Sends a message across the wire to verify that communication can occur with a remote server. This
 * will echo a ping response back to our source
 *
 */
public class Ping extends AdminMessage {

  private String fromHost;

  /**
   * Leaves fromHost null.
   */
  private Ping() {}

  public Ping(String fromHostUri) {
    fromHost = fromHostUri;
  }

  public String getSourceUri() {
    return fromHost;
  }

  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), fromHost);
  }

  /**
   * Equal only to another Ping that the superclass also finds equal and that has the same source
   * URI; hashCode mixes in that same field.
   */
  public boolean equals(Object other) {
    if (other instanceof Ping && super.equals(other)) {
      return ObjectUtils.equals(fromHost, ((Ping) other).fromHost);
    } else {
      return false;
    }
  }

}
