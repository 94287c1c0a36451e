/*
 * Tests for QueryResponse, which takes over the workflow queue and client id of the request it
 * answers, then holds documents, facets, clusters, placements, timing and per-stage feedback. The
 * feedback test shows entries being filtered by message name in the order they were added, and the
 * last test shows how the response time is read from the "msgSendTime" property.
 */
package com.bradato.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Iterator;

import org.junit.Test;

import com.bradato.model.WorkflowQueue;
import com.bradato.model.document.ResponseDocument;
import com.bradato.model.document.ResponseDocumentList;
import com.bradato.model.request.Cluster;
import com.bradato.model.request.FacetResponse;
import com.bradato.model.request.QueryFeedback;
import com.bradato.model.request.QueryPlacement;

/** Building and reading a query response and its per-stage feedback. */
public class QueryResponseTest {

    @Test
    public void responseTakesRequestQueueAndHoldsResults() {
        QueryRequest request = new QueryRequest("laptop");
        request.setClientId("client1");
        request.setWorkflowQueue(new WorkflowQueue("wf1", "wf2"));
        // Building the response moves the queue out of the request, leaving the request's queue
        // null, and carries the client id over.
        QueryResponse response = new QueryResponse(request);
        assertNull(request.getWorkflowQueue());
        assertEquals("wf1", response.getWorkflowQueue().getFirst());
        assertEquals("client1", response.getClientId());
        // Total rows is 0 until documents are set.
        assertEquals(0, response.getTotalRows());

        ResponseDocumentList docs = new ResponseDocumentList();
        docs.add(new ResponseDocument("d1"));
        // getTotalRows reports numberFound (42), not the single document held in the list.
        docs.setNumberFound(42);
        response.setDocuments(docs);
        response.setFacets(new FacetResponse("brand"), new FacetResponse("color"));
        Cluster root = new Cluster("root");
        Cluster child = new Cluster("laptops");
        child.addDocument("d1");
        // getChild looks up a child cluster by its label.
        root.addCluster(child);
        response.setCluster(root);
        response.addPlacement(new QueryPlacement("ad"));
        response.setSearchTime(5);

        assertEquals(42, response.getTotalRows());
        assertEquals("color", response.getFacet("color").getField());
        assertTrue(response.getCluster().getChild("laptops").containsDocument("d1"));
        // The cloned tree keeps the child's document count, and the original child is unchanged.
        assertEquals(1, root.clone().getChild("laptops").getDocumentCount());
        assertEquals(1, child.getDocumentCount());
        assertEquals("ad", response.getPlacements().get(0).getLabel());
        assertEquals(5, response.getQueryResponseInfo().getSearchTime());
        // detachAllFacets returns both facets and leaves the response with none.
        assertEquals(2, response.detachAllFacets().length);
        assertTrue(response.getFacets().isEmpty());
    }

    @Test
    public void feedbackIsFilteredByMessageName() {
        QueryResponse response = new QueryResponse(new QueryRequest("laptop"));
        // The forms take a stage name, a message name, a message and optionally a properties map;
        // the third form adds a ready-made QueryFeedback.
        response.addFeedback("spell", QueryResponse.SPELLCHECK_SUGGESTED, "laptop",
                Collections.<String, Object>singletonMap("n", 3));
        response.addFeedback("count", QueryResponse.TERMCOUNTCHECK_REPORT, "dropped x");
        response.addFeedback(new QueryFeedback("spell", QueryResponse.SPELLCHECK_SUGGESTED, "lapdog"));

        assertEquals(3, response.getFeedback().size());
        // Only entries with the given message name are returned, in the order added: "laptop" and
        // then "lapdog", skipping the count report.
        Iterator<QueryFeedback> it = response.getFeedbackByMessageName(QueryResponse.SPELLCHECK_SUGGESTED);
        QueryFeedback first = it.next();
        assertEquals("laptop", first.getMessage());
        assertEquals(3, first.getProperty("n"));
        assertEquals("lapdog", it.next().getMessage());
        assertFalse(it.hasNext());
        assertFalse(response.getFeedbackByMessageName("none").hasNext());
    }

    @Test
    public void responseTimeKeepsTheWholeSendTimestamp() {
        QueryResponse response = new QueryResponse(new QueryRequest("x"));
        // The value is -1 until "msgSendTime" is set; after that the full long value is returned
        // unchanged.
        assertEquals(-1, response.getResponseTime());
        response.setProperty("msgSendTime", 1797511599780L);
        assertEquals(1797511599780L, response.getResponseTime());
    }
}
