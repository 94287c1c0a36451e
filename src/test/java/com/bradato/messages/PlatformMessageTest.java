/*
 * Tests for the behaviour shared by all platform messages: routing through a WorkflowQueue, typed
 * properties, a case-insensitive PropertyMap, message history, and forwarding of checkpoint calls
 * to a CheckpointHandler. The routing test shows that a message keeps its own copy of the queue it
 * is given. The checkpoint test shows that the handler is reached only once it is set and is not
 * carried into clones.
 */
package com.bradato.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradato.messages.admin.Ping;
import com.bradato.model.WorkflowQueue;
import com.bradato.transport.CheckpointHandler;
import com.bradato.util.PropertyMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Routing, properties, history and checkpointing shared by all platform messages. */
public class PlatformMessageTest {

    @Test
    public void routesThroughWorkflowQueue() {
        // The null and empty names are dropped, so only "a" and "b" remain.
        WorkflowQueue queue = new WorkflowQueue("a", null, "", "b");
        // prepend puts "h1" and "h2" in front and brings its true flag along, which is why the
        // result prints ri=true.
        queue.prepend(new WorkflowQueue(true, "h1", "h2"));
        assertEquals("[wf=[h1, h2, a, b], rem=false, ri=true]", queue.toString());

        Ping msg = new Ping("tcp://host:1");
        // The message keeps its own copy of the queue: "late", appended to the original
        // afterwards, never shows up in the message's queue.
        msg.setWorkflowQueue(queue);
        queue.append("late");
        // removeFirst pops "h1", leaving "h2" at the front.
        assertEquals("h1", msg.getWorkflowQueue().removeFirst());
        assertEquals("h2", msg.getWorkflowQueue().getFirst());
        assertFalse(msg.getWorkflowQueue().contains("late"));
        // removeWorkflowQueue hands back the remaining h2, a and b and detaches them;
        // getWorkflowQueue(true) then returns an empty queue rather than null.
        assertEquals(3, msg.removeWorkflowQueue().size());
        assertEquals(0, msg.getWorkflowQueue(true).size());

        CgiRequest cgi = new CgiRequest("c1");
        cgi.setCgiParameters(new HashMap<String, String[]>());
        // The "workflows" values are split on commas, so "x,y" and "z" together give the queue x,
        // y, z.
        cgi.setCgiParameter("workflows", "x,y", "z");
        assertEquals(new WorkflowQueue("x", "y", "z"), cgi.getCgiWorkflowQueue());
    }

    @Test
    public void carriesTypedPropertiesAndHistory() {
        Ping msg = new Ping("u");
        // Values stored as strings are converted to the type of the default on reading: "7" comes
        // back as 7 or 7L, and "true" comes back as true.
        msg.setProperty("count", "7");
        msg.setProperty("flag", "true");
        assertEquals(7, msg.getProperty("count", 0));
        assertEquals(7L, msg.getProperty("count", 0L));
        assertTrue(msg.getProperty("flag", false));
        assertEquals("none", msg.getProperty("missing", "none"));
        msg.removeProperty("count");
        assertFalse(msg.hasProperty("count"));

        // History entries keep the order in which they were added, so the second one is at index
        // 1.
        msg.addMessageHistory(new MessageHistory("10.0.0.1", 15000, "feeders", 0, 12));
        msg.addMessageHistory(new MessageHistory("10.0.0.2", 15100, "indexer", 1, 3));
        assertEquals("indexer", msg.getMessageHistory().get(1).getComponentName());
        // The clone starts with empty history yet still equals the original, so history is not
        // part of equality.
        Ping copy = (Ping) msg.clone();
        assertTrue(copy.getMessageHistory().isEmpty());
        assertEquals(msg, copy);

        PropertyMap map = new PropertyMap();
        // Keys are matched case-insensitively, so "Size" is read back as "SIZE"; putting null
        // leaves no entry for the key.
        map.put("Size", 3);
        map.put("gone", null);
        assertEquals(3, map.get("SIZE", 0));
        assertFalse(map.containsKey("gone"));
    }

    @Test
    public void propertyMapPutAllKeepsExistingUnlessOverridden() {
        PropertyMap map = new PropertyMap();
        map.put("size", 3);
        // With the override flag false, "Size" does not replace the existing "size" value 3; with
        // true it does, and the key keeps its first spelling, as prettyFormat prints "size = 5".
        map.putAll(Collections.<String, Object>singletonMap("Size", 5), false);
        assertEquals(3, map.get("size", 0));
        map.putAll(Collections.<String, Object>singletonMap("Size", 5), true);
        assertEquals("size = 5\n", map.prettyFormat());
    }

    @Test
    public void checkpointForwardsToHandlerOnlyWhenSet() throws Exception {
        final List<String> calls = new ArrayList<String>();
        CheckpointHandler handler = new CheckpointHandler() {
            public void checkpoint() { calls.add("ok"); }
            public void checkpointFailed() { calls.add("failed"); }
            public void addChildMessageToCheckpoint(PlatformMessage m) { calls.add("child"); }
        };
        Ping msg = new Ping("u");
        // Without a handler this call records nothing and does not throw.
        msg.checkpoint();
        msg.setCheckpointHandler(handler);
        msg.checkpoint();
        msg.addChildMessageToCheckpoint(new Ping("v"));
        DocumentList list = new DocumentList("c");
        list.setCheckpointHandler(handler);
        // DocumentList forwards checkpointFailed in the same way, so the calls arrive in the order
        // ok, child, failed.
        list.checkpointFailed();
        assertEquals("[ok, child, failed]", calls.toString());
        // Clones come without the handler.
        assertNull(msg.clone().getCheckpointHandler());
        assertNull(list.clone().getCheckpointHandler());
    }
}
