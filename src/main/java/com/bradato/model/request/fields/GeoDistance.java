/*
 * Builds a numeric (DOUBLE) expression from one child expression and a fixed latitude/longitude
 * point, with units for the coordinates (geoUnits) and for the result (distanceUnits). Every
 * public constructor funnels into the six-argument one, filling in degrees and kilometers where
 * units are omitted. toString, the default alias, hashCode and parametersEqual all take in the
 * point and both units, so two instances that differ only in units are unequal.
 * clone(FieldExpression) swaps in a new child and keeps the point, units and alias.
 */
package com.bradato.model.request.fields;

import com.bradato.model.DistanceUnits;
import com.bradato.model.GeoUnits;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a distance operation between two geospatial points.
 */
@XmlRootElement
public class GeoDistance extends UnaryFieldExpression {
  public static final GeoUnits DEFAULT_GEO_UNITS = GeoUnits.DEGREES;
  public static final DistanceUnits DEFAULT_DISTANCE_UNITS = DistanceUnits.KILOMETERS;

  @XmlAttribute
  private double latitude;
  @XmlAttribute
  private double longitude;
  @XmlAttribute
  private GeoUnits geoUnits = DEFAULT_GEO_UNITS;
  @XmlAttribute
  private DistanceUnits distanceUnits = DEFAULT_DISTANCE_UNITS;

  /**
   * Leaves the field initializers in place (point 0,0, degrees, kilometers), so JAXB can create an
   * instance before it fills in the attributes.
   */
  private GeoDistance() {
  }

  public GeoDistance(String fieldName, double latitude, double longitude) {
    // A plain field name becomes a StoredField child, and the alias stays null.
    this(new StoredField(fieldName), latitude, longitude, DEFAULT_GEO_UNITS, DEFAULT_DISTANCE_UNITS, null);
  }

  public GeoDistance(String fieldName, double latitude, double longitude, GeoUnits geoUnits) {
    this(new StoredField(fieldName), latitude, longitude, geoUnits, DEFAULT_DISTANCE_UNITS, null);
  }

  public GeoDistance(String fieldName, double latitude, double longitude, String alias) {
    // This form keeps the default degrees because it goes through the four-argument expression
    // constructor.
    this(new StoredField(fieldName), latitude, longitude, alias);
  }

  public GeoDistance(FieldExpression expression, double latitude, double longitude, String alias) {
    this(expression, latitude, longitude, DEFAULT_GEO_UNITS, alias);
  }

  public GeoDistance(FieldExpression expression, double latitude, double longitude, GeoUnits geoUnits) {
    this(expression, latitude, longitude, geoUnits, DEFAULT_DISTANCE_UNITS, null);
  }

  public GeoDistance(FieldExpression expression, double latitude, double longitude, GeoUnits geoUnits, String alias) {
    this(expression, latitude, longitude, geoUnits, DEFAULT_DISTANCE_UNITS, alias);
  }

  /**
   * The units are stored exactly as given, with no null check.
   */
  public GeoDistance(FieldExpression expression, double latitude, double longitude, GeoUnits geoUnits, DistanceUnits distanceUnits, String alias) {
    super(expression, alias);
    this.latitude = latitude;
    this.longitude = longitude;
    this.geoUnits = geoUnits;
    this.distanceUnits = distanceUnits;
  }

  @Override
  public SchemaField.Type getType(Schema schema) {
    return SchemaField.Type.DOUBLE;
  }

  public GeoUnits getGeoUnits() {
    return geoUnits;
  }

  public void setGeoUnits(GeoUnits units) {
    this.geoUnits = units;
  }

  public DistanceUnits getDistanceUnits() {
    return distanceUnits;
  }

  public void setDistanceUnits(DistanceUnits units) {
    this.distanceUnits = units;
  }

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  @Override
  public void toString(StringBuilder buffer) {
    buffer.append(getName()).append('(');
    toString(buffer, expression);
    buffer.append(", ").append(latitude);
    buffer.append(", ").append(longitude);
    buffer.append(", ").append(geoUnits);
    // Kilometers are left out of the text, so the default form lists child, latitude, longitude
    // and geoUnits only, as in (field, 51.5, -0.1, DEGREES); geoUnits is always printed.
    if (distanceUnits != DEFAULT_DISTANCE_UNITS) {
      buffer.append(", ").append(distanceUnits);
    }
    buffer.append(')');
  }

  @Override
  protected String getDefaultAlias() {
    // Unlike toString, this always names both units and rounds the coordinates to four decimals
    // using the default locale, so 51.50731 becomes 51.5073. Two points that differ only past that
    // digit share a default alias while still being unequal.
    return String.format("%s(%s, %.4f, %.4f, %s, %s)", 
                         getName(), getAlias(expression), latitude, longitude, geoUnits, distanceUnits);
  }

  @Override
  public int hashCode() {
    // Hashes the same four parameters that parametersEqual compares, so equal instances hash
    // alike.
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, latitude);
    hash = ObjectUtils.hashCode(hash, longitude);
    hash = ObjectUtils.hashCode(hash, geoUnits);
    hash = ObjectUtils.hashCode(hash, distanceUnits);
    return hash;
  }

  @Override
  protected boolean parametersEqual(FieldExpression other) {
    if (other instanceof GeoDistance) {
      GeoDistance geo = (GeoDistance)other;
      // All four parameters must match, and an argument of any other type is never
      // parameter-equal.
      return ObjectUtils.equals(latitude, geo.latitude)
          && ObjectUtils.equals(longitude, geo.longitude)
          && ObjectUtils.equals(geoUnits, geo.geoUnits)
          && ObjectUtils.equals(distanceUnits, geo.distanceUnits);
    }
    return false;
  }

  @Override
  public GeoDistance clone() {
    return (GeoDistance)super.clone();
  }

  @Override
  protected GeoDistance clone(FieldExpression e) {
    // Used to rebuild around a replaced child, copying the point, both units and the current
    // alias.
    return new GeoDistance(e, latitude, longitude, geoUnits, distanceUnits, alias);
  }
}
