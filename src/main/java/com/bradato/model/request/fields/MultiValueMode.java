package com.bradato.model.request.fields;

import javax.xml.bind.annotation.XmlType;

/**
 * Controls how a multi-value argument gets extended when a multi-value field is mixed with 
 * a non-multi-value arguments.
 */
@XmlType(name="multiValueArgumentMode")
public enum MultiValueMode {
  /**
   * Truncate the non-multi-value input to match the number of values on the multi-value input.
   */
  TRUNCATE,

  /**
   * Repeat the non-multi-value input to match the number of values on the multi-value input.
   */
  REPEAT;
}
