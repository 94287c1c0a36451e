package com.bradato.model;

/**
 * A calendar field used by date expressions. The constant name is also the expression text, for
 * example DATEADD(MONTH,...).
 */
public enum CalendarField {
  YEAR,
  MONTH,
  DAY,
  HOUR,
  MINUTE,
  SECOND,
  MILLISECOND
}
