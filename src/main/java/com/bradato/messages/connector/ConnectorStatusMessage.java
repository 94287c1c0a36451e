/*
 * Wraps a ConnectorStatus and forwards status queries to it: crawling, paused, running or
 * finished, plus document counts. The no-argument constructor supplies a new ConnectorStatus, but
 * the other constructor and the setter store whatever they are given, and a null makes each
 * forwarding getter throw NullPointerException.
 */
package com.bradato.messages.connector;

import com.bradato.model.ConnectorStatus;

/**
 * A connector's status is returned in this message. if the id of the connector request and the response are the same
 * then the status represents that client.
 *
 */
public class ConnectorStatusMessage extends ConnectorMessage {

  private ConnectorStatus connectorStatus = null;

  public ConnectorStatusMessage() {
    this(new ConnectorStatus());
  }

  public ConnectorStatusMessage(ConnectorStatus cs) {
    connectorStatus = cs;
  }

  public boolean isCrawlingAnyClient() {
    return connectorStatus.isCrawlingAnyClient();
  }

  /**
   * Returns true only when some client is being crawled and its id equals id. Because the &&
   * short-circuits, a null id throws only while a crawl is in progress.
   */
  public boolean isCrawlingMyClient(String id) {
    return (isCrawlingAnyClient() && ( id.equals(connectorStatus.getCurrentClientId())));
  }

  public long getNumberOfDocumentsProduced() {
    return connectorStatus.getNumberOfDocumentsProduced();
  }

  public ConnectorStatus.STATUS getStatus() {
    return connectorStatus.getStatus();
  }

  public boolean isRunning() {
    return connectorStatus.isRunning();
  }

  public boolean isFinished() {
    return connectorStatus.isFinished();
  }

  public boolean isPaused() {
    return connectorStatus.isPaused();
  }

  public long getNumberOfDocumentsLastRun() {
    return connectorStatus.getNumberOfDocumentsLastRun();
  }

  public String getCurrentClientId() {
    return connectorStatus.getCurrentClientId();
  }

  public ConnectorStatus getConnectorStatus() {
    return connectorStatus;
  }

  public void setConnectorStatus(ConnectorStatus connectorStatus) {
    this.connectorStatus = connectorStatus;
  }

}
