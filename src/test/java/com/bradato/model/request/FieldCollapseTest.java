/*
 * Checks that a field collapse prints as name(option=value,...) and parses back from that text
 * with FieldCollapse.valueOf, both when built with setters and when read from a request's
 * "collapse" property. It also checks how invalid rows and an unknown mode are handled.
 */
package com.bradato.model.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bradato.messages.CgiRequest;
import com.bradato.messages.QueryRequest;

import org.junit.Test;

/** Collapsing results by a field, and the collapse text that round-trips. */
public class FieldCollapseTest {

    @Test
    public void collapseRoundTripsThroughText() {
        FieldCollapse collapse = new FieldCollapse("author");
        collapse.setRows(3);
        collapse.setFacet(false);
        assertEquals("author(rows=3,facet=false)", collapse.toString());
        collapse.setMode(FieldCollapse.Mode.TWO_DIMENSIONAL);
        collapse.setSort("date", Sort.SortOrder.DESCENDING);
        String text = collapse.toString();
        assertEquals("author(mode=TWO_DIMENSIONAL,rows=3,facet=false,sort=date:DESCENDING)", text);
        // Parsing the printed text gives an equal object, so toString and valueOf must keep to the
        // same syntax.
        assertEquals(collapse, FieldCollapse.valueOf(text));

        FieldCollapse plain = FieldCollapse.valueOf("site");
        assertEquals("site", plain.toString());
        assertNull(plain.getSort());

        QueryRequest request = new QueryRequest();
        // Lenient input is normalized: "desc" becomes DESCENDING, a sort with no order becomes
        // ASCENDING, "2d" becomes TWO_DIMENSIONAL, and mode is printed before the sorts whatever
        // the input order.
        request.setProperty("collapse", "author(sort=date:desc,sort=size,mode=2d)");
        assertEquals("author(mode=TWO_DIMENSIONAL,sort=date:DESCENDING,sort=size:ASCENDING)",
            request.getFieldCollapse().toString());
        // The CGI form of the request carries the collapse as the same normalized text.
        assertEquals(request.getFieldCollapse().toString(), CgiRequest.create(request).getCgiParameter("collapse"));
    }

    @Test
    public void rejectsRowsBelowOneAndReadsUnknownModeAsDefault() {
        try {
            FieldCollapse.valueOf("x(rows=0)");
            fail();
        } catch (IllegalArgumentException expected) {
            // expected
        }
        // An unrecognized mode gives DEFAULT instead of an exception, unlike rows=0 above.
        assertEquals(FieldCollapse.Mode.DEFAULT, FieldCollapse.valueOf("x(mode=flat)").getMode());
    }
}
