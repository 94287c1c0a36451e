package com.bradato.messages.connector;

import com.bradato.messages.AbstractPlatformMessage;

/**
 * Base class of the messages exchanged with a connector. A message may carry a correlation id that
 * ties it to the exchange it belongs to; it takes no part in equality.
 */
public abstract class ConnectorMessage extends AbstractPlatformMessage {

  private String correlationId;

  /**
   * Leaves the correlation id null.
   */
  protected ConnectorMessage() {
  }

  /**
   * @param correlationId the correlation id; may be null
   */
  protected ConnectorMessage(String correlationId) {
    this.correlationId = correlationId;
  }

}
