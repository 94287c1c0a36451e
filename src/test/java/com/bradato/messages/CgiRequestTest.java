/*
 * Builds QueryRequest objects from CGI parameter maps and checks how each parameter is parsed:
 * filters, geo settings, facets, sort, fields, locale, relevancy model, security and custom
 * properties. It also checks the error codes given for a missing query and for bad values. A
 * request is written with toCgiString and read back to an equal request. Last, a raw URL-encoded
 * query string is parsed, with a repeated name, a name without a value and a name in another case.
 */
package com.bradato.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.model.BradatoException;
import com.bradato.model.DistanceUnits;
import com.bradato.model.WorkflowQueue;
import com.bradato.model.error.CgiApiError;
import com.bradato.model.request.FacetRequest;
import com.bradato.model.request.filter.GeoDistanceFilter;
import com.bradato.model.request.filter.GeoPolygonFilter;
import com.bradato.util.parser.FieldExpressionParsers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/** Query requests built from CGI parameters, written back as CGI parameters, and raw query strings. */
public class CgiRequestTest {

    /**
     * The arguments alternate name and value, so an odd count runs past the array. Each value is
     * split on newlines into several values, so "search\naudit" gives two. LinkedHashMap keeps the
     * parameters in the order given.
     */
    private static CgiRequest cgi(String... pairs) {
        Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
        for (int i = 0; i < pairs.length; i += 2) {
            parameters.put(pairs[i], pairs[i + 1].split("\n"));
        }
        CgiRequest cgi = new CgiRequest(null);
        cgi.setCgiParameters(parameters);
        return cgi;
    }

    @Test
    public void buildsQueryRequestFromCgiParameters() throws Exception {
        QueryRequest request = QueryRequest.create(cgi("q", "title:hello", "q.type", "advanced", "hits", "25",
            "filter", "price:[1 TO 10]\ncolor:red", "facet", "color(maxbuckets=5),size", "sort", "price:desc, title",
            "fields", "title, ADD(price, 2) AS p2", "score.function", "LN(pop)", "collapse", "site",
            "geo.latitude", "1.5", "geo.longitude", "2.5", "geo.distancefilter", "10", "geo.distanceunits", "miles",
            "geo.polygonfilter", "position (0,0) (0,1) (1,1)", "locale", "de_CH",
            "relevancymodel", "name(news),field(title,200)", "l.lemma.mode", "on", "Custom.Key", "v1",
            "security.realmId", "corp", "security.principalName", "alice"));
        assertEquals("title:hello", request.getQueryString());
        assertEquals("advanced", request.getQueryLanguage());
        assertEquals(25, request.getRows());
        // The two filter lines come first, then the filter built from the geo.* parameters at
        // index 2, then the polygon filter at index 3.
        assertEquals(4, request.getFilters().size());
        GeoDistanceFilter distance = (GeoDistanceFilter)request.getFilters().get(2);
        assertEquals(1.5, distance.getLatitude(), 0);
        assertEquals(10, distance.getMaxDistance(), 0);
        assertEquals(DistanceUnits.MILES, distance.getDistanceUnits());
        assertTrue(request.getFilters().get(3) instanceof GeoPolygonFilter);
        assertEquals(Arrays.asList(FacetRequest.valueOf("color(maxbuckets=5)"), new FacetRequest("size")), request.getFacets());
        // A sort field with no direction is expected to read as ascending.
        assertEquals("price:DESCENDING,title:ASCENDING", request.getSortSpecification().toString());
        assertEquals(FieldExpressionParsers.parse("ADD(price, 2) AS p2"), request.getFields()[1]);
        assertEquals(FieldExpressionParsers.parse("LN(pop)"), request.getScoreFunctions().get(0));
        assertEquals("site", request.getFieldCollapse().getField());
        assertEquals(new Locale("de", "CH"), request.getLocale());
        assertEquals("news", request.getRelevancyModel().getName());
        assertEquals(QueryRequest.LemmaMode.ON, request.getLemmaMode());
        assertEquals("alice", request.getPrincipal().getPrincipalName());
        // The custom name is stored in lower case, so "Custom.Key" is read back as "custom.key".
        // Parameters the request uses itself, such as geo.latitude and q.type, are not kept as
        // properties.
        assertEquals("v1", request.getProperty("custom.key"));
        assertNull(request.getProperty("geo.latitude"));
        assertNull(request.getProperty("q.type"));
    }

    @Test
    public void reportsMissingQueryAndBadValues() {
        try {
            // A request without q must fail with MISSING_REQUIRED_PARAMETER, even though its other
            // parameters are valid.
            QueryRequest.create(cgi("hits", "5"));
            fail();
        } catch (BradatoException e) {
            assertEquals(CgiApiError.MISSING_REQUIRED_PARAMETER, e.getErrorCode());
        }
        // Each case adds a valid q, so only the bad parameter can cause the failure. fail(bad[0])
        // names the parameter that was wrongly accepted.
        for (String[] bad : new String[][] {{"fields", "ADD(price"}, {"facet", "color(bogus=1)"}, {"hits", "-1"}, {"locale", "english!"}}) {
            try {
                QueryRequest.create(cgi("q", "a", bad[0], bad[1]));
                fail(bad[0]);
            } catch (BradatoException e) {
                assertEquals(CgiApiError.CGI_API_INVALID_PARAMETER, e.getErrorCode());
            }
        }
    }

    @Test
    public void requestRoundTripsThroughCgiQueryString() throws Exception {
        QueryRequest request = QueryRequest.create(cgi("clientid", "c7", "q", "title:\"a & b\"", "q.type", "advanced",
            "offset", "5", "filter", "color:red", "facet", "color(maxbuckets=5)\nprice(range=(cheap, *, 10))",
            "sort", "LOWER(title) AS t:desc", "fields", "title, 'my field'", "score.function", "LN(pop)",
            "geo.distancefilter", "position(latitude=1.5, longitude=2.5, max=10)", "locale", "de_CH",
            "relevancymodel", "news", "security.realmId", "corp", "security.principalId", "u1", "workflows", "search\naudit"));
        CgiRequest cgi = CgiRequest.create(request);
        assertEquals("c7", cgi.getCgiClientId());
        String queryString = request.toCgiString();
        // ':' is encoded as %3A, '"' as %22, a space as '+' and '&' as %26. The client id is
        // carried on the CgiRequest, not in the query string.
        assertTrue(queryString, queryString.contains("q=title%3A%22a+%26+b%22&q.type=advanced&"));
        assertFalse(queryString.contains("clientid"));
        // The newline-split workflows values become the queue, in order.
        assertEquals(new WorkflowQueue("search", "audit"), QueryRequest.create(cgi).getWorkflowQueue());

        CgiRequest again = new CgiRequest(null);
        again.setCgiParameters(queryString, "UTF-8");
        // The client id is set again because toCgiString leaves it out, and the test expects the
        // rebuilt request to equal the first one.
        again.setCgiClientId("c7");
        assertEquals(request, QueryRequest.create(again));
    }

    @Test
    public void readsRawQueryString() throws Exception {
        CgiRequest cgi = new CgiRequest(null);
        cgi.setCgiParameters("q=caf%C3%A9+au+lait&q=x&hits=20&rate=1.5&flag&clientid=abc&workflows=w1", "UTF-8");
        // A repeated name reads back its first value. %C3%A9 decodes as UTF-8 to é, and '+'
        // decodes to a space.
        assertEquals("café au lait", cgi.getCgiParameter("q"));
        assertEquals(20, cgi.getCgiParameter("hits", 10));
        // The name lookup ignores case, so "Rate" finds rate=1.5, and a missing name gives its
        // default.
        assertEquals(1.5, cgi.getCgiParameter("Rate", 0.0), 0);
        assertEquals(7L, cgi.getCgiParameter("missing", 7L));
        assertEquals("abc", cgi.getCgiClientId());
        assertEquals(1, cgi.getCgiWorkflowQueue().size());
        // The stored query string is the raw input with only clientid removed. The valueless flag
        // and the order of the other parameters are kept.
        assertEquals("q=caf%C3%A9+au+lait&q=x&hits=20&rate=1.5&flag&workflows=w1", cgi.getQueryString());
    }
}
