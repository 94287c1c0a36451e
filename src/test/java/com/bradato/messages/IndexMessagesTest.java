/*
 * Tests for BulkUpdate, which collects document ids per zone key together with a template
 * document, a mode and a fast-delete flag, and for the index commands Optimize, Commit, Backup,
 * Refresh and FlushDocuments, which compare by value and clone. The update tests show that ids
 * accumulate into one set per zone, that ids given without a zone go under the null key, and that
 * clones hold their own copies of those sets.
 */
package com.bradato.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bradato.model.WorkflowQueue;
import com.bradato.model.document.DocumentMode;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Bulk updates by id and index-control commands. */
public class IndexMessagesTest {

    @Test
    public void bulkUpdateCarriesIdsPerZoneAndTemplate() {
        BulkUpdate update = new BulkUpdate("cid", new WorkflowQueue("ingest"), DocumentMode.PARTIAL);
        // Both overloads add to the same set for "z1", so that zone ends up holding {a, b}.
        update.addDocumentId("z1", "a");
        update.addDocumentIds("z1", Arrays.asList("b"));
        // This varargs call has no zone argument, so "x" and "y" are both ids and are stored under
        // the null key, as the check on getDocumentMap().get(null) confirms.
        update.addDocumentIds("x", "y");
        // The template document holds the field values applied to the listed ids; the field prints
        // as "status:[archived]".
        update.getDocument().setField("status", "archived");
        // The flag is also stored as the property "fast_delete" with the value Boolean.TRUE.
        update.setFastDelete(true);

        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), update.getDocumentIds("z1"));
        assertEquals(new HashSet<String>(Arrays.asList("x", "y")), update.getDocumentMap().get(null));
        // A zone that was never filled yields an empty set rather than null.
        assertTrue(update.getDocumentIds("unknown").isEmpty());
        assertTrue(update.isFastDelete());
        assertEquals(Boolean.TRUE, update.getProperty("fast_delete"));
        assertEquals(DocumentMode.PARTIAL, update.getDocumentMode());
        assertEquals("status:[archived]", update.getDocument().getField("status").toString());
    }

    @Test
    public void bulkUpdateIdSetsAreCopiedAndResettable() {
        BulkUpdate update = new BulkUpdate("cid", "wf", DocumentMode.DELETE);
        update.addDocumentIds("x");
        update.setDocumentIds("z", Arrays.asList("a"));
        // The clone is equal to the original but has its own id sets: adding "b" to the copy's
        // zone "z" leaves the original with one id.
        BulkUpdate copy = update.clone();
        assertEquals(update, copy);
        copy.addDocumentId("z", "b");
        assertEquals(1, update.getDocumentIds("z").size());
        // Calling setDocumentIds with no ids removes the null-key entry entirely, rather than
        // leaving an empty set behind.
        update.setDocumentIds();
        assertFalse(update.getDocumentMap().containsKey(null));
    }

    @Test
    public void indexCommandsCompareByValueAndClone() {
        // Mode, background mode and commit flag are all copied by clone and all count in equality;
        // changing only the copy's mode to UPGRADE makes the two unequal.
        Optimize optimize = new Optimize(false);
        optimize.setMode(Optimize.OptimizeMode.MERGE_DELETES);
        optimize.setBackgroundMode(Optimize.BackgroundMode.BACKGROUND);
        optimize.setCommit(false);
        Optimize copy = optimize.clone();
        assertEquals(optimize, copy);
        assertEquals(Optimize.OptimizeMode.MERGE_DELETES, copy.getMode());
        copy.setMode(Optimize.OptimizeMode.UPGRADE);
        assertNotEquals(optimize, copy);

        // Commit and Backup compare by their boolean flag.
        assertEquals(new Commit(true), new Commit(true).clone());
        assertNotEquals(new Commit(true), new Commit(false));
        assertNotEquals(new Backup(true), new Backup(false));
        assertEquals(new Refresh("c", "w"), new Refresh("c", "w").clone());
        // Refresh and FlushDocuments built with the same arguments are unequal, so the command
        // type counts.
        assertNotEquals(new Refresh("c", "w"), new FlushDocuments("c", "w"));
        // Every queue name after the client id goes into the queue, and both flags print as false.
        assertEquals("[wf=[w1, w2], rem=false, ri=false]", new FlushDocuments("c", "w1", "w2").getWorkflowQueue().toString());
    }
}
