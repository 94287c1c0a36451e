/*
 * Checks that a BulkUpdate carries a query, a query workflow queue, a document mode and a template
 * document, and that its clone is equal to it but does not share its query. It then checks that
 * the deprecated DeleteByQuery, starting either from no query or from a PhraseQuery, changes its
 * query string and language while the boost and other parameters stay.
 */
package com.bradato.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bradato.model.WorkflowQueue;
import com.bradato.model.document.DocumentMode;
import com.bradato.model.query.PhraseQuery;
import com.bradato.model.query.Query;
import com.bradato.model.query.QueryString;

import java.util.Locale;

import org.junit.Test;

/** Tests updates and deletes of the documents a query selects. */
public class BulkUpdateByQueryTest {

    /** One message carries the query, the query workflows and the template document. */
    @Test
    public void bulkUpdateCarriesQueryAndTemplate() {
        final BulkUpdate update = new BulkUpdate("cid", "wf", DocumentMode.PARTIAL);
        update.setQuery("title:x");
        assertEquals("QUERY(\"title:x\", qlang=\"simple\")", update.getQuery().toString());
        // A null language is expected to leave the query in the "simple" language rather than
        // clear it.
        update.setQuery("title:x", null);
        assertEquals("simple", update.getQuery().getQueryLanguage());
        update.setQuery("x AND y", "advanced");
        // The query is compared by equality with a freshly built QueryString, so text and language
        // must both match.
        assertEquals(new QueryString("x AND y", "advanced"), update.getQuery());
        update.setQueryWorkflowQueue("q1", "q2");
        update.getDocument().setField("status", "archived");
        update.setFastDelete(true);

        assertEquals(new WorkflowQueue("q1", "q2"), update.getQueryWorkflowQueue());
        assertEquals(DocumentMode.PARTIAL, update.getDocumentMode());
        // A field prints as its name, a colon and its values in brackets.
        assertEquals("status:[archived]", update.getDocument().getField("status").toString());
        final BulkUpdate copy = update.clone();
        assertEquals(update, copy);
        ((QueryString) copy.getQuery()).setQueryString("z");
        assertEquals("x AND y", update.getQuery().getQueryString());
    }

    /** The deprecated DeleteByQuery edits its query through QueryUtils, keeping language and parameters. */
    @Test
    @SuppressWarnings("deprecation")
    public void deleteByQueryKeepsLanguageAndParameters() {
        final DeleteByQuery empty = new DeleteByQuery((Query) null);
        assertEquals(DocumentMode.DELETE, empty.getDocumentMode());
        assertNull(empty.getQueryString());
        assertEquals("simple", empty.getQueryLanguage());
        // The language is set while there is still no query text, and the expected output shows it
        // is still "advanced" after the text is set.
        empty.setQueryLanguage("advanced");
        empty.setQueryString("old:doc");
        assertEquals("QUERY(\"old:doc\", qlang=\"advanced\")", empty.getQuery().toString());
        final Query sameQuery = empty.getQuery();
        empty.setQueryString("new:doc");
        // assertSame shows a second setQueryString updates the existing QueryString in place
        // instead of building a new one.
        assertSame(sameQuery, empty.getQuery());

        final PhraseQuery phrase = new PhraseQuery("f", "v");
        phrase.setBoost(150);
        phrase.setLocale(Locale.FRENCH);
        final DeleteByQuery delete = new DeleteByQuery("cid", phrase);
        // A PhraseQuery is not a QueryString, so it is replaced. The expected text keeps boost 150
        // and turns the French locale into language="fr", with the "simple" default language.
        delete.setQueryString("t");
        assertEquals("QUERY(\"t\", boost=150, qlang=\"simple\", language=\"fr\")", delete.getQuery().toString());
        delete.setQueryLanguage("advanced");
        assertEquals("advanced", delete.getQueryLanguage());
        assertEquals("t", delete.getQueryString());
    }
}
