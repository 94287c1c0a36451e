package com.bradato.model.request.fields;

import com.bradato.model.GeoUnits;
import com.bradato.model.schema.Schema;
import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Expression that calculates a score from a position of latitude, longitude
 * for use in filtering or sorting a search request. The default units are degrees.
 *
 */
@XmlRootElement
public class GeoBoost extends UnaryFieldExpression {
    /**
     * Default for what the search units should be.
     */
    public static final GeoUnits  DEFAULT_GEO_UNITS = GeoUnits.DEGREES;

    /**
     * Latitude and longitude are 0.0 until set, which is what JAXB-built instances have when the
     * attributes are absent.
     */
    @XmlAttribute
    private double latitude;
    @XmlAttribute
    private double longitude;

    /**
     * JAXB-built instances keep DEGREES when the attribute is absent; the constructors always
     * overwrite it.
     */
    @XmlAttribute
    private GeoUnits geoUnits = DEFAULT_GEO_UNITS;

    /**
     * Used for JAXB.
     */
    private GeoBoost() {
        // Necessary for JAXB.
    }

    /**
     * Creates a GeoBoost expression using the default degrees search locations. There is
     * no alias assigned by default.
     *
     * @param fieldName field with the source lat,lon values.
     * @param latitude Latitude to measure distance to.
     * @param longitude Longitude to measure distance to.
     */
    public GeoBoost(String fieldName, double latitude, double longitude) {
        // Uses DEGREES and leaves the alias unset.
        this(new StoredField(fieldName), latitude, longitude,
            DEFAULT_GEO_UNITS, null);
    }


    /**
     * Creates a GeoBoost expression using the given search unit type.
     * There is no alias assigned by default.
     *
     * @param fieldName field with the source lat,lon values.
     * @param latitude Latitude to measure distance to.
     * @param longitude Longitude to measure distance to.
     * @param searchUnits what units are the search in.
     */
    public GeoBoost(String fieldName, double latitude, double longitude,
                        GeoUnits searchUnits) {
        this(new StoredField(fieldName), latitude, longitude,
               searchUnits, null);
    }

    /**
     * Creates a GeoBoost expression using the default search units
     * and the given alias.
     *
     * @param fieldName field with the source lat,lon values.
     * @param latitude Latitude to measure distance to.
     * @param longitude Longitude to measure distance to.
     * @param alias name to give this expression's output.
     */
    public GeoBoost(String fieldName, double latitude, double longitude,
                        String alias) {
        // Delegates to the expression overload, which supplies DEGREES as the units.
        this(new StoredField(fieldName), latitude, longitude, alias);
    }

    /**
     * Creates a GeoBoost expression using the expression provided with the default search units
     * and the given alias.
     *
     * @param expression expression to use to compare lat,lon values.
     * @param latitude Latitude to measure distance to.
     * @param longitude Longitude to measure distance to.
     * @param alias name to give this expression's output.
     */
    public GeoBoost(FieldExpression expression, double latitude, double longitude,
            String alias) {
        this(expression, latitude, longitude, DEFAULT_GEO_UNITS, alias);
    }

    /**
     * Creates a GeoBoost using the expression provided using the given search
     * unit type.
     *
     * @param expression expression to use to compare lat,lon values.
     * @param latitude Latitude to measure distance to.
     * @param longitude Longitude to measure distance to.
     * @param searchUnits what units are the search in.
     */
    public GeoBoost(FieldExpression expression, double latitude, double longitude,
        GeoUnits searchUnits) {
        this(expression, latitude, longitude, searchUnits, null);
    }

    /**
     * Creates a GeoBoost expression using the given expression, search units and alias.
     *
     * @param expression expression to use to compare lat,lon values.
     * @param latitude Latitude to measure distance to.
     * @param longitude Longitude to measure distance to.
     * @param searchUnits what units are the search in.
     * @param alias name to give this expression's output.
     */
    public GeoBoost(FieldExpression expression, double latitude, double longitude,
                        GeoUnits searchUnits, String alias) {
        super(expression, alias);
        this.latitude = latitude;
        this.longitude = longitude;
        // Units are not checked for null.
        this.geoUnits = searchUnits;
    }

    /**
     * Data type of this field expression is 'DOUBLE', and this method will always
     * return SchemaField.Type.DOUBLE.
     *
     * @param schema unused.
     * @return Returns 'DOUBLE'
     */
    @Override
    public SchemaField.Type getType(Schema schema) {
        return SchemaField.Type.DOUBLE;
    }

    /**
     * The units used in the search.
     * @return The geoUnits.
     */
    public GeoUnits getGeoUnits() {
        return this.geoUnits;
    }

    /**
     * Sets the units used for the search.
     * @param units The geoUnits to set.
     */
    public void setGeoUnits(GeoUnits units) {
        this.geoUnits = units;
    }

    /**
     * @return The latitude.
     */
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Set the latitude to use. Does not rewrite the expression.
     * @param latitude latitude to measure the distance to.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return The longitude.
     */
    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Set the longitude to use. Does not rewrite the dependent
     * expressions.
     * @param longitude longitude to measure the distance to.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**{@inheritDoc} */
    @Override
    public void toString(StringBuilder buffer) {
        buffer.append(getName()).append('(');
        toString(buffer, this.expression);
        // Coordinates are printed at full double precision here but rounded to 4 decimals in the
        // default alias.
        buffer.append(", ").append(this.latitude);
        buffer.append(", ").append(this.longitude);
        buffer.append(", ").append(this.geoUnits);
        buffer.append(')');
    }

    /**{@inheritDoc} */
    @Override
    protected String getDefaultAlias() {
        // %.4f rounds and uses the default locale's decimal separator; e.g. alias "loc",
        // 42.36012345 and -71.0588801 give "GEOBOOST(loc, 42.3601, -71.0589, " followed by the
        // units. Points that differ only beyond 4 decimals share a default alias without being
        // equal.
        return String.format("%s(%s, %.4f, %.4f, %s)", getName(), getAlias(this.expression),
                             this.latitude, this.longitude, this.geoUnits);
    }

    /**
     * Returns the hash code for this expression.
     *
     * @return hash code.
     */
    @Override
    public int hashCode () {
        int hash = super.hashCode ();
        // Mixes in the same three values parametersEqual compares, so equal expressions hash
        // alike.
        hash = ObjectUtils.hashCode (hash, this.latitude);
        hash = ObjectUtils.hashCode (hash, this.longitude);
        hash = ObjectUtils.hashCode (hash, this.geoUnits);
        return hash;
    }

    /**
     * Returns true if the other expression represents the same thing
     * as this expression. Aliases are ignored.
     *
     * @return true if this represents the same value.
     */
    @Override
    protected boolean parametersEqual(FieldExpression other) {
        if (other instanceof GeoBoost) {
            GeoBoost geo = (GeoBoost) other;
            return ObjectUtils.equals(this.latitude, geo.latitude)
                && ObjectUtils.equals(this.longitude, geo.longitude)
                && ObjectUtils.equals(this.geoUnits, geo.geoUnits);
        }
        return false;
    }

    /**
     * Clones this GeoBoost expression.
     *
     * @return GeoBoost expression with the same data as the source.
     */
    @Override
    public GeoBoost clone() {
        return (GeoBoost)super.clone();
    }

    /**
     * Creates a copy of this expression using the given sub-expression.
     *
     * @param e expression to use for the cloned field expression.
     * @return new GeoBoost expression.
     */
    @Override
    protected GeoBoost clone(FieldExpression e) {
        // Rebuilt through the full constructor so the coordinates, units and alias carry over onto
        // the new sub-expression.
        return new GeoBoost(e, this.latitude, this.longitude,
                                this.geoUnits, this.alias);
    }


}
