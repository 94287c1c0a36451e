package com.bradato.model;

import java.io.Serializable;

/**
 * The status of a connector: its state, the client being crawled and the document counts.
 */
public class ConnectorStatus implements Serializable {

  private static final long serialVersionUID = -4423716652880451376L;

  /**
   * The states of a connector.
   */
  public enum STATUS {
    /** No crawl has been started. */
    NOT_STARTED,
    RUNNING,
    PAUSED,
    FINISHED
  }

  private STATUS status = STATUS.NOT_STARTED;

  private String currentClientId = null;

  private long numberOfDocumentsProduced = 0;

  private long numberOfDocumentsLastRun = 0;

  /**
   * Creates the status of a connector that has not started: no current client and no
   * documents.
   */
  public ConnectorStatus() {
  }

  /**
   * Creates the status of a connector.
   *
   * @param status the state
   * @param currentClientId the id of the client being crawled, or null if none
   * @param numberOfDocumentsProduced the number of documents produced by the current run
   * @param numberOfDocumentsLastRun the number of documents produced by the previous run
   */
  public ConnectorStatus(STATUS status, String currentClientId, long numberOfDocumentsProduced,
      long numberOfDocumentsLastRun) {
    this.status = status;
    this.currentClientId = currentClientId;
    this.numberOfDocumentsProduced = numberOfDocumentsProduced;
    this.numberOfDocumentsLastRun = numberOfDocumentsLastRun;
  }

  /**
   * Returns the state.
   *
   * @return the state
   */
  public STATUS getStatus() {
    return status;
  }

  /**
   * @return true if the state is RUNNING
   */
  public boolean isRunning() {
    return status == STATUS.RUNNING;
  }

  /**
   * @return true if the state is PAUSED
   */
  public boolean isPaused() {
    return status == STATUS.PAUSED;
  }

  /**
   * @return true if the state is FINISHED
   */
  public boolean isFinished() {
    return status == STATUS.FINISHED;
  }

  /**
   * Tells whether the crawl of some client is in progress: a current client is set and the
   * connector is running or paused.
   *
   * @return true while a client is being crawled
   */
  public boolean isCrawlingAnyClient() {
    return currentClientId != null && (isRunning() || isPaused());
  }

  /**
   * Returns the id of the client being crawled.
   *
   * @return the client id, or null if none
   */
  public String getCurrentClientId() {
    return currentClientId;
  }

  /**
   * @return the number of documents produced by the current run
   */
  public long getNumberOfDocumentsProduced() {
    return numberOfDocumentsProduced;
  }

  /**
   * @return the number of documents produced by the previous run
   */
  public long getNumberOfDocumentsLastRun() {
    return numberOfDocumentsLastRun;
  }
}
