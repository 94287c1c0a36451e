package com.bradato.model.request.filter;

import com.bradato.messages.CgiRequest;
import com.bradato.model.GeoUnits;
import com.bradato.model.Point;
import com.bradato.model.request.geometry.Polygon;
import com.bradato.model.request.geometry.Shape;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;
import com.bradato.util.parser.TokenReader.TokenType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a filter over a polygon area on a geospatial index.
 * 
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public final class GeoPolygonFilter extends FieldFilter {
  /** The units associated with the points. */
  @XmlElement(defaultValue="DEGREES")
  private GeoUnits geoUnits = GeoUnits.DEGREES;
  /** The internal polygon representation. */
  private Polygon polygon;
  
  /**
   * Creates a polygon filter with no field or points.
   */
  private GeoPolygonFilter() {
    // Gives JAXB a no-arg constructor; the result has a null field, degrees as units, and a
    // polygon sized for 10 points.
    this(null);
  }
  
  /**
   * Creates a polygon filter with the given field and no points.
   * @param field The field name.
   */
  public GeoPolygonFilter(String field) {
    this(field, 10);
  }
  
  /**
   * Creates a polygon filter with the given field and the given initial point capacity.
   * @param field The field name.
   * @param points The initial point capacity.
   */
  public GeoPolygonFilter(String field, int points) {
    this(field, GeoUnits.DEGREES, points);
  }

  /**
   * Creates a polygon filter with the given field, units, and initial point capacity.
   * @param field The field name.
   * @param units The units for the points.
   * @param points The initial point capacity.
   */
  public GeoPolygonFilter(String field, GeoUnits units, int points) {
    this(field, new Polygon(points), units);
  }
  
  /**
   * Creates a polygon filter with the given field, units, and points.
   * @param field The field name.
   * @param polygon The points.
   * @param units The units for the points.
   */
  public GeoPolygonFilter(String field, Polygon polygon, GeoUnits units) {
    super(field);
    this.polygon = polygon;
    this.geoUnits = units;
  }
  
  /**
   * Gets the units associated with the internal polygon.
   * @return The units.
   */
  public GeoUnits getGeoUnits() {
    return geoUnits;
  }
  /**
   * Sets the units associated with the internal polygon.
   * @param units The new units.
   */
  public void setGeoUnits(GeoUnits units) {
    this.geoUnits = units;
  }
  
  @Override
  public void setParameter(String key, Object value) {
    // Only the key "units" is honoured, in any letter case; other keys and null values are
    // ignored. The stored coordinates are not converted, only reinterpreted in the new units.
    if (value != null && key.equalsIgnoreCase("units")) {
      this.geoUnits = GeoUnits.fromExternal(value.toString());
    }
  }
  
  /** Returns a shape for this polygon in the requested units. */
  public Shape getShape(GeoUnits units) {
    // Converts from the stored units to the requested ones; the filter itself is left unchanged.
    return polygon.convert(geoUnits, units);
  }

  /**
   * Gets the internal polygon representation.
   * @return The polygon.
   */
  public Polygon getPolygon() {
    return polygon;
  }
  
  /**
   * Gets the number of points.
   * @return The number of points.
   */
  public int size() {
    return polygon.size();
  }
  
  /**
   * Gets the designated point.
   * @param i The point number, 0 to size()
   * @return The point.
   */
  public Point getPoint(int i) {
    return polygon.getPoint(i);
  }
  
  /**
   * Gets the x coordinate of the designated point.
   * @param i The point number, 0 to size()
   * @return The x coordinate.
   */
  public double getPointX(int i) {
    return polygon.getPointX(i);
  }
  
  /**
   * Gets the y coordinate of the designated point.
   * @param i The point number, 0 to size()
   * @return The y coordinate.
   */
  public double getPointY(int i) {
    return polygon.getPointY(i);
  }
  
  /**
   * Adds a new point.
   * @param point The point to add.
   */
  public void addPoint(Point point) {
    polygon.addPoint(point);
  }
  
  /**
   * Adds a new point from the given coordinates.
   * @param x The x coordinate.
   * @param y The y coordinate.
   */
  public void addPoint(double x, double y) {
    polygon.addPoint(x, y);
  }
  
  /**
   * Returns true if the polygon contains the given point.
   * @param point The point to check.
   * @return true if the point is contained by the polygon, false otherwise.
   */
  public final boolean contains(Point point) {
    return polygon.contains(point);
  }
  
  /**
   * Returns true if the polygon contains the given coordinates.
   * @param x The x coordinate.
   * @param y The y coordinate.
   * @return true if the point is contained by the polygon, false otherwise.
   */
  public final boolean contains(double x, double y) {
    return polygon.contains(x, y);
  }
  
  /**
   * Returns a new equivalent GeoPolygonFilter in radians.
   * @return An equivalent geo polygon filter.
   */
  public GeoPolygonFilter toRadians() {
    // Returns this same instance when already in radians, so changes made to the result also
    // change this filter.
    if (geoUnits == GeoUnits.RADIANS) {
      return this;
    } else {
      return new GeoPolygonFilter(getField(), polygon.convert(geoUnits, GeoUnits.RADIANS), GeoUnits.RADIANS);
    }
  }

  /**
   * Returns a new equivalent GeoPolygonFilter in degrees.
   * @return An equivalent geo polygon filter.
   */
  public GeoPolygonFilter toDegrees() {
    // Returns this same instance when already in degrees, so changes made to the result also
    // change this filter.
    if (geoUnits == GeoUnits.DEGREES) {
      return this;
    } else {
      return new GeoPolygonFilter(getField(), polygon.convert(geoUnits, GeoUnits.DEGREES), GeoUnits.DEGREES);
    }
  }
  
  public String toString() {
    // Renders field, units, then each point as " (x,y)", for example "loc DEGREES (1.0,2.0)
    // (3.0,4.0)". toCgi relies on the first '(' marking where the points start.
    StringBuilder buffer = new StringBuilder();
    buffer.append(getField());
    buffer.append(' ');
    buffer.append(geoUnits);
    for (int i = 0; i < polygon.size(); i++) {
      buffer.append(" ").append('(').append(polygon.fastGetX(i)).append(",").append(polygon.fastGetY(i)).append(')');
    }
    return buffer.toString();
  }
  
  @Override
  public void toQueryString(StringBuilder buffer) {
    buffer.append("POLYGON(");
    ModelStringUtils.quote(buffer, getField());
    for (int i = 0; i < polygon.size(); i++) {
      buffer.append(", ").append('(').append(polygon.fastGetX(i)).append(",").append(polygon.fastGetY(i)).append(')');
    }
    // Degrees is the default that valueOf assumes, so units are written only when they differ from
    // it.
    if (geoUnits != GeoUnits.DEGREES) {
      buffer.append(", ").append("units").append('=').append(geoUnits);
    }
    buffer.append(')');
  }
  
  public int hashCode() {
    int hash = super.hashCode();
    // Hashes the same fields that equals compares, keeping the two consistent.
    hash = ObjectUtils.hashCode(hash, geoUnits);
    hash = ObjectUtils.hashCode(hash, polygon);
    return hash;
  }
  
  public boolean equals(Object other) {
    if (other instanceof GeoPolygonFilter && super.equals(other)) {
      GeoPolygonFilter filter = (GeoPolygonFilter) other;
      return ObjectUtils.equals(geoUnits, filter.geoUnits) &&
             ObjectUtils.equals(polygon, filter.polygon);
    } else {
      return false;
    }
  }
  
  public GeoPolygonFilter clone() {
    GeoPolygonFilter clone = (GeoPolygonFilter) super.clone();
    // Copies the polygon so that points added to the clone do not appear in the original.
    clone.polygon = polygon.clone();
    return clone;
  }
  
  /**
   * Parses the given filter string into a GeoPolygonFilter.
   * @param value The filter to parse.
   * @return The parsed filter.
   */
  public static GeoPolygonFilter valueOf(String value) {
    return valueOf(TokenReader.valueOf(value));
  }

  public static GeoPolygonFilter valueOf(TokenReader reader) {
    // Accepted form: an optional field token, an optional units token, then zero or more "(x,y)"
    // groups. If a '(' comes first, field and units fall back to the reader parameters geo.field
    // and geo.units, defaulting to "position" and degrees.
    String field = "position";
    if (reader.nextType() != TokenType.LPAREN) {
      field = reader.readString();
    } else {
      field = reader.getParameter("geo.field", field);
    }
    
    GeoUnits units = GeoUnits.DEGREES;
    if (reader.nextType() != TokenType.LPAREN) {
      units = GeoUnits.fromExternal(reader.readString());
    } else {
      units = GeoUnits.fromExternal(reader.getParameter("geo.units", units.toString()));
    }
    GeoPolygonFilter filter = new GeoPolygonFilter(field, units, 10);
    // Reads points until the next token is not '('. Each group must be exactly "(x,y)". With no
    // groups the polygon is empty.
    while (reader.expect(TokenType.LPAREN)) {
      double x = reader.readDouble();
      reader.require(TokenType.COMMA);
      double y = reader.readDouble();
      reader.require(TokenType.RPAREN);
      
      filter.addPoint(x, y);
    }
    return filter;
  }
  
  public static void toCgi(GeoPolygonFilter gpf, CgiRequest cgi) {
    if (gpf == null || cgi == null) {
      return;
    }
    // As in toQueryString, units are sent only when they are not degrees.
    if (gpf.getGeoUnits() != GeoUnits.DEGREES) {
      cgi.setCgiParameter("geo.units", gpf.getGeoUnits().toString());
    }    
    
    cgi.setCgiParameter("geo.field", gpf.getField());
    
    String gpfStr = gpf.toString();
    // Takes the point text from toString, starting at the first '('. With no points and no '(' in
    // the field or units, geo.polygonfilter is not set.
    int pointIdx = gpfStr.indexOf("(");
    if (pointIdx > -1) {
      cgi.setCgiParameter("geo.polygonfilter", gpfStr.substring(pointIdx));
    }
  }
  
}
