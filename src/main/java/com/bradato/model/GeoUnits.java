package com.bradato.model;

/**
 * Units of latitude and longitude.
 */
public enum GeoUnits {
  /** Coordinates in degrees, the default. */
  DEGREES,
  /** Coordinates in radians. */
  RADIANS;

  /**
   * Parses the external (user or CGI) form of a unit: the constant name in any case, for
   * example "degrees" or "RADIANS".
   *
   * @param s the text
   * @return the unit
   * @throws IllegalArgumentException if s is null or names no unit
   */
  public static GeoUnits fromExternal(final String s) {
    if (s != null) {
      for (GeoUnits units : values()) {
        if (units.name().equalsIgnoreCase(s.trim())) {
          return units;
        }
      }
    }
    throw new IllegalArgumentException("Unknown geo units: " + s);
  }

  /**
   * Converts a value expressed in this unit to radians.
   *
   * @param v the value in this unit
   * @return the value in radians
   */
  public double toRadians(final double v) {
    return this == DEGREES ? Math.toRadians(v) : v;
  }

  /**
   * Converts a value expressed in this unit to degrees.
   *
   * @param v the value in this unit
   * @return the value in degrees
   */
  public double toDegrees(final double v) {
    return this == RADIANS ? Math.toDegrees(v) : v;
  }

  /**
   * Converts every element of values, in place, from the source unit into this unit. Nothing
   * changes when source is this unit.
   *
   * @param values the values to convert
   * @param source the unit the values are expressed in
   */
  public void convert(final double[] values, final GeoUnits source) {
    if (source == this) {
      return;
    }
    for (int i = 0; i < values.length; i++) {
      values[i] = this == DEGREES ? source.toDegrees(values[i]) : source.toRadians(values[i]);
    }
  }
}
