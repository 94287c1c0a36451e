/*
 * Tests for building a QueryRequest in code, covering its defaults, filters, facets, sorting,
 * parsed field expressions and lemma mode, and showing that clone gives an equal but independent
 * copy. They also check the range rules for rows and offset, and that a rejected value leaves the
 * previous one in place.
 */
package com.bradato.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.bradato.model.request.Sort;
import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.fields.StoredField;

/** Composing a query request in code. */
public class QueryRequestModelTest {

    @Test
    public void composesRequestWithDefaultsAndValueEqualClone() {
        QueryRequest r = new QueryRequest("laptop", "advanced");
        // The defaults are 10 rows, offset 0 and timeout -1; the second constructor argument is
        // the query language.
        assertEquals(10, r.getRows());
        assertEquals(0, r.getOffset());
        assertEquals(-1, r.getTimeout());
        assertEquals("advanced", r.getQueryLanguage());

        // The filter becomes a QUERY expression with qlang "simple" and filter=true, even though
        // the request's language is "advanced".
        r.addFilter("brand:acme");
        r.addFacetField("brand", "color");
        // removeFacet returns true when it removes a facet, which leaves only [brand].
        assertTrue(r.removeFacet("color"));
        r.addSort("price", Sort.SortOrder.DESCENDING);
        // Each string is parsed into a FieldExpression: the function expression keeps its text,
        // and "bad field!!" becomes a StoredField.
        r.setFields("title", "ADD(price, 2) AS p2", "bad field!!");
        // fromExternal maps "on" to ON.
        r.setLemmaMode(QueryRequest.LemmaMode.fromExternal("on"));

        assertEquals("QUERY(\"brand:acme\", qlang=\"simple\", filter=true)", r.getFilters().get(0).toQueryString());
        assertEquals("[brand]", r.getFacets().toString());
        assertEquals("price:DESCENDING", r.getSortSpecification().toString());
        FieldExpression[] fields = r.getFields();
        assertEquals("ADD(price, 2) AS p2", fields[1].toString());
        assertTrue(fields[2] instanceof StoredField);
        assertEquals(QueryRequest.LemmaMode.ON, r.getLemmaMode());

        // The clone's sort list is its own: adding a sort to the copy leaves the original at
        // "price:DESCENDING".
        QueryRequest copy = r.clone();
        assertEquals(r, copy);
        copy.addSort("title", Sort.SortOrder.ASCENDING);
        assertFalse(r.equals(copy));
        assertEquals("price:DESCENDING", r.getSortSpecification().toString());

        // The streaming request wraps the same request object.
        assertSame(r, new StreamingQueryRequest(r).getQueryRequest());
    }

    @Test
    public void rejectsNegativeRowsAndOffsetsOutOfRangeKeepingOldValues() {
        QueryRequest r = new QueryRequest("x");
        // Zero rows is accepted; -1 throws and leaves the previous value of 0 in place.
        r.setRows(0);
        try {
            r.setRows(-1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(0, r.getRows());
        }
        // Integer.MAX_VALUE - 1 is the largest offset accepted; MAX_VALUE throws and leaves the
        // previous value in place.
        r.setOffset(Integer.MAX_VALUE - 1);
        try {
            r.setOffset(Integer.MAX_VALUE);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(Integer.MAX_VALUE - 1, r.getOffset());
        }
    }
}
