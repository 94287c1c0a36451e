package com.bradato.model.request.filter;

import com.bradato.messages.CgiRequest;
import com.bradato.model.DistanceUnits;
import com.bradato.model.GeoUnits;
import com.bradato.model.request.geometry.Rectangle;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.parser.TokenReader;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is a Geo filter for filtering based on the distance from a given 
 * Lat/Lon point.  This filter is designed to work on an indexed point 
 * field.
 * 
 * <p>
 * The minimum and maximum distances pertain to the distance measured along
 * the great circle.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public final class GeoDistanceFilter extends FieldFilter
{
	/**
	 * This is a convenient hook for {@link #getBoundingBox()} to consider all 
	 * sides of a circle.
	 */
    private static final int[] BEARINGS_COS = new int[4];
    private static final int[] BEARINGS_SIN = new int[4];
    
    static {
    	// Unit bearing vectors for north (0), south (1), east (2) and west (3): cos gives the
    	// northward part and sin the eastward part.
    	BEARINGS_COS[0] = 1;
        BEARINGS_SIN[0] = 0;
    	BEARINGS_COS[1] = -1;
        BEARINGS_SIN[1] = 0;
    	BEARINGS_COS[2] = 0;
        BEARINGS_SIN[2] = 1;
    	BEARINGS_COS[3] = 0;
        BEARINGS_SIN[3] = -1;
    }
    
    /**
     * The radius of the earth in kilometers (assuming a spherical model rather than
     * an ellipsoid). 
     */
    public static final int EARTH_RADIUS_KM = 6371;
    
    /**
     * The radius of the earth in meters (assuming a spherical model rather than
     * an ellipsoid). 
     */
    public static final int EARTH_RADIUS_M = EARTH_RADIUS_KM * 1000; 

    public static final DistanceUnits DEFAULT_DISTANCE_UNITS = DistanceUnits.KILOMETERS;

    private double latitude;
    private double longitude;
    private double maxDistance;
    /**
     * Zero and negative values are left out of toString and toQueryString.
     */
    private double minDistance = 0;
    /**
     * toCgi omits a boost of 100, while toQueryString writes any positive boost, including 100.
     */
    private int boost = 100;
    
    /**
     * Default is DEGREES
     */
    @XmlElement(defaultValue="DEGREES")
    private GeoUnits geoUnits = GeoUnits.DEGREES;
    
    /**
     * Default is KILOMETERS.
     */
    @XmlElement(defaultValue = "KILOMETERS")
    private DistanceUnits distanceUnits = DEFAULT_DISTANCE_UNITS;
    
    
   /**
    * Default constructor
    */
   public GeoDistanceFilter()
   {
	   // "position" is only a default; valueOf replaces it from geo.field or from the parsed field
	   // name.
	   super("position");
   }

   
   /**
    * Constructor
    * 
    * @param field     name of the field to filter on
    * @param latitude  centroid of the list of points to filter
    * @param longitude centroid of the list of points to filter
    * @param maxDistance  maximum distance to include
    */
   public GeoDistanceFilter(final String field, 
                      final double latitude, 
                      final double longitude, 
                      final double maxDistance)
   {
	   // The remaining fields keep their initializers: minDistance 0, DEGREES, KILOMETERS and
	   // boost 100.
	   super(field);
       this.latitude = latitude;
       this.longitude = longitude;
       this.maxDistance = maxDistance;
   }

   
   /**
    * Constructor
    * 
    * @param field     name of the field to filter on
    * @param latitude  centroid of the list of points to filter
    * @param longitude centroid of the list of points to filter
    * @param minDistance  minimum distance to include
    * @param maxDistance  maximum distance to include
    */
   public GeoDistanceFilter(final String field, 
                      final double latitude, 
                      final double longitude, 
                      final double minDistance, 
                      final double maxDistance)
   {
	   this(field, latitude, longitude, minDistance, maxDistance, GeoUnits.DEGREES);
   }
   
   /**
    * Constructor
    * 
    * @param field     name of the field to filter on
    * @param latitude  centroid of the list of points to filter
    * @param longitude centroid of the list of points to filter
    * @param minDistance  minimum distance to include
    * @param maxDistance  maximum distance to include
    * @param geoUnits  units of latitude and longitude (degrees or radians)
    */
   public GeoDistanceFilter(final String field, 
                      final double latitude, 
                      final double longitude, 
                      final double minDistance, 
                      final double maxDistance,
                      final GeoUnits geoUnits)
   {
	   this(field, latitude, longitude, minDistance, maxDistance, geoUnits, DistanceUnits.KILOMETERS);
   }

   /**
    * Constructor
    * 
    * @param field         name of the field to filter on
    * @param latitude      centroid of the list of points to filter
    * @param longitude     centroid of the list of points to filter
    * @param minDistance   minimum distance to include
    * @param maxDistance   maximum distance to include
    * @param geoUnits      units of latitude and longitude (degrees or radians)
    * @param distanceUnits the unit in which minimum and maximum distances are expressed.
    */
   public GeoDistanceFilter(final String field, 
                      final double latitude, 
                      final double longitude, 
                      final double minDistance, 
                      final double maxDistance,
                      final GeoUnits geoUnits,
                      final DistanceUnits distanceUnits)
   {
	   this(field, latitude, longitude, minDistance, maxDistance, geoUnits, distanceUnits, 100);
   }
   
   /**
    * Constructor
    * 
    * @param field         name of the field to filter on
    * @param latitude      centroid of the list of points to filter
    * @param longitude     centroid of the list of points to filter
    * @param minDistance   minimum distance to include
    * @param maxDistance   maximum distance to include
    * @param geoUnits      units of latitude and longitude (degrees or radians)
    * @param distanceUnits the unit in which distances are expressed.
    * @param boost         the boost to apply.  the default is 100.
    */
   public GeoDistanceFilter(final String field, 
                      final double latitude, 
                      final double longitude, 
                      final double minDistance, 
                      final double maxDistance,
                      final GeoUnits geoUnits,
                      final DistanceUnits distanceUnits,
                      final int boost)
   {
	   super(field);

       this.latitude = latitude;
       this.longitude = longitude;
       this.minDistance = minDistance;
       this.maxDistance = maxDistance;
       // Both units must be non-null, because getBoundingBox, getRadius, toString and toCgi call
       // methods on them.
       this.geoUnits = geoUnits;
       this.distanceUnits = distanceUnits;
       this.boost = boost;
   }

   
   /**
    * Handles setting the specified parameter.  Unknown parameters and null
    * values are ignored.
    * 
    * @param paramName  to set
    * @param param       new param
    */
   @Override
   public void setParameter(final String paramName, final Object param)
   {
	   // Names match ignoring case, and unknown names are ignored. Note that "units" sets the
	   // coordinate units, not the distance units. Latitude, longitude and maxDistance cannot be
	   // set here.
	   if (param == null)
	   {
		   return;
	   }

	   if ("boost".equalsIgnoreCase(paramName)) {
	       boost = ObjectUtils.parseInt(param);
	   } else if ("mindistance".equalsIgnoreCase(paramName)) {
	       minDistance = ObjectUtils.parseDouble(param);
	   } else if ("distanceunits".equalsIgnoreCase(paramName)) {
	       distanceUnits = DistanceUnits.fromExternal(param.toString());
	   } else if ("units".equalsIgnoreCase(paramName)) {
	       geoUnits = GeoUnits.fromExternal(param.toString());
	   }
   }
   
   /**
    * Computes a bounding box (in radians) that encloses the circle of the
    * maximum distance around the center point.
    * 
    * @return the bounding box of the circle
    */
   public Rectangle getBoundingBox() {
   	   // Angular distance (in radians) of the maximum distance on the earth's surface.
	   final double theta = this.distanceUnits.toMeters(maxDistance)/((double)EARTH_RADIUS_M);

	   // These values are only calculated once per polygon.
	   final double sinTheta = Math.sin(theta);
   	   // Example: 100 km gives theta = 100000 / 6371000 ≈ 0.0157 rad, about 0.9 degrees.
   	   final double cosTheta = Math.cos(theta);
   	   
       // Math trig functions take radians, whatever geoUnits says, and the returned box is in
       // radians as well.
       final double rlat = this.geoUnits.toRadians(latitude);
       final double rlon = this.geoUnits.toRadians(longitude);
       final double sinLat = Math.sin(rlat);
       final double cosLat = Math.cos(rlat);
       
       // Starting at the opposite infinities lets the first destination point set all four bounds.
       double minLat = Double.POSITIVE_INFINITY;
       double maxLat = Double.NEGATIVE_INFINITY;
       double minLon = Double.POSITIVE_INFINITY;
       double maxLon = Double.NEGATIVE_INFINITY;
       
       double lat2;
       double lon2;
       
	   // Find the destination points in each of the four bearings from the center.
       for (int i=0; i<4; i++) {
           // Great-circle destination at angular distance theta: lat2 = asin(sinLat cosTheta +
           // cosLat sinTheta cosBearing). The longitude uses atan2 of the bearing's sine part over
           // cosTheta - sinLat sinLat2.
           lat2 = Math.asin( sinLat*cosTheta + cosLat*sinTheta*BEARINGS_COS[i] );
           // lon2 is not wrapped, so near the antimeridian it can fall outside the range -π to π.
           lon2 = rlon + Math.atan2(BEARINGS_SIN[i]*sinTheta*cosLat, cosTheta - sinLat*Math.sin(lat2));

           minLat = Math.min(minLat, lat2);
           maxLat = Math.max(maxLat, lat2);
           minLon = Math.min(minLon, lon2);
           maxLon = Math.max(maxLon, lon2);
       }
       
       // Rectangle takes x before y: the longitude bounds come first, then the latitude bounds.
       return new Rectangle(minLon, minLat, maxLon, maxLat);
   }
   
   
   /**
    * @return the boost
    */
   public int getBoost() {
       return boost;
   }

   /**
    * @param boost the boost to set
    */
   public void setBoost(int boost) {
       this.boost = boost;
   }

   /**
     * @return units for latitude and longitude
     */
    public GeoUnits getGeoUnits()
    {
        return geoUnits;
    }
    
    public void setGeoUnits(final GeoUnits units) {
    	this.geoUnits = units;
    }
    
    /**
     * @return the {@link DistanceUnits} in which this filter is defined.
     */
    public DistanceUnits getDistanceUnits()
    {
    	return distanceUnits;
    }
    
    public void setDistanceUnits(final DistanceUnits units)
    {
    	this.distanceUnits = units;
    }

    /**
     * @return latitude of this filter
     */
    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(final double latitude) {
    	this.latitude = latitude;
    }

    /**
     * @return longitude of this filter
     */
    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(final double longitude) {
    	this.longitude = longitude;
    }
    
    /**
     * @return the minDistance
     */
    public double getMinDistance()
    {
        return minDistance;
    }

    /**
     * Set the minimum distance (in the units defined by {@link #getDistanceUnits()}.
     * @param distance the distance
     */
    public void setMinDistance(final double distance) {
    	this.minDistance = distance;
    }
    
    /**
     * @return the maxDistance
     */
    public double getMaxDistance()
    {
        return maxDistance;
    }

    /**
     * Set the maximum distance (in the units defined by {@link #getDistanceUnits()}.
     * @param distance the distance
     */
    public void setMaxDistance(final double distance) {
    	this.maxDistance = distance;
    }
    
    /**
     * @return the radius of the bounding circle (in radians) that is determined to match the maximum distance.
     */
    public double getRadius()
    {
        // This is the same angular distance as theta in getBoundingBox, e.g. 100 km gives about
        // 0.0157.
        return distanceUnits.toMeters(maxDistance)/EARTH_RADIUS_M;
    }

    @Override
    public int hashCode() {
        // Only the centre is hashed. Equal filters always share it, so this stays consistent with
        // equals.
        int hash = super.hashCode();
        hash = ObjectUtils.hashCode(hash, latitude);
        hash = ObjectUtils.hashCode(hash, longitude);
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
    	if (other instanceof GeoDistanceFilter && super.equals(other)) {
	        final GeoDistanceFilter filter = (GeoDistanceFilter)other;
	        return ObjectUtils.equals(latitude, filter.latitude) 
	            && ObjectUtils.equals(longitude, filter.longitude)
	            && ObjectUtils.equals(maxDistance, filter.maxDistance)
	            && ObjectUtils.equals(minDistance, filter.minDistance)
	            && geoUnits == filter.geoUnits
	            && distanceUnits == filter.distanceUnits
	            && boost == filter.boost;
    	}
    	
    	return false;
    }
    
    @Override
    public GeoDistanceFilter clone()
    {
        // The shallow copy is enough here: every field is a primitive or a shared unit reference.
        return (GeoDistanceFilter)super.clone();
    }
    
    
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(getField());
        buffer.append('(');
        // Coordinates are shown in degrees for reading, while toQueryString writes them raw, in
        // the filter's own units.
        buffer.append("latitude=").append(geoUnits.toDegrees(latitude));
        buffer.append(", longitude=").append(geoUnits.toDegrees(longitude));
        buffer.append(", maxDistance=").append(maxDistance);
        if (minDistance > 0) {
            buffer.append(", minDistance=").append(minDistance);
        }
        buffer.append(", distanceUnits=").append(distanceUnits);
        if (boost > 0) {
            buffer.append(", boost=").append(boost);
        }
        buffer.append(')');

        return buffer.toString();
    }
    
    @Override
    public void toQueryString(final StringBuilder buffer) {
        buffer.append("DISTANCE(");
        ModelStringUtils.quote(buffer, getField());
        buffer.append(", ").append(latitude);
        buffer.append(", ").append(longitude);
        buffer.append(", ").append(maxDistance);
        // Optional values are written only when they differ from the defaults, except boost, which
        // is written whenever it is positive.
        if (minDistance > 0) {
            buffer.append(", minDistance=").append(minDistance);
        }
        if (boost > 0) {
            buffer.append(", boost=").append(boost);
        }
        if (geoUnits != GeoUnits.DEGREES) {
            buffer.append(", units=").append(geoUnits);
        }
        if (distanceUnits != DEFAULT_DISTANCE_UNITS) {
            buffer.append(", distanceUnits=").append(distanceUnits);
        }
        buffer.append(')');
    }
    
    /**
     * Parses the input string into a GeoDistanceFilter.
     * @param value the string to parse
     */
    public static GeoDistanceFilter valueOf(String value) {
    	return valueOf(TokenReader.valueOf(value));
    }

	public static GeoDistanceFilter valueOf(TokenReader reader) {
		GeoDistanceFilter filter = new GeoDistanceFilter();

		// The geo.* request parameters seed the filter first; values parsed from the body below
		// override them.
		filter.setField(reader.getParameter("geo.field", filter.getField()));
		filter.boost = reader.getParameter("geo.boost", filter.boost);
		filter.latitude = reader.getParameter("geo.latitude", filter.latitude);
		filter.longitude = reader.getParameter("geo.longitude",
				filter.longitude);
		filter.geoUnits = GeoUnits.fromExternal(reader.getParameter(
				"geo.units", filter.geoUnits.toString()));
		filter.distanceUnits = DistanceUnits.fromExternal(reader
				.getParameter("geo.distanceUnits",
						filter.distanceUnits.toString()));

		// A bare number, integer or float, sets only maxDistance and must be the last token, e.g.
		// "5" gives maxDistance 5.0 with all other values taken from geo.*.
		if (reader.nextType() == TokenReader.TokenType.FLOAT) {
			filter.maxDistance = reader.readDouble();
			reader.require(TokenReader.TokenType.EOS);
		} else if (reader.nextType() == TokenReader.TokenType.INTEGER) {
			filter.maxDistance = reader.readDouble();
			reader.require(TokenReader.TokenType.EOS);
		} else {
			// Otherwise the form is field(name=value, ...), with at least one pair and pairs
			// separated by commas.
			filter.setField(reader.readString());
			reader.require(TokenReader.TokenType.LPAREN);

			do {
				// Lowercased so that parameter names match regardless of case.
				String param = reader.readString().toLowerCase();
				reader.require(TokenReader.TokenType.EQ);

				if ("max".equals(param) || "maxdistance".equals(param)
						|| "maxradius".equals(param)) {
					filter.maxDistance = reader.readDouble();
				} else if ("min".equals(param) || "mindistance".equals(param)
						|| "minradius".equals(param)) {
					filter.minDistance = reader.readDouble();
				} else if ("latitude".equals(param)) {
					filter.latitude = reader.readDouble();
				} else if ("longitude".equals(param)) {
					filter.longitude = reader.readDouble();
				} else if ("units".equals(param) || "geounits".equals(param)) {
					filter.geoUnits = GeoUnits.fromExternal(reader
							.readString());
				} else if ("distanceunits".equals(param)) {
					filter.distanceUnits = DistanceUnits.fromExternal(reader
							.readString());
				} else if ("boost".equals(param)) {
					filter.boost = reader.readInteger();
				}
			} while (reader.expect(TokenReader.TokenType.COMMA));

			reader.require(TokenReader.TokenType.RPAREN);
		}

		return filter;
	}
    
    /**
     * Takes the GeoDistanceFilter and converts it to a "geo.distanceFilter" 
     * and lat/lon CGI parameters on the given {@link CgiRequest}.
     * 
     * @param gdf The {@link GeoDistanceFilter} to read in values from (ie: field, boost) and translate 
     * into a CGI call.
     * @param cgi The {@link CgiRequest} to set values in.
     */
    public static void toCgi(final GeoDistanceFilter gdf, final CgiRequest cgi) {
    	
    	// Null arguments are silently ignored.
    	if (gdf == null || cgi == null) return; 
    	
    	/** Pull out query parameters */
    	if (gdf.getGeoUnits() != GeoUnits.DEGREES) 
    		cgi.setCgiParameter("geo.units", gdf.getGeoUnits().toString());
    	if (gdf.getDistanceUnits() != DistanceUnits.KILOMETERS) 
    		cgi.setCgiParameter("geo.distanceUnits", gdf.getDistanceUnits().toString());
    	if (gdf.getBoost() != 100) 
    		cgi.setCgiParameter("geo.boost", gdf.getBoost()+"");
    	/** Stash Geo Parameters */
    	cgi.setCgiParameter("geo.latitude", gdf.getLatitude()+"");
    	cgi.setCgiParameter("geo.longitude", gdf.getLongitude()+"");
		// Uses the min=/max= names that valueOf accepts, e.g. field position, min 0, max 5 gives
		// "position(min=0.0,max=5.0)".
		cgi.setCgiParameter("geo.distanceFilter", gdf.getField()+"(min="+gdf.getMinDistance()+",max="+gdf.getMaxDistance()+")");
    }
}
