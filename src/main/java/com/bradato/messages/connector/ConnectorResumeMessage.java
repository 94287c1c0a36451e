package com.bradato.messages.connector;

/**
 * This message is used to tell a connector to resume a crawl.
 *
 */
public class ConnectorResumeMessage extends ConnectorMessage {


  public int hashCode() {
    return super.hashCode();
  }

  /**
   * Adds no fields; only the type and the superclass state count.
   */
  public boolean equals(Object other) {
    return other instanceof ConnectorResumeMessage && super.equals(other);
  }

}
