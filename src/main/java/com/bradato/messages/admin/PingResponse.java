/*
 * Carries the answer to a ping: the URI that sent it, the URI that answered, and an application
 * name that only the setter fills in. Equality and hashing start from AdminMessage's result and
 * then fold in all three fields through ObjectUtils, so two responses match only when the
 * inherited state and every field match.
 */
package com.bradato.messages.admin;

import com.bradato.util.ObjectUtils;

/**
 *  This message acts as the response to a ping.
 */
public class PingResponse extends AdminMessage {

  private String pingSrcUri;
  private String pingResponseUri;
  private String applicationName;

  private PingResponse() {

  }

  public PingResponse(String pingSourceUri, String pingRespUri) {
    pingSrcUri = pingSourceUri;
    pingResponseUri = pingRespUri;
  }

  /**
   * The application name is left out, so two responses that differ only in that field print the
   * same text.
   */
  public String toString() {
    return String.format("[from: %s, to: %s, %s]", pingSrcUri, pingResponseUri, super.toString());
  }


  public String getPingSrcUri() {
    return pingSrcUri;
  }


  public void setPingSrcUri(String pingSrcUri) {
    this.pingSrcUri = pingSrcUri;
  }


  public String getPingResponseUri() {
    return pingResponseUri;
  }


  public void setPingResponseUri(String pingResponseUri) {
    this.pingResponseUri = pingResponseUri;
  }


  public String getApplicationName() {
    return applicationName;
  }


  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }

  /**
   * Fields are folded in one after another onto the inherited hash, and they are the same three
   * fields that equals compares, which keeps equal objects on equal hashes.
   */
  public int hashCode() {
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, pingSrcUri);
    hash = ObjectUtils.hashCode(hash, pingResponseUri);
    hash = ObjectUtils.hashCode(hash, applicationName);
    return hash;
  }

  public boolean equals(Object other) {
    if (other instanceof PingResponse && super.equals(other)) {
      PingResponse o = (PingResponse)other;
      return ObjectUtils.equals(pingSrcUri, o.pingSrcUri) &&
              ObjectUtils.equals(pingResponseUri, o.pingResponseUri) &&
              ObjectUtils.equals(applicationName, o.applicationName);
    } else {
      return false;
    }
  }

}
