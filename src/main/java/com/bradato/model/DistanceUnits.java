package com.bradato.model;

/**
 * Units of distance.
 */
public enum DistanceUnits {
  /** Kilometers, the default. */
  KILOMETERS(1000.0),
  /** Meters. */
  METERS(1.0),
  /** International miles. */
  MILES(1609.344);

  /** The number of meters in one unit. */
  private final double meters;

  DistanceUnits(final double meters) {
    this.meters = meters;
  }

  /**
   * Parses the external (user or CGI) form of a unit: the constant name in any case, for
   * example "kilometers" or "MILES".
   *
   * @param s the text
   * @return the unit
   * @throws IllegalArgumentException if s is null or names no unit
   */
  public static DistanceUnits fromExternal(final String s) {
    if (s != null) {
      for (DistanceUnits units : values()) {
        if (units.name().equalsIgnoreCase(s.trim())) {
          return units;
        }
      }
    }
    throw new IllegalArgumentException("Unknown distance units: " + s);
  }

  /**
   * Converts a distance expressed in this unit to meters: 100 KILOMETERS gives 100000.
   *
   * @param d the distance in this unit
   * @return the distance in meters
   */
  public double toMeters(final double d) {
    return d * meters;
  }
}
