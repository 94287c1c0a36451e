package com.bradato.messages.admin;

import com.bradato.messages.AbstractPlatformMessage;

/**
 * Base class of the administrative messages, such as {@link Ping} and {@link Shutdown}.
 */
public abstract class AdminMessage extends AbstractPlatformMessage {

  /**
   * Leaves the client id unset.
   */
  protected AdminMessage() {
  }

}
