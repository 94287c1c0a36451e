/*
 * Tests for MessageList, whose typed lookup and iteration descend into nested lists in element
 * order while containsMessage looks only at the top level, and for DocumentList, which finds
 * documents by id and deep-clones them. The test methods share no state.
 */
package com.bradato.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.model.document.BradatoDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** Lists of messages and batches of documents. */
public class MessageListTest {

    @Test
    public void findsMessagesByTypeInNestedLists() {
        StringMessage one = new StringMessage("one");
        StringMessage two = new StringMessage("two");
        // The inner list is nested as an element of the outer list.
        MessageList inner = new MessageList("c", two, new Refresh("c"));
        MessageList list = new MessageList("c", new Commit(true), inner, one);

        // The search is depth-first in element order, so "two" inside the nested list is found
        // before the top-level "one".
        assertSame(two, list.getMessage(StringMessage.class));
        assertTrue(list.getMessage(Refresh.class) instanceof Refresh);
        assertNull(list.getMessage(Backup.class));
        // The Refresh exists only inside the nested list, and containsMessage reports false for
        // it, so containsMessage checks only the top level; StringMessage is true because of the
        // top-level "one".
        assertFalse(list.containsMessage(Refresh.class));
        assertTrue(list.containsMessage(StringMessage.class));

        List<String> found = new ArrayList<String>();
        // The typed iterator also descends into nested lists, yielding "two" before "one".
        for (Iterator<StringMessage> it = list.iterator(StringMessage.class); it.hasNext();) {
            found.add(it.next().getString());
        }
        assertEquals(Arrays.asList("two", "one"), found);
        try {
            // add rejects null with IllegalArgumentException.
            list.add(null);
            fail("null added");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    @Test
    public void documentListLooksUpAndDeepClones() {
        // The first queue name given becomes the queue's first entry, "wf1".
        DocumentList docs = new DocumentList("cid", "wf1", "wf2");
        BradatoDocument first = new BradatoDocument("d1");
        first.setField("title", "hello");
        docs.add(first);
        docs.add(new BradatoDocument("d2"));

        // getIds keeps the order in which documents were added.
        assertEquals(Arrays.asList("d1", "d2"), docs.getIds());
        assertEquals(2, docs.getSize());
        assertTrue(docs.containsDocument("d2"));
        assertSame(first, docs.getDocument("d1"));
        assertNull(docs.getDocument("none"));
        assertEquals("wf1", docs.getWorkflowQueue().getFirst());

        // clone copies the documents too: the copy's "d1" is a different object, and changing its
        // title leaves the original at "hello".
        DocumentList copy = docs.clone();
        assertEquals(docs, copy);
        assertNotSame(first, copy.getDocument("d1"));
        copy.getDocument("d1").setField("title", "changed");
        assertEquals("title:[hello]", first.getField("title").toString());
    }
}
