package com.bradato.model.request.relevancy;

import java.io.Serializable;

/**
 * Abstract class for tracking specific field boost information.
 */
abstract class AbstractBoost implements Cloneable, Serializable {

  @Override
  public AbstractBoost clone() {
    try {
      // Shallow copy through Object.clone. The class implements Cloneable, so
      // CloneNotSupportedException cannot occur here.
      return (AbstractBoost)super.clone();
      
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);    // should never happen
    }
  }

  /**
   * Save the boost in a functional search-like format.
   * @param type Prefix identifying the boost type.
   * @param buffer Buffer to append the string to.
   */
  public abstract void toString(String type, StringBuilder buffer);
}
