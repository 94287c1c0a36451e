/*
 * Tests for MessageId, a dotted numeric id that is parsed from text, hands out numbered children,
 * makes siblings and sorts, and for message grouping, in which a sponsor with a GroupedMessageId
 * gives each added message its group name and its next child id. Building children advances a
 * counter held on the parent, so the order of the calls decides the numbers each message gets.
 */
package com.bradato.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.model.document.DocumentMode;

import org.junit.Test;

/** Hierarchical message ids and message grouping. */
public class MessageIdTest {

    @Test
    public void numbersChildrenAndGroupsMessages() {
        // valueOf parses "1.2.3" into the same parts that the int constructor takes.
        MessageId id = MessageId.valueOf("1.2.3");
        assertEquals(new MessageId(1, 2, 3), id);
        assertEquals("1.2.3.1", id.addChild().toString());
        MessageId second = id.addChild();
        assertEquals("1.2.3.2", second.stringValue());
        assertTrue(id.isParentOf(second));
        assertEquals(MessageId.valueOf("1.2.3").hashCode(), id.hashCode());
        // createNextSibling increments the last part, turning 1.2.3 into 1.2.4.
        assertEquals("1.2.4", id.createNextSibling().toString());
        // An id sorts before a longer id that it prefixes.
        assertTrue(MessageId.valueOf("1.2").compareTo(MessageId.valueOf("1.2.1")) < 0);

        DocumentList sponsor = new DocumentList("c", "w");
        // The sponsor belongs to group "grp" with the id parts 1.2.
        sponsor.setGroupedMessageId(new GroupedMessageId("grp", new int[] {1, 2}));
        DocumentList docs = new DocumentList("c", "w");
        BulkUpdate update = new BulkUpdate("c", "w", DocumentMode.PARTIAL);
        // Each added message takes the sponsor's group name and its next child id, so docs gets
        // 1.2.1 and update gets 1.2.2.
        sponsor.addMessageToGroup(docs);
        sponsor.addMessageToGroup(update);
        assertEquals("grp,1.2.1", docs.getGroupedMessageId().toString());
        assertEquals("grp,1.2.2", update.getGroupedMessageId().toString());
        // With update now acting as sponsor, docs' id is replaced by update's first child,
        // 1.2.2.1.
        update.addMessageToGroup(docs);
        assertEquals("grp,1.2.2.1", docs.getGroupedMessageId().toString());
    }

    @Test
    public void rejectsPartsBelowOneAndBadStrings() {
        // Each string throws IllegalArgumentException: "1.0" has a part below one, "1.x" has a
        // part that is not a number, and "" has no parts at all.
        for (String bad : new String[] {"1.0", "1.x", ""}) {
            try {
                MessageId.valueOf(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                // expected
            }
        }
    }

    @Test
    public void addMessageToGroupRejectsSelfAndUngroupedSponsor() {
        DocumentList sponsor = new DocumentList("c", "w");
        DocumentList target = new DocumentList("c", "w");
        try {
            // A sponsor without a GroupedMessageId cannot group other messages.
            sponsor.addMessageToGroup(target);
            fail("no group");
        } catch (IllegalArgumentException expected) {
            // expected
        }
        // This constructor takes only the group name.
        sponsor.setGroupedMessageId(new GroupedMessageId("grp"));
        try {
            // A message cannot be added to its own group.
            sponsor.addMessageToGroup(sponsor);
            fail("self");
        } catch (IllegalArgumentException expected) {
            // Grouped ids with different names are unequal.
            assertFalse(new GroupedMessageId("other").equals(sponsor.getGroupedMessageId()));
        }
    }
}
