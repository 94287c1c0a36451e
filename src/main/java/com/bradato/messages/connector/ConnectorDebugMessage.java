package com.bradato.messages.connector;

/**
 * Used to more or less emulate "bulkrun with debug flag".
 *
 */
public class ConnectorDebugMessage extends ConnectorMessage {
  
  private static final long serialVersionUID = 103532573258101281L;
  
  /**
   * Defaults to 10 when never set. No bound is enforced, so zero or negative counts are passed
   * through.
   */
  private int documentCount = 10;

  public int getDocumentCount() {
    return documentCount;
  }

  public void setDocumentCount(int documentCount) {
    this.documentCount = documentCount;
  }
  

}
