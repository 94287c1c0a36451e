/*
 * Tests the query tree: building nodes in code, printing them in compact, full and pretty text,
 * and checking parameters per type. It also covers rewriting through a QueryHandler, selecting
 * nodes by parameter, optimizing away empty or redundant wrappers, and equality. Rewrite tests
 * share DROP_TAGGED and the tagged helper, which marks a phrase with tag="drop" so that the
 * handler removes it. In the rewrite results, removing clauses makes a node re-optimize: a single
 * remaining clause replaces its parent, and no remaining clause gives null.
 */
package com.bradato.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.model.request.filter.QueryFilter;
import com.bradato.model.request.relevancy.ScoreMode;
import com.bradato.util.query.QueryHandler;
import com.bradato.util.query.QueryParameterSelector;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

/** Tests the query tree: building it in code, printing it, walking and rewriting it, and comparing trees. */
public class QueryModelTest {

    /** Drops every query tagged tag="drop" and keeps the others. */
    private static final QueryHandler DROP_TAGGED = new QueryHandler() {
        @Override
        public Query handleQuery(final Query node) {
            return "drop".equals(node.getParameter("tag")) ? null : node;
        }
    };

    /**
     * Builds a phrase on field "t" marked with tag="drop", so that DROP_TAGGED removes it and the
     * selectors below find it.
     */
    private static PhraseQuery tagged(final String term) {
        final PhraseQuery query = new PhraseQuery("t", term);
        query.setParameter("tag", "drop");
        return query;
    }

    /** A tree built in code prints in the query language. */
    @Test
    public void buildsQueryTreeInCode() {
        final PhraseQuery title = new PhraseQuery("title", "annual report");
        // A boost of 200 and the France locale print as boost=200 and language="fr_FR"; with
        // parameters set, the phrase prints as field:PHRASE(...) instead of as bare quoted text.
        title.setBoost(200);
        title.setLocale(Locale.FRANCE);
        final SubQuery sub = new SubQuery(new PhraseQuery("b"));
        // "ALIAS" is stored and printed as alias and read back by getAlias, so parameter names are
        // not case-sensitive.
        sub.setParameter("ALIAS", "x");
        final GraphQuery graph = new GraphQuery(new PhraseQuery("c"), "link", "id");
        graph.setDepth(2);
        final BooleanOrQuery or = new BooleanOrQuery(sub, graph, new SavedFilter("cp://x", "u-1"));
        or.setParameter("minimum", "1");
        final Query tree = new BooleanAndQuery(title,
                new FilterQuery(new QueryString("foo bar", "ADVANCED"), new PhraseQuery("type", "pdf")), or);

        assertEquals("AND(title:PHRASE(\"annual report\", boost=200, language=\"fr_FR\"), "
                + "FILTER(QUERY(\"foo bar\", qlang=\"advanced\"),type:PHRASE(\"pdf\", filter=true)), "
                + "OR(SUBQUERY(\"b\", alias=\"x\"), GRAPH(\"c\", on=\"link=id\", depth=2), "
                + "SAVEDFILTER(\"cp://x\", uuid=u-1), minimum=1))", tree.toString());
        assertEquals(Locale.FRANCE, title.getLocale());
        assertEquals("x", sub.getAlias());
    }

    /** Parameters are checked per type: enums, unsigned numbers and booleans; null removes. */
    @Test
    public void validatesParametersPerType() {
        final PhraseQuery query = new PhraseQuery("x");
        // Enum values are stored in lower case ("TFIDF" becomes "tfidf" but still reads back as
        // ScoreMode.TFIDF). Boolean text becomes a Boolean and numeric text becomes an Integer.
        query.setParameter("score", "TFIDF");
        assertEquals("tfidf", query.getParameter("score"));
        assertEquals(ScoreMode.TFIDF, query.getScoreMode());
        query.setParameter("wildcard", "TRUE");
        assertEquals(Boolean.TRUE, query.getParameter("wildcard"));
        query.setParameter("boost.position", "7");
        assertEquals(7, query.getParameter("boost.position"));
        // Each pair breaks one rule: an unknown enum value, a negative unsigned number, a
        // non-boolean value and a non-numeric boost.
        for (Object[] bad : new Object[][] {{"score", "bogus"}, {"boost.position", -1}, {"wildcard", "maybe"},
                {"boost", "high"}}) {
            try {
                query.setParameter((String) bad[0], bad[1]);
                fail(Arrays.toString(bad));
            } catch (final IllegalArgumentException e) {
                // expected
            }
        }
        // Setting a parameter to null removes it, so the printed text keeps only wildcard and
        // boost.position.
        query.setParameter("score", null);
        assertFalse(query.containsParameter("score"));
        assertEquals("PHRASE(\"x\", wildcard=true, boost.position=7)", query.toString());
    }

    /** Compact text leaves out query/qlang (but QueryString keeps them); pretty text is indented. */
    @Test
    public void rendersCompactAndPretty() {
        final SubQuery sub = new SubQuery(new QueryString("a", "simple"));
        sub.setQueryString("a");
        final StringBuilder compact = new StringBuilder();
        // With compact set to true, the SubQuery's own query="a" is left out but the inner
        // QueryString keeps its qlang; the plain toString below includes query="a".
        sub.toString(compact, true);
        assertEquals("SUBQUERY(QUERY(\"a\", qlang=\"simple\"))", compact.toString());
        assertEquals("SUBQUERY(QUERY(\"a\", qlang=\"simple\"), query=\"a\")", sub.toString());

        final BooleanAndQuery and = new BooleanAndQuery(new PhraseQuery("f", "a"),
                new BooleanOrQuery(new PhraseQuery("b"), new PhraseQuery("c")));
        and.setParameter("minimum", 1);
        final FilterQuery filter = new FilterQuery(and, new PhraseQuery("type", "pdf"));
        filter.setBoost(150);
        final StringBuilder pretty = new StringBuilder();
        // With a starting indent of 0, each child goes on its own line indented two more spaces
        // per level. Parameters print as "name = value", and each closing parenthesis sits on its
        // own line.
        filter.prettyFormat(pretty, 0);
        assertEquals("FILTER(\n  AND(\n    f:\"a\"\n    OR(\n      \"b\"\n      \"c\"\n    )\n    minimum = 1\n  )\n"
                + "  type:PHRASE(\"pdf\", filter=true)\n  boost = 150\n)\n", pretty.toString());
    }

    /** Children are rewritten only when the handler keeps the node; lost clauses re-optimize. */
    @Test
    public void rewriteVisitsKeptNodesAndReoptimizes() {
        final BooleanAndQuery three = new BooleanAndQuery(new PhraseQuery("a"), tagged("x"), new PhraseQuery("b"));
        // Dropping the middle clause of three leaves the same AND instance holding two clauses.
        assertSame(three, three.rewrite(DROP_TAGGED));
        assertEquals("AND(\"a\", \"b\")", three.toString());
        final PhraseQuery lone = new PhraseQuery("a");
        // When only one clause survives, rewrite returns that clause itself, and when none
        // survive, as in the OR below, it returns null.
        assertSame(lone, new BooleanAndQuery(lone, tagged("x")).rewrite(DROP_TAGGED));
        assertNull(new BooleanOrQuery(tagged("x"), tagged("y")).rewrite(DROP_TAGGED));

        final int[] visits = {0};
        // This handler replaces the root, so the root is not kept, its children are never visited
        // and the count stays at 1.
        final Query replaced = new BooleanAndQuery(tagged("a"), tagged("b")).rewrite(new QueryHandler() {
            @Override
            public Query handleQuery(final Query node) {
                visits[0]++;
                return new PhraseQuery("z");
            }
        });
        assertEquals("\"z\"", replaced.toString());
        assertEquals(1, visits[0]);

        final BooleanAndQuery direct = new BooleanAndQuery(new PhraseQuery("a"), tagged("x"));
        // rewriteChildren applies the handler only to the children and does not re-optimize, so
        // the single-clause AND("a") remains.
        direct.rewriteChildren(DROP_TAGGED);
        assertEquals("AND(\"a\")", direct.toString());

        final QueryFilter recursive = new QueryFilter(new BooleanAndQuery(new PhraseQuery("a"), tagged("x")));
        // With recursion on, the filter's whole tree is rewritten and optimized down to the one
        // phrase. Without it, only the top query is checked, so both AND clauses stay.
        recursive.rewrite(DROP_TAGGED, true);
        assertEquals("PHRASE(\"a\", filter=true)", recursive.toQueryString());
        final QueryFilter shallow = new QueryFilter(new BooleanAndQuery(new PhraseQuery("a"), tagged("x")));
        shallow.rewrite(DROP_TAGGED, false);
        assertEquals(2, ((BooleanAndQuery) shallow.getQuery()).size());
    }

    /** Selectors find the first and all matching nodes; optimize drops empty or unrestricted wrappers. */
    @Test
    public void selectsNodesAndOptimizes() {
        final SubQuery sub = new SubQuery(tagged("v"));
        final BooleanOrQuery or = new BooleanOrQuery(new PhraseQuery("a"), tagged("x"), sub);
        final QueryParameterSelector selector = new QueryParameterSelector("tag", "drop");
        // getFirstNode returns the first match in clause order. getNodes also descends into the
        // SubQuery, so it yields the tagged phrase and then the subquery's inner query.
        assertSame(or.getClauses()[1], or.getFirstNode(selector));
        assertEquals(Arrays.asList(or.getClauses()[1], sub.getQuery()), or.getNodes(selector));
        assertFalse(or.getNodes(new QueryParameterSelector("tag", "none")).iterator().hasNext());

        // A query string made only of blanks optimizes to null.
        assertNull(new QueryString("  ", "simple").optimize());
        final PhraseQuery inner = new PhraseQuery("q");
        assertSame(inner, new AccessControlQuery(inner, null).optimize());
        // A filter query with a null filter reduces to its query, but one with a null query
        // reduces to null even though a filter is present.
        assertSame(inner, new FilterQuery(inner, (QueryFilter) null).optimize());
        assertNull(new FilterQuery(null, new PhraseQuery("type", "pdf")).optimize());
        // An AND with no clauses optimizes to null, and a single-clause OR passes its boost of 300
        // on to the clause that replaces it.
        assertNull(new BooleanAndQuery().optimize());
        final BooleanOrQuery single = new BooleanOrQuery(new PhraseQuery("x"));
        single.setBoost(300);
        assertEquals(300, single.optimize().getBoost());
    }

    /** Equality ignores query/qlang/quoted/warning, treats defaults as set and tells AND from OR. */
    @Test
    public void equalityIgnoresQueryTextAndTreatsDefaultsAsSet() {
        final PhraseQuery plain = new PhraseQuery("f", "v");
        final PhraseQuery explicit = new PhraseQuery("f", "v");
        // facet=false equals the unset default, and the query and quoted parameters are ignored,
        // so the two phrases are still equal.
        explicit.setParameter("facet", false);
        explicit.setParameter("query", "f:v");
        explicit.setParameter("quoted", true);
        assertEquals(plain, explicit);
        explicit.setParameter("facet", true);
        assertFalse(plain.equals(explicit));
        // The overload takes a map and a list of parameter names to ignore; ignoring facet makes
        // the two phrases equal again.
        assertTrue(plain.equals(explicit, Collections.<String, Object>emptyMap(), "facet", "query", "quoted"));
        // A qlang of "SIMPLE" compares equal to a QueryString built without one.
        assertEquals(new QueryString("a", "SIMPLE"), new QueryString("a"));
        assertFalse(new BooleanAndQuery(plain, plain).equals(new BooleanOrQuery(plain, plain)));
        final PhraseQuery boosted = plain.clone();
        boosted.setBoost(150);
        // Changing the boost on a clone is enough to break equality.
        assertFalse(plain.equals(boosted));
    }
}
