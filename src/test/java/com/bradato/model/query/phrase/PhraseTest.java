/*
 * Tests the phrase level beneath PhraseQuery, where terms and multi-term phrases (near, or,
 * anchored) nest inside one another. The tests check how each construct prints, including that
 * anchors and NEAR print without the PHRASE wrapper. Rewrites through a PhraseHandler return the
 * same instance when nothing changes, a new copy when a term changes and null when nothing is
 * left. The last test checks equality rules and deep cloning. KEEP and DROP are shared handlers,
 * and near builds the test phrases.
 */
package com.bradato.model.query.phrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradato.model.query.PhraseQuery;
import com.bradato.model.token.TokenAnnotation;
import com.bradato.util.query.PhraseHandler;

import org.junit.Test;

/** Tests phrase-level constructs: anchored, fuzzy, entity and multi-term phrases and their rewrites. */
public class PhraseTest {

    /**
     * Returns every phrase unchanged, so a rewrite with it must give back the very same instance.
     */
    private static final PhraseHandler KEEP = new PhraseHandler() {
        @Override
        public Phrase handlePhrase(final Phrase phrase) {
            return phrase;
        }
    };

    /** Removes the plain term "drop". */
    private static final PhraseHandler DROP = new PhraseHandler() {
        @Override
        public Phrase handlePhrase(final Phrase phrase) {
            return new SearchTerm("drop").equals(phrase) ? null : phrase;
        }
    };

    /**
     * Builds a PhraseNear from plain strings through addTerm, with no parameters set.
     */
    private static PhraseNear near(final String... terms) {
        final PhraseNear near = new PhraseNear();
        for (String term : terms) {
            near.addTerm(term);
        }
        return near;
    }

    /** Anchored, fuzzy, entity and match-all phrases print in the query language. */
    @Test
    public void buildsPhraseConstructs() {
        final FuzzyTerm fuzzy = new FuzzyTerm("colour", 70);
        // Prints as similarity=70 and similarity.prefix=2 inside FUZZY.
        fuzzy.setPrefixLength(2);
        final EntityTerm entity = new EntityTerm("Paris");
        entity.setAnnotation(TokenAnnotation.TOKENIZED);
        // The offsets appear in the printed text, although the last test shows that they play no
        // part in equality.
        entity.setStartOffset(3);
        entity.setEndOffset(8);
        // The constructor arguments print as ordered=false and distance=3.
        final PhraseNear near = new PhraseNear(false, 3);
        near.addTerm("a");
        near.addTerm(AnchorFilter.endswith(new SearchTerm("b")));
        final PhraseOr or = new PhraseOr();
        or.addTerm("x");
        or.addTerm(new WildcardTerm("y*"));

        assertEquals("title:STARTSWITH(\"annual\")",
                new PhraseQuery("title", AnchorFilter.startswith(new SearchTerm("annual"))).toString());
        assertEquals("EQUALS(NEAR(\"a\", \"b\"))", new PhraseQuery(AnchorFilter.equals(near("a", "b"))).toString());
        assertEquals("body:PHRASE(FUZZY(\"colour\", similarity=70, similarity.prefix=2))",
                new PhraseQuery("body", fuzzy).toString());
        assertEquals("PHRASE(ENTITY(\"Paris\", TOKENIZED, startOffset=3, endOffset=8))",
                new PhraseQuery(entity).toString());
        assertEquals("f:NEAR(\"a\", ENDSWITH(\"b\"), ordered=false, distance=3)", new PhraseQuery("f", near).toString());
        assertEquals("f:PHRASE(OR(\"x\", WILDCARD(\"y*\")))", new PhraseQuery("f", or).toString());
        // TermRange(5, 10, true, false) prints a square bracket for the inclusive lower bound and
        // a brace for the exclusive upper bound.
        assertEquals("price:PHRASE([\"5\" TO \"10\"}, facet=true)", rangeQuery().toString());
        assertEquals("WILDCARD(\"*\")", PhraseQuery.matchAll().toString());
        // matchAll is a WILDCARD("*") phrase, optionally on a field, and is recognised by
        // isMatchAll.
        assertTrue(PhraseQuery.matchAll().isMatchAll());
        assertEquals("title:WILDCARD(\"*\")", PhraseQuery.matchAll("title").toString());
    }

    private static PhraseQuery rangeQuery() {
        final PhraseQuery query = new PhraseQuery("price", new TermRange(5, 10, true, false));
        query.setParameter("facet", true);
        return query;
    }

    /** A rewrite returns the same instance when nothing changed, a copy when a term changed, null when removed. */
    @Test
    public void rewriteReturnsSameInstanceCopyOrNull() {
        final PhraseNear near = near("a", "drop", "c");
        near.setParameter("x", 1);
        assertSame(near, near.rewrite(KEEP));
        // DROP yields a new NEAR without "drop" that carries over the x=1 parameter, while the
        // original keeps all three terms.
        final Phrase rewritten = near.rewrite(DROP);
        assertNotSame(near, rewritten);
        assertEquals("NEAR(\"a\", \"c\", x=1)", rewritten.toString());
        assertEquals("NEAR(\"a\", \"drop\", \"c\", x=1)", near.toString());
        // When one term remains, the result is that bare term; when none remain, as in the next
        // line, it is null.
        assertEquals(new SearchTerm("a"), near("a", "drop").rewrite(DROP));
        assertNull(near("drop", "drop").rewrite(DROP));

        final AnchorFilter anchor = AnchorFilter.startswith(near("a", "drop", "c"));
        assertSame(anchor, anchor.rewrite(KEEP));
        // The anchor rewrites its inner phrase, and an anchor whose inner phrase is removed is
        // itself removed.
        assertEquals("STARTSWITH(NEAR(\"a\", \"c\"))", anchor.rewrite(DROP).toString());
        assertNull(AnchorFilter.equals(new SearchTerm("drop")).rewrite(DROP));
        final PhraseNear nested = near("drop");
        nested.addTerm(near("drop", "x"));
        // After rewriteChildren, the direct term "drop" remains, while the nested NEAR loses its
        // "drop" and collapses into the single term "x".
        assertEquals("NEAR(\"drop\", \"x\")", nested.rewriteChildren(DROP).toString());
    }

    /** Terms compare by class, text and annotations, not offsets; clones of multi-term phrases are deep. */
    @Test
    public void termsCompareByClassTextAndAnnotations() {
        // Terms of different classes differ even with the same text, and fuzzy terms also differ
        // by similarity.
        assertFalse(new EntityTerm("x").equals(new SearchTerm("x")));
        assertFalse(new FuzzyTerm("x", 60).equals(new FuzzyTerm("x", 61)));
        final SearchTerm offsets = new SearchTerm("x");
        offsets.setStartOffset(1);
        offsets.setEndOffset(2);
        // Offsets are ignored in equality, but setting tokenized adds the TOKENIZED annotation,
        // which does count.
        assertEquals(new SearchTerm("x"), offsets);
        offsets.setParameter("tokenized", true);
        assertFalse(new SearchTerm("x").equals(offsets));
        assertTrue(offsets.containsAnnotation(TokenAnnotation.TOKENIZED));

        final PhraseNear original = near("a", "b");
        // The clone is deep: adding "c" to the copy leaves the original with two terms.
        final PhraseNear copy = original.clone();
        copy.addTerm("c");
        assertEquals(2, original.size());
        assertFalse(original.equals(copy));
        final PhraseOr or = new PhraseOr();
        or.addTerm("a");
        or.addTerm("b");
        // An OR and a NEAR with the same terms are not equal.
        assertFalse(or.equals(near("a", "b")));
    }
}
