package com.bradato.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * An immutable two-dimensional point. In geographic use x is the longitude and y the latitude.
 * Points are ordered by x, then by y.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Point implements Comparable<Point>, Serializable {

  private static final long serialVersionUID = 5178230913265081642L;

  @XmlAttribute
  private double x;

  @XmlAttribute
  private double y;

  /**
   * Gives JAXB a no-argument constructor; the point is (0,0) until it is filled.
   */
  private Point() {
  }

  /**
   * Creates a point.
   *
   * @param x the x coordinate
   * @param y the y coordinate
   */
  public Point(final double x, final double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Returns the x coordinate.
   *
   * @return the x coordinate
   */
  public double getX() {
    return x;
  }

  /**
   * Returns the y coordinate.
   *
   * @return the y coordinate
   */
  public double getY() {
    return y;
  }

  /**
   * Returns the point as "x,y" with both coordinates in hexadecimal floating point form, so
   * that every bit survives: (1,-2.5) gives "0x1.0p0,-0x1.4p1".
   *
   * @return the lossless text form
   */
  public String toHexString() {
    return Double.toHexString(x) + "," + Double.toHexString(y);
  }

  /**
   * Compares by x, then by y, as Double.compare does, so the order is consistent with equals.
   *
   * @param o the point to compare with
   * @return a negative number, zero or a positive number
   */
  @Override
  public int compareTo(final Point o) {
    final int result = Double.compare(x, o.x);
    return result != 0 ? result : Double.compare(y, o.y);
  }

  @Override
  public boolean equals(final Object other) {
    if (other instanceof Point) {
      final Point p = (Point) other;
      return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return 31 * Double.hashCode(x) + Double.hashCode(y);
  }

  /**
   * Returns the point as "x,y", for example "1.0,-2.5", the form StringParser.readPoint reads.
   *
   * @return the text form
   */
  @Override
  public String toString() {
    return x + "," + y;
  }
}
