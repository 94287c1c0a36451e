package com.bradato.model;

/**
 * Units of time. The lower-case constant name is the text form ("hours"); it is read back with
 * valueOf of the upper-cased text.
 */
public enum TimeResolution {
  MILLISECONDS,
  SECONDS,
  MINUTES,
  HOURS,
  DAYS
}
