/*
 * Adds filters to a QueryRequest in several forms: typed queries, query text with a language,
 * volatile text, field expressions, shapes and repeated "filter" properties. It then checks the
 * query-language text each one renders, in the order they were added, and that malformed filter
 * text is refused with an error code.
 */
package com.bradato.model.request.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradato.messages.QueryRequest;
import com.bradato.model.BradatoException;
import com.bradato.model.Point;
import com.bradato.model.error.CgiApiError;
import com.bradato.model.query.PhraseQuery;
import com.bradato.model.request.geometry.Circle;
import com.bradato.model.request.geometry.ShapeFilter;
import com.bradato.util.FieldExpressionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Tests the filters a query request carries and the query-language text they render. */
public class FiltersTest {

    /** Filters added to a request, typed or as text, render their query-language form. */
    @Test
    public void requestFiltersRenderTheirText() throws Exception {
        final QueryRequest request = new QueryRequest("hello");
        request.addFilter(new PhraseQuery("color", "red"));
        request.addFilter("x AND y", "advanced");
        // Empty filter text adds no filter: eight filters are given but only seven texts come
        // back.
        request.addFilter("", "advanced");
        request.addFilter(VolatileFilter.valueOf("size:big"));
        request.addFilter(new FieldExpressionFilter(FieldExpressionFactory.parseFieldExpression("LOWERCASE(title)")));
        request.addFilter(new ShapeFilter("where", new Circle(new Point(1, 2), 3)));
        request.setProperty("filter", "AND(color:\"red\", NOT(size:\"s\"))");
        // A second "filter" property adds to the first instead of replacing it; the typed filters
        // and the AND get filter=true, while VOLATILE filters do not.
        request.setProperty("filter", "VOLATILE(\"stock\", 5)");

        final List<String> texts = new ArrayList<String>();
        for (Filter filter : request.getFilters()) {
            texts.add(filter.toQueryString());
        }
        assertEquals("[color:PHRASE(\"red\", filter=true), QUERY(\"x AND y\", qlang=\"advanced\", filter=true), "
                + "VOLATILE(\"size\", \"big\"), WHERE(\"LOWERCASE(title)\"), SHAPE(\"where\", CIRCLE((1.0,2.0), 3.0)), "
                + "AND(color:\"red\", NOT(size:\"s\"), filter=true), VOLATILE(\"stock\", 5)]", texts.toString());

        try {
            // The unclosed parenthesis makes the parse fail with a BradatoException carrying the
            // invalid-parameter code instead of a parse error.
            new QueryRequest("x").setProperties(Collections.singletonMap("filter", new String[] {"AND(color:\"red\""}));
            fail();
        } catch (final BradatoException e) {
            assertEquals(CgiApiError.CGI_API_INVALID_PARAMETER, e.getErrorCode());
        }
    }
}
