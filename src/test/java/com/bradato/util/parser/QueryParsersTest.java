/*
 * Exercises QueryParsers on query-language text. Queries, phrases and filters are built in code,
 * printed with toString or toQueryString, and parsed back with parse or parseFilter, and each
 * result must equal the original. Other tests parse hand-written text, check the types that
 * parameter values receive, and check the exception type and message for malformed input. The two
 * static helpers only shorten the building of phrase queries with terms.
 */
package com.bradato.util.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bradato.model.DistanceUnits;
import com.bradato.model.GeoUnits;
import com.bradato.model.Point;
import com.bradato.model.query.AccessControlQuery;
import com.bradato.model.query.BooleanAndQuery;
import com.bradato.model.query.BooleanOrQuery;
import com.bradato.model.query.FilterQuery;
import com.bradato.model.query.GraphQuery;
import com.bradato.model.query.JoinClause;
import com.bradato.model.query.JoinExpression;
import com.bradato.model.query.JoinMode;
import com.bradato.model.query.JoinQuery;
import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.query.QueryPlugin;
import com.bradato.model.query.QueryString;
import com.bradato.model.query.SavedFilter;
import com.bradato.model.query.SubQuery;
import com.bradato.model.query.phrase.AnchorFilter;
import com.bradato.model.query.phrase.AnchorFilter.AnchorMode;
import com.bradato.model.query.phrase.EntityTerm;
import com.bradato.model.query.phrase.FuzzyTerm;
import com.bradato.model.query.phrase.Phrase;
import com.bradato.model.query.phrase.PhraseNear;
import com.bradato.model.query.phrase.PhraseNot;
import com.bradato.model.query.phrase.PhraseOr;
import com.bradato.model.query.phrase.SearchTerm;
import com.bradato.model.query.phrase.TermRange;
import com.bradato.model.query.phrase.WildcardTerm;
import com.bradato.model.request.filter.FieldExpressionFilter;
import com.bradato.model.request.filter.Filter;
import com.bradato.model.request.filter.GeoDistanceFilter;
import com.bradato.model.request.filter.GeoPolygonFilter;
import com.bradato.model.request.filter.QueryFilter;
import com.bradato.model.request.filter.VolatileFilter;
import com.bradato.model.request.geometry.Circle;
import com.bradato.model.request.geometry.Ellipse;
import com.bradato.model.request.geometry.Rectangle;
import com.bradato.model.request.geometry.ShapeFilter;
import com.bradato.model.token.TokenAnnotation;
import com.bradato.util.FieldExpressionFactory;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Tests QueryParsers: query-language text read back into queries, phrases and filters. */
public class QueryParsersTest {

    /**
     * JUnit 4 creates a new test instance for each test method, so each test gets its own parser.
     */
    private final QueryParsers qp = new QueryParsers();

    /**
     * Shorthand for a PhraseQuery on a field; callers pass null for the field or the phrase to
     * build the bare forms.
     */
    private static PhraseQuery pq(final String field, final Phrase phrase) {
        return new PhraseQuery(field, phrase);
    }

    /**
     * Adds each term to a PhraseNear, PhraseOr or PhraseNot chosen by runtime type, and returns
     * the same phrase with its static type kept. Any other Phrase type reaches the PhraseNot cast
     * and throws ClassCastException.
     */
    private static <T extends Phrase> T withTerms(final T phrase, final Phrase... terms) {
        for (Phrase term : terms) {
            if (phrase instanceof PhraseNear) {
                ((PhraseNear) phrase).addTerm(term);
            } else if (phrase instanceof PhraseOr) {
                ((PhraseOr) phrase).addTerm(term);
            } else {
                ((PhraseNot) phrase).addTerm(term);
            }
        }
        return phrase;
    }

    /** A query string becomes a query tree; malformed text fails with IllegalArgumentException. */
    @Test
    public void parsesQueryStringIntoTree() {
        // This is the tree the text below should produce: an AND of a title phrase and an OR,
        // which holds an unfielded phrase and a body NEAR with distance 3.
        final BooleanAndQuery expected = new BooleanAndQuery(new PhraseQuery("title", "annual report"),
                new BooleanOrQuery(new PhraseQuery("2020"),
                        pq("body", withTerms(new PhraseNear(true, 3), new SearchTerm("a"), new SearchTerm("b")))));
        // The boost belongs to the outer AND, matching boost=200 given as its last argument.
        expected.setParameter("boost", 200);
        assertEquals(expected,
                qp.parse("AND(title:\"annual report\", OR(\"2020\", body:NEAR(\"a\", \"b\", distance=3)), boost=200)"));
        try {
            qp.parse("AND(title:\"annual report\"");
            fail();
        } catch (final IllegalArgumentException e) {
            // The input ends before the closing parenthesis, so the parser reports finding empty
            // text where it expected RPAREN.
            assertEquals("Expected RPAREN, found ''", e.getMessage());
        }
    }

    /** Every printed query and phrase form reads back as an equal query. */
    @Test
    public void printedQueriesParseBackEqual() {
        final Query a = new PhraseQuery("title", "hello");
        // The text holds double quotes, a backslash and a number-like tail, so its printed form
        // must escape them to parse back.
        final Query b = new PhraseQuery("say \"hi\" \\ 1.5");
        final JoinQuery join = new JoinQuery(a);
        // The inner clause names the key fields pk and fk and carries a limit parameter; the
        // second clause is an outer join with no keys.
        final JoinClause inner = new JoinClause(b, JoinMode.INNER, "pk", "fk");
        inner.setParameter("limit", 10);
        join.add(inner);
        join.add(new JoinClause(new PhraseQuery("z"), JoinMode.OUTER));
        // The ACL query has a null second argument and is built from a user phrase, a field name
        // and two join expressions parsed from a=b and c=d.
        final AccessControlQuery acl = new AccessControlQuery(a, null, new PhraseQuery("user", "bob"), "aclfield",
                JoinExpression.valueOf("a=b"), JoinExpression.valueOf("c=d"));
        acl.setParameter("acl.anonymous", "anon");
        final GraphQuery graph = new GraphQuery(a, "link", "id");
        graph.setParameter("depth", 3);
        final QueryPlugin plugin = new QueryPlugin("plug");
        plugin.setParameter("k", "v");
        final PhraseQuery boosted = new PhraseQuery("title", "x");
        boosted.setParameter("boost", 200);
        // A phrase query with neither field nor phrase, only a boost parameter, checks the form
        // that prints parameters alone.
        final PhraseQuery onlyParameters = pq(null, null);
        onlyParameters.setParameter("boost", 200);
        final SearchTerm annotated = new SearchTerm("x");
        // Uses the first declared TokenAnnotation constant.
        annotated.setAnnotation(TokenAnnotation.values()[0]);
        final TermRange rangeWithParameters = new TermRange("a", "z", true, true);
        // Parameters set on a term inside a phrase, not only on the query, must also survive.
        rangeWithParameters.setParameter("x", 1);

        // Besides the configured instances, the list has empty and null-argument forms: an empty
        // AND, a filter query with a null filter, an empty ACL query, and ranges open at one end.
        final List<Query> queries = Arrays.<Query>asList(a, b,
                new BooleanAndQuery(a, b), new BooleanAndQuery(),
                new FilterQuery(a, b), new FilterQuery(a, new VolatileFilter("color", "red")),
                new FilterQuery(a, (Filter) null), join, acl, new AccessControlQuery(), graph,
                new QueryString("x and y", "advanced"), new SavedFilter("file:///x y", "007"),
                new SubQuery(a), plugin, boosted, onlyParameters,
                pq("f", withTerms(new PhraseNear(false, 5), new SearchTerm("a"), new WildcardTerm("b*"))),
                pq("f", withTerms(new PhraseOr(), new SearchTerm("a"), new TermRange("1", "2", true, true))),
                pq(null, withTerms(new PhraseNot(), new SearchTerm("a"), new SearchTerm("b"))),
                pq("f", new EntityTerm("acme")), pq("f", new FuzzyTerm("colour", 2)),
                pq("f", new AnchorFilter(AnchorMode.EQUALS, new SearchTerm("a b"))),
                pq("price", new TermRange("1", "10", true, false)), pq(null, new TermRange(null, "z", false, true)),
                pq("f", annotated), pq("f", rangeWithParameters));
        for (Query query : queries) {
            // Each printed query must parse to an equal query; the text is the failure message.
            assertEquals(query.toString(), query, qp.parse(query.toString()));
        }
        // FALSE() parses to null instead of to a query object.
        assertNull(qp.parse("FALSE()"));
    }

    /** Every printed filter form reads back as an equal filter. */
    @Test
    public void printedFiltersParseBackEqual() {
        // Sets only latitude, a maximum distance, a minDistance parameter and non-default units;
        // no field or longitude is set.
        final GeoDistanceFilter distance = new GeoDistanceFilter();
        distance.setLatitude(0.5);
        distance.setMaxDistance(10);
        distance.setParameter("minDistance", 1);
        distance.setGeoUnits(GeoUnits.RADIANS);
        distance.setDistanceUnits(DistanceUnits.MILES);
        final GeoPolygonFilter polygon = new GeoPolygonFilter("loc", GeoUnits.RADIANS, 3);
        // Three points are added after construction, one of them with a negative coordinate.
        polygon.addPoint(0.1, 0.2);
        polygon.addPoint(0.3, -0.2);
        polygon.addPoint(0.1, 0.5);

        // Filters use toQueryString as their printed form. The list includes volatile filters with
        // string, integer and boolean values, plus null-content variants: a null query, a null
        // expression and a null shape.
        final List<Filter> filters = Arrays.<Filter>asList(new QueryFilter(new PhraseQuery("title", "x")),
                new QueryFilter("a b", "simple"), new QueryFilter((Query) null), new VolatileFilter("color", "red"),
                new VolatileFilter("n", 5), new VolatileFilter("b", true), distance, polygon,
                new FieldExpressionFilter(FieldExpressionFactory.parseFieldExpression("LOWERCASE(title)")),
                new FieldExpressionFilter(null), new ShapeFilter("s", new Rectangle(0, 0, 1, 2)),
                new ShapeFilter("s", new Circle(new Point(1, 2), 3)), new ShapeFilter("s", new Ellipse(1, 2, 3, 4, 0.5)),
                new ShapeFilter("s", null));
        for (Filter filter : filters) {
            assertEquals(filter.toQueryString(), filter, qp.parseFilter(filter.toQueryString()));
        }
    }

    /** Hand-written text: names in any case, bare words, typed parameter values, a uuid kept as text. */
    @Test
    public void readsHandWrittenTextAndTypedValues() {
        // A lower-case operator name and unquoted words are accepted, and a bare word with no
        // field gives an unfielded phrase.
        assertEquals(new BooleanOrQuery(new PhraseQuery("title", "hello"), new PhraseQuery("world")),
                qp.parse("or(title:hello, world)"));
        // Each parameter value takes its type from its text. true becomes Boolean, quoted "true"
        // stays a String and 5 is an Integer. 12345678901 is above 2147483647, so it becomes a
        // Long; 1.5 is a Double and a bare word is a String.
        final Query plugin = qp.parse("PLUGIN(\"p\", b=true, s=\"true\", i=5, l=12345678901, d=1.5, w=word)");
        assertEquals(Boolean.TRUE, plugin.getParameter("b"));
        assertEquals("true", plugin.getParameter("s"));
        // The literal 5 is boxed to Integer, and Integer.equals is false for a Long, so this also
        // checks the value's type.
        assertEquals(5, plugin.getParameter("i"));
        assertEquals(12345678901L, plugin.getParameter("l"));
        assertEquals(1.5, plugin.getParameter("d"));
        assertEquals("word", plugin.getParameter("w"));
        // uuid=007 is unquoted, yet it is kept as the text 007 with its leading zeros.
        assertEquals(new SavedFilter("u", "007"), qp.parse("SAVEDFILTER(u, uuid=007)"));
    }

    /** Bad text: IllegalArgumentException from the string entry points, ParseException from the stream one. */
    @Test
    public void rejectsMalformedText() throws Exception {
        // The inputs are empty text, an extra closing parenthesis, and unknown names at top level
        // and after a field. They also include a bracketed pair of words with nothing between
        // them, an unknown join part, and an ACL with one argument.
        for (String text : new String[] {"", "AND(\"a\"))", "FOO(\"a\")", "f:BAR(\"a\")", "f:[\"a\" \"b\"]",
                "JOIN(\"a\", SIDE(\"b\"))", "ACL(\"a\")"}) {
            try {
                qp.parse(text);
                fail(text);
            } catch (final IllegalArgumentException e) {
                // expected
            }
        }
        try {
            // The third argument must be a number, and the message names the token that was found
            // instead.
            qp.parseFilter("DISTANCE(\"loc\", 1, x, 3)");
            fail();
        } catch (final IllegalArgumentException e) {
            assertEquals("Expected number, found 'x'", e.getMessage());
        }
        try {
            // parseQuery on a TokenReader throws the checked ParseException, unlike parse on a
            // string; with the comma missing, the second term sits where RPAREN was expected.
            qp.parseQuery(TokenReader.valueOf("NEAR(\"a\" \"b\")"));
            fail();
        } catch (final ParseException e) {
            assertEquals("Expected RPAREN, found 'b'", e.getMessage());
        }
    }
}
