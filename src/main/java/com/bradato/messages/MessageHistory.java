package com.bradato.messages;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifies a particular instance of a component, and the system on which wherein that component resides, plus
 * stats, if any, about the processing of that component.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class MessageHistory implements Cloneable, Serializable  {

  private String componentName = null;
  /**
   * -1 marks the instance, processing time and base port as unknown or not applicable.
   */
  private int instanceNumber = -1;
  private long processingTime = -1;
  private String host = null;
  private int baseport = -1;
  
  /**
   * JAXB creates instances through this and fills the fields directly (field access).
   */
  private MessageHistory() {
    // for jaxb
  }
  
  /**
   * Constructor.
   * @param ipaddress of the host where this component lived.
   * @param baseport of the host
   */
  public MessageHistory(String ipaddress, int baseport) {
    // The address is stored as host. The other fields keep their defaults: null name, -1 instance,
    // -1 time.
    this.host = ipaddress;
    this.baseport = baseport;
  }

  /**
   * Constructor.
   * @param ipaddress of the host where this component lived.
   * @param baseport of the host
   * @param component the component name, e.g. "feeders"
   */
  public MessageHistory(String ipaddress, int baseport, String component) {
    this(ipaddress, baseport);
    this.componentName = component;
  }

  /**
   * Constructor.
   * @param ipaddress of the host where this component lived.
   * @param baseport of the host
   * @param component the component name, e.g. "feeders"
   * @param instance the zero-based instance of the component, if appliccable
   * @param procTime the time in milliseconds it took to process the message or -1 if not applicable
   */
  public MessageHistory(String ipaddress, int baseport, String component, int instance, long procTime) {
    this(ipaddress, baseport, component);
    this.instanceNumber = instance;
    this.processingTime = procTime;
  }

  /**
   * The name of the component the message passed through
   * @return a component name, e.g. "feeders"
   */
  public String getComponentName() {
    return componentName;
  }

  /**
   * @param componentName the componentName to set
   */
  public void setComponentName(String componentName) {
    this.componentName = componentName;
  }

  /**
   * The zero-based instance of a component the message passed through if applicable.
   * @return an instance, or -1 if instances don't apply to this component, or it is unknown.
   */
  public int getInstanceNumber() {
    return instanceNumber;
  }

  /**
   * @param instanceNumber the instance to set
   */
  public void setInstanceNumber(int instanceNumber) {
    this.instanceNumber = instanceNumber;
  }

  /**
   * The time it took to process the message for thise component.
   * @return the processing time, or -1 to indicate time is not known.
   */
  public long getProcessingTime() {
    return processingTime;
  }

  /**
   * @param processingTime the processingTime to set
   */
  public void setProcessingTime(long processingTime) {
    this.processingTime = processingTime;
  }

  /**
   * The address of the host 
   * @return an address.
   */
  public String getHost() {
    return host;
  }

  /**
   * The address of the host 
   */
  public void setHost(String host) {
    this.host = host;
  }

  /**
   * The base port of the host that this component lives on.
   * @return baseport the baseport the message passed through
   */
  public int getBaseport() {
    return baseport;
  }

  /**
   * The base port of the host that this component lives on.
   */
  public void setBaseport(int baseport) {
    this.baseport = baseport;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // Reports all five fields, the same set that equals and hashCode use.
    return String.format(
      "MessageHistory [baseport=%s, componentName=%s, host=%s, instanceNumber=%s, processingTime=%s]",
        baseport, componentName, host, instanceNumber, processingTime);
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + baseport;
    result = prime * result + ((componentName == null) ? 0 : componentName.hashCode());
    result = prime * result + ((host == null) ? 0 : host.hashCode());
    result = prime * result + instanceNumber;
    // Folds the long's high and low 32 bits into an int, the same way Long.hashCode does.
    result = prime * result + (int) (processingTime ^ (processingTime >>> 32));
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires the exact class, so a subclass instance never equals a base instance.
    if (getClass() != obj.getClass()) {
      return false;
    }
    MessageHistory other = (MessageHistory) obj;
    if (baseport != other.baseport) {
      return false;
    }
    if (componentName == null) {
      if (other.componentName != null) {
        return false;
      }
    } else if (!componentName.equals(other.componentName)) {
      return false;
    }
    if (host == null) {
      if (other.host != null) {
        return false;
      }
    } else if (!host.equals(other.host)) {
      return false;
    }
    if (instanceNumber != other.instanceNumber) {
      return false;
    }
    if (processingTime != other.processingTime) {
      return false;
    }
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public MessageHistory clone() {
    // All fields are primitives or Strings, so the shallow copy is independent of the original.
    // The class implements Cloneable, so the catch should not run.
    try {
      return (MessageHistory) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

}
