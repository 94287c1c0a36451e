package com.bradato.messages;

/**
 * Interface for index messages to platform components. 
 *
 */
public interface IndexMessage extends PlatformMessage {

  /**
   * Narrowed return type so callers get an IndexMessage without a cast.
   */
  public IndexMessage clone();

}
