/*
 * Checks drill-down on facet buckets: each bucket type turns its selected value into a query
 * filter or a result filter. Range buckets also have a text form of field, typed bounds and count
 * that parses, prints and round-trips. Facet filters set on a QueryRequest through CGI properties
 * and plain properties are gathered into one list in order, and malformed range text is refused.
 */
package com.bradato.model.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.bradato.messages.QueryRequest;
import com.bradato.model.query.PhraseQuery;
import com.bradato.model.request.facet.DateBucket;
import com.bradato.model.request.facet.SchemaFieldBucket;
import com.bradato.model.request.filter.Filter;
import com.bradato.model.request.filter.QueryFilter;
import com.bradato.model.schema.SchemaField;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

/** Drilling down on a selected facet bucket: the filter each bucket gives and the bucket text. */
public class DrillDownTest {

    @Test
    public void bucketsGiveFiltersForTheSelectedValue() throws Exception {
        // The numeric value 42 becomes a tokenized term filter with facet=true; the bucket count
        // of 7 does not appear in the filter.
        assertEquals("price:PHRASE(TERM(\"42\", TOKENIZED), facet=true)",
            new NumericBucket("price", 42L, 7).getQueryFilter().toString());
        // A DateBucket at millisecond 0 in the UTC zone filters on the ISO instant of the epoch.
        assertEquals("when:PHRASE(TERM(\"1970-01-01T00:00:00Z\", TOKENIZED), facet=true)",
            new DateBucket("when", TimeZone.getTimeZone("UTC"), 0L, 2).getQueryFilter().toString());
        // A SchemaFieldBucket filters on the ".fields" field using the field name.
        assertEquals(".fields:\"title\"", new SchemaFieldBucket("title", 5).getQueryFilter().toString());
        Filter filter = new QueryFilter(new PhraseQuery("color", "red"));
        FilterBasedBucket byFilter = new FilterBasedBucket("color", "red", filter, 3);
        assertSame(filter, byFilter.getResultFilter());
        // A filter-based bucket hands its filter back as the result filter and offers no query
        // filter.
        assertNull(byFilter.getQueryFilter());

        // The text reads field:[type(low) TO type(high)]=count; it gives the label "5 - 10" and
        // the type LONG, and it parses back to an equal bucket.
        RangeBucket range = RangeBucket.valueOf("price:[long(5) TO long(10)]=3");
        assertEquals("price:[long(5) TO long(10)]=3", range.toString());
        assertEquals("5 - 10", range.getLabel());
        assertEquals(SchemaField.Type.LONG, range.getType());
        assertEquals(range, RangeBucket.valueOf(range.toString()));
        // lower bound inclusive, upper bound exclusive, not tokenized
        assertEquals("price:PHRASE([\"5\" TO \"10\"}, facet=true, tokenize=false)", range.getQueryFilter().toString());

        QueryRequest request = new QueryRequest();
        Map<String, String[]> cgi = new HashMap<String, String[]>();
        cgi.put("facet.filter", new String[] {"color:\"dark red\"=3"});
        // The CGI map supplies facet.filter and setProperty adds rangefacet.filter;
        // getFacetFilters returns both, in that order.
        request.setProperties(cgi);
        // The "*" leaves the lower bound open; the filter below still uses a closing brace for the
        // exclusive upper bound.
        request.setProperty("rangefacet.filter", "price:{* TO integer(9)}");
        assertEquals(2, request.getFacetFilters().size());
        assertEquals("color:PHRASE(\"dark red\", facet=true)", request.getFacetFilters().get(0).getQueryFilter().toString());
        assertEquals("price:PHRASE([* TO \"9\"}, facet=true, tokenize=false)",
            request.getFacetFilters().get(1).getQueryFilter().toString());
    }

    @Test
    public void rangeBucketTextRules() {
        RangeBucket open = RangeBucket.valueOf("p:{\"a\" TO *}");
        // With no count the count prints as 0, the braces print as square brackets, and bare
        // quoted bounds mean the STRING type.
        assertEquals("p:[\"a\" TO *]=0", open.toString());
        assertEquals(SchemaField.Type.STRING, open.getType());
        // The bad inputs use an unknown keyword, an unknown type name and a missing opening
        // bracket; each must be refused.
        for (String bad : new String[] {"p:[long(1) UNTIL long(2)]", "p:[money(1) TO long(2)]", "p:long(1) TO long(2)]"}) {
            try {
                RangeBucket.valueOf(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                // expected
            }
        }
    }
}
