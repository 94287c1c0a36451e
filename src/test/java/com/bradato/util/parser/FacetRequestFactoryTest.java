/*
 * Builds one facet request of each kind, both bare and with optional settings. Each is printed
 * with toString and parsed back through FacetRequestFactory. The parsed request must have the same
 * class, compare equal, and reprint to identical text. A last check makes sure an unknown
 * parameter name in facet text is rejected with a message that names it.
 */
package com.bradato.util.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradato.model.request.DateRange;
import com.bradato.model.request.FacetRequest;
import com.bradato.model.request.FilterBasedFacetRequest;
import com.bradato.model.request.RangeFacetRequest;
import com.bradato.model.request.Sort;
import com.bradato.model.request.facet.DateFacetRequest;
import com.bradato.model.request.facet.DecimalRange;
import com.bradato.model.request.facet.FunctionFacetRequest;
import com.bradato.model.request.facet.SchemaFacetRequest;
import com.bradato.model.request.facet.ScopeFacetRequest;
import com.bradato.model.request.facet.ShallowMode;
import com.bradato.model.request.fields.AggregateExpression;
import com.bradato.model.request.fields.BinaryMathExpression;
import com.bradato.model.request.fields.StoredField;
import com.bradato.model.request.filter.QueryFilter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Every printed facet request form read back by FacetRequestFactory. */
public class FacetRequestFactoryTest {

    @Test
    public void printedFacetsParseBackEqual() {
        // Sets each tunable option of a plain facet, so every one has to appear in the printed
        // form and survive parsing.
        FacetRequest plain = new FacetRequest("size");
        plain.setSortOrder(FacetRequest.SortBy.VALUE, Sort.SortOrder.DESCENDING, Sort.SortOrder.ASCENDING);
        plain.setMinBucketCount(2);
        plain.setDistributedMinBucketCount(3);
        plain.setMaxBuckets(5);
        plain.setDistributedMaxBuckets(6);
        plain.setCalculateStatistics(true);
        plain.setFacetTokens(true);
        // The label "my sum" contains a space, which checks how the printed text carries a label
        // that is not a single bare word.
        FunctionFacetRequest function = new FunctionFacetRequest(new BinaryMathExpression(BinaryMathExpression.Method.ADD,
            new StoredField("a"), new StoredField("b"), "my sum"), ShallowMode.SAMPLE);
        function.setMaxMemoryUsage(1000);
        function.setFacetDepth(3);
        ScopeFacetRequest scope = new ScopeFacetRequest(ScopeFacetRequest.IndexMode.FACET, "body", "person");
        scope.setCaseMode(ScopeFacetRequest.CaseMode.LOWER);
        FilterBasedFacetRequest filters = new FilterBasedFacetRequest("price_bands");
        filters.add("cheap", new QueryFilter("price:[* TO 10]"));
        // "dear one" has a space, like "mid range" below, so band names must be kept whole through
        // printing and parsing.
        filters.add("dear one", new QueryFilter("price:[10 TO *]"));
        DateFacetRequest dates = new DateFacetRequest("modified", Arrays.asList(
            new DateFacetRequest.DateFacetInterval(DateFacetRequest.DateFacetResolution.MONTH, 1),
            new DateFacetRequest.DateFacetInterval(DateFacetRequest.DateFacetResolution.DAY, 7)));
        RangeFacetRequest numbers = new RangeFacetRequest("price");
        // A null lower bound gives a range open at the bottom; the next range has both bounds, one
        // with a fractional part.
        numbers.add(new DecimalRange("cheap", null, new BigDecimal("10")));
        numbers.add(new DecimalRange("mid range", new BigDecimal("10"), new BigDecimal("99.5")));
        RangeFacetRequest times = new RangeFacetRequest("modified");
        times.add(new DateRange("old", null, new Date(1420070400000L)));
        // Open on both sides: takes the date type of its sibling.
        times.add(new DateRange("any", (Date)null, (Date)null));

        // Bare instances sit beside configured ones of the same class, so both default and
        // non-default printing are covered.
        List<FacetRequest> list = Arrays.asList(new FacetRequest("color"), plain,
            new FunctionFacetRequest(new AggregateExpression(AggregateExpression.Method.SUM, new StoredField("price"))),
            function, new ScopeFacetRequest("body", "person"), scope, filters, new DateFacetRequest("modified"), dates,
            numbers, times, new SchemaFacetRequest());
        for (FacetRequest facet : list) {
            FacetRequest back = FacetRequestFactory.valueOf(facet.toString()).getFacetRequest();
            // Each assertion carries the printed text as its message, so a failure shows which
            // form did not read back.
            assertEquals(facet.toString(), facet.getClass(), back.getClass());
            assertEquals(facet.toString(), facet, back);
            // Reprinting the parsed request must give exactly the original text, a stricter check
            // than equals alone.
            assertEquals(facet.toString(), back.toString());
        }
        try {
            // The unknown key inside the parentheses must raise IllegalArgumentException whose
            // message quotes the key.
            FacetRequest.valueOf("color(bogus=1)");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown facet parameter 'bogus'", e.getMessage());
        }
    }
}
