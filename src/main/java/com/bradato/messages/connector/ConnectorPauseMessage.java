package com.bradato.messages.connector;

/**
 * Connector messages are used to trigger and be triggered by
 * connector's communication with clients. This particular
 * message is used to tell a connector to pause a crawl.
 */

public class ConnectorPauseMessage extends ConnectorMessage {

  public int hashCode() {
    return super.hashCode();
  }

  /**
   * Adds no fields, so equality is the superclass check limited to pause messages.
   */
  public boolean equals(Object other) {
    return other instanceof ConnectorPauseMessage && super.equals(other);
  }

}
