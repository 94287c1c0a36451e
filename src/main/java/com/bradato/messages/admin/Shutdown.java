/*
 * Tells a task to shut down after a delay held as a long, which stays at 0 when the no-argument
 * constructor is used; equality and hashing extend AdminMessage's with that delay.
 */
package com.bradato.messages.admin;

import com.bradato.util.ObjectUtils;

/**
 * This message provides a command to a task to shutdown.
 */

public class Shutdown extends AdminMessage {

  private long delay = 0;

  public Shutdown() {
  }

  public Shutdown(long delayUntilShutdown) {
    delay = delayUntilShutdown;
  }

  public long getDelay() {
    return delay;
  }

  public void setDelay(long delay) {
    this.delay = delay;
  }

  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), delay);
  }

  public boolean equals(Object other) {
    if (other instanceof Shutdown && super.equals(other)) {
      return delay == ((Shutdown)other).delay;
    } else {
      return false;
    }
  }

  /**
   * Only the delay is printed, so shutdowns that differ only in inherited state print alike.
   */
  public String toString() {
    return "Shutdown:delay="+delay;
  }

}
