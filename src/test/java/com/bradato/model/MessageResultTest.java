/*
 * Tests for DocumentListResult and MessageResult, which record a stage's outcome per document and
 * per message, and for the read-only and SDK views built on them. The first test shows one holder
 * per status and which new document ids are collected. The second shows that a thrown exception
 * turns into a FAIL code with a remote-safe cause, and that new message lists are flattened and
 * copied when added.
 */
package com.bradato.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradato.messages.DocumentList;
import com.bradato.messages.MessageList;
import com.bradato.messages.ProcessingResult;
import com.bradato.model.document.BradatoDocument;
import com.bradato.model.document.DocumentMode;
import com.bradato.model.error.IndexWorkflowError;
import com.bradato.sdk.model.ProcessingResultCode;

import java.util.Arrays;

import org.junit.Test;

/** Results per message and per document, and their read-only SDK views. */
public class MessageResultTest {

    @Test
    public void keepsOneHolderPerStatusAndTheNewDocumentIds() {
        BradatoDocument doc = new BradatoDocument("d1");
        doc.setCorrelationId("corr");
        DocumentList input = new DocumentList("client", "wf");
        input.add(doc);
        // The DROP result carries four statuses, a refeed flag, three new documents (a plain one,
        // a DELETE and the input document itself) and a message holding another DELETE document.
        ProcessingResult dropped = new ProcessingResult(ProcessingResult.Code.DROP);
        dropped.info("i1");
        dropped.warn(IndexWorkflowError.DOCUMENT_ERROR, "w1");
        dropped.warn(IndexWorkflowError.DOCUMENT_ERROR, "w2");
        dropped.debug("d");
        dropped.setRefeedPossible(true);
        dropped.addDocument(new BradatoDocument("new1"));
        dropped.addDocument(new BradatoDocument("gone", DocumentMode.DELETE));
        dropped.addDocument(doc);
        DocumentList more = new DocumentList("client", "wf");
        more.add(new BradatoDocument("listed", DocumentMode.DELETE));
        dropped.addMessage(more);

        DocumentListResult result = new DocumentListResult(input, "stage");
        // Four statuses give four holders. The holder at index 2, holding the last warning "w2",
        // carries DROP, the document's correlation id and the refeed flag, while index 1 gets OK.
        result.addDocumentResult(dropped, doc);
        assertEquals(4, result.getHolders().size());
        DocumentListResult.Holder primary = result.getHolders().get(2);
        assertEquals(ProcessingResult.Code.DROP, primary.getCode());
        assertEquals("w2", primary.getStatusMessage());
        assertEquals("corr", primary.getCorrelationId());
        assertTrue(primary.isRefeed());
        assertEquals(ProcessingResult.Code.OK, result.getHolders().get(1).getCode());
        // The DELETE document "gone" and the input document are left out of the new ids, but
        // "listed", the DELETE document inside the added message, is kept.
        assertEquals(Arrays.asList("new1", "listed"), result.getNewDocumentIds());

        // A passed exception is stored on its holder, at index 4, as a BradatoRemoteException.
        result.addDocumentResult(new ProcessingResult(), new BradatoDocument("d2"), new IllegalStateException("x"));
        assertTrue(result.getHolders().get(4).getException() instanceof BradatoRemoteException);

        // The SDK view maps the code to ProcessingResultCode and takes the client id and stage
        // name from the result; ReadOnlyDocumentResult keeps the internal code.
        SdkReadOnlyDocumentResult view = new SdkReadOnlyDocumentResult(result, primary);
        assertEquals(ProcessingResultCode.DROP, view.getCode());
        assertEquals("client", view.getClientId());
        assertEquals("stage", view.getStageName());
        assertEquals(ProcessingResult.Code.DROP, new ReadOnlyDocumentResult(result, primary).getCode());
    }

    @Test
    public void flattensAndClonesNewMessagesAndConvertsCauses() {
        // Passing a throwable gives FAIL and a remote cause that prints like the original.
        MessageResult result = new MessageResult(new DocumentList("client", "wf"), "stage", new RuntimeException("boom"));
        assertEquals(ProcessingResult.Code.FAIL, result.getCode());
        assertTrue(result.getCause() instanceof BradatoRemoteException);
        assertEquals("java.lang.RuntimeException: boom", result.getCause().toString());

        DocumentList added = new DocumentList("c3", "wf");
        // The nested list is flattened into its two documents lists, for three messages in all.
        // The added list is copied when added, so "late", added afterwards, leaves the held copy
        // at index 2 empty.
        result.addNewMessage(new MessageList("c", new DocumentList("c1", "wf"), new DocumentList("c2", "wf")));
        result.addNewMessage(added);
        added.add(new BradatoDocument("late"));
        assertEquals(3, result.getNewMessagesCount());
        assertEquals(0, ((DocumentList) ((MessageList) result.getNewMessages()).get(2)).size());

        SdkReadOnlyMessageResult view = new SdkReadOnlyMessageResult(result);
        assertEquals(ProcessingResultCode.FAIL, view.getCode());
        assertEquals(3, view.getNewMessagesCount());
        assertEquals(ProcessingResultCode.NOT_HANDLED, ProcessingResultCode.fromExternal("not-handled"));
        // A null message and a null throwable are accepted, and no cause is recorded.
        assertNull(new MessageResult(null, "s", (Throwable) null).getCause());
    }
}
