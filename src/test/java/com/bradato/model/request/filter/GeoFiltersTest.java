/*
 * Checks geo-distance and geo-polygon filters in three forms: parsed from text with valueOf,
 * rendered as query-language text, and written to CGI parameters with toCgi and read back through
 * a TokenReader over the same CgiRequest. It also checks the distance filter's radius and bounding
 * box against worked spherical numbers, and that malformed text throws IllegalArgumentException.
 */
package com.bradato.model.request.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.LinkedHashMap;

import org.junit.Test;

import com.bradato.messages.CgiRequest;
import com.bradato.model.Point;
import com.bradato.model.request.geometry.Rectangle;
import com.bradato.util.parser.TokenReader;

/** Geo-distance and geo-polygon filters. */
public class GeoFiltersTest {

    /**
     * Gives each test a CgiRequest with an empty, insertion-ordered parameter map for toCgi to
     * write into.
     */
    private static CgiRequest cgi() {
        CgiRequest cgi = new CgiRequest("c");
        cgi.setCgiParameters(new LinkedHashMap<String, String[]>());
        return cgi;
    }

    @Test
    public void distanceFilterParsesWritesAndBoundsItsCircle() {
        GeoDistanceFilter f = GeoDistanceFilter.valueOf(
                "loc(latitude=45, longitude=-75, max=100, min=10, distanceUnits=miles, boost=50)");
        // Latitude, longitude and max are printed positionally, the units name is upper-cased, and
        // boost is printed as a whole number.
        assertEquals("DISTANCE(\"loc\", 45.0, -75.0, 100.0, minDistance=10.0, boost=50, distanceUnits=MILES)",
                f.toQueryString());

        CgiRequest cgi = cgi();
        GeoDistanceFilter.toCgi(f, cgi);
        // Only the name and the min and max distances go into geo.distanceFilter.
        assertEquals("loc(min=10.0,max=100.0)", cgi.getCgiParameter("geo.distanceFilter", (String) null));
        // The parse gives back an equal filter, so the other fields must come from the other
        // parameters toCgi wrote into the same request.
        assertEquals(f, GeoDistanceFilter.valueOf(
                TokenReader.valueOf(cgi.getCgiParameter("geo.distanceFilter", (String) null), cgi)));
        // A bare distance takes the name "position" and the remaining fields from the request's
        // CGI parameters.
        GeoDistanceFilter bare = GeoDistanceFilter.valueOf(TokenReader.valueOf("5", cgi));
        assertEquals("position(latitude=45.0, longitude=-75.0, maxDistance=5.0, distanceUnits=MILES, boost=50)",
                bare.toString());

        // One degree of great-circle arc around (0,0) gives a box of +-1 degree, in radians.
        GeoDistanceFilter g = new GeoDistanceFilter("position", 0, 0, Math.toRadians(1) * 6371);
        Rectangle box = g.getBoundingBox();
        double r = Math.toRadians(1);
        // The radius is kept in radians, not in distance units.
        assertEquals(r, g.getRadius(), 1e-12);
        assertEquals(-r, box.getMinimumX(), 1e-12);
        assertEquals(-r, box.getMinimumY(), 1e-12);
        assertEquals(r, box.getMaximumX(), 1e-12);
        assertEquals(r, box.getMaximumY(), 1e-12);
        // At latitude 60 the same arc spans about twice as many degrees of longitude.
        box = new GeoDistanceFilter("position", 60, 10, Math.toRadians(1) * 6371).getBoundingBox();
        assertEquals(59, Math.toDegrees(box.getMinimumY()), 1e-9);
        assertEquals(61, Math.toDegrees(box.getMaximumY()), 1e-9);
        // Longitude widens by 1/cos(60 degrees) = 2, so 10 degrees plus or minus 2 gives 8 to 12.
        assertEquals(8, Math.toDegrees(box.getMinimumX()), 0.01);
        assertEquals(12, Math.toDegrees(box.getMaximumX()), 0.01);
    }

    @Test
    public void polygonFilterParsesContainsConvertsAndWritesCgi() {
        // The text is name, then units, then vertices as (x,y) pairs.
        GeoPolygonFilter p = GeoPolygonFilter.valueOf("area degrees (0,0) (10,0) (10,10) (0,10)");
        assertTrue(p.contains(5, 5));
        assertTrue(p.contains(new Point(2, 8)));
        assertFalse(p.contains(15, 5));

        GeoPolygonFilter radians = p.toRadians();
        // 10 degrees converts to 0.17453292519943295 radians.
        assertTrue(radians.toQueryString().startsWith("POLYGON(\"area\", (0.0,0.0), (0.17453292519943295,0.0)"));
        assertTrue(radians.toQueryString().endsWith(", units=RADIANS)"));
        // Converting back to degrees gives a polygon equal to the original.
        assertEquals(p, radians.toDegrees());

        CgiRequest cgi = cgi();
        GeoPolygonFilter.toCgi(radians, cgi);
        // geo.polygonfilter is the parameter toCgi fills; reading it back gives a filter equal to
        // the one written.
        GeoPolygonFilter back = GeoPolygonFilter.valueOf(
                TokenReader.valueOf(cgi.getCgiParameter("geo.polygonfilter", (String) null), cgi));
        assertEquals(radians, back);
        // Without a name or units the polygon is named "position" and measured in DEGREES.
        assertEquals("position DEGREES (1.0,1.0) (2.0,2.0)", GeoPolygonFilter.valueOf("(1,1) (2,2)").toString());
    }

    @Test
    public void malformedGeoTextIsRejected() {
        // Two bare numbers and a missing "=" are both rejected.
        String[] distances = {"5 6", "loc(latitude 5)"};
        for (String text : distances) {
            try {
                GeoDistanceFilter.valueOf(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
                // expected
            }
        }
        // A point with no comma and an unknown unit name are both rejected.
        String[] polygons = {"f degrees (1 2)", "f furlongs (1,2)"};
        for (String text : polygons) {
            try {
                GeoPolygonFilter.valueOf(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
                // expected
            }
        }
    }
}
