/*
 * Tests for ProcessingResult, which gathers a stage's statuses, a summary code, new documents and
 * new messages. They show that info and debug statuses leave the code at OK, while warn, and error
 * on a fresh result, raise it to WARN. addStatusAndLog sets the code from its argument and logs to
 * a StatusListener at a level that follows that code. External code names are parsed by
 * Code.fromExternal.
 */
package com.bradato.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradato.model.document.BradatoDocument;
import com.bradato.model.error.ErrorCode;
import com.bradato.model.error.IndexWorkflowError;
import com.bradato.util.StatusListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A stage's processing outcome: codes, statuses, new documents and messages. */
public class ProcessingResultTest {

    /**
     * One error code is shared by every status in this class.
     */
    private static final ErrorCode PROBLEM = IndexWorkflowError.DOCUMENT_ERROR;

    @Test
    public void warningsRaiseTheCodeToWarnButInfoAndDebugDoNot() {
        ProcessingResult result = new ProcessingResult();
        // Messages are formatted like String.format, so "%d%% done" with 50 becomes "50% done";
        // info and debug leave the code at OK.
        result.info("hello %s", "x");
        result.debug("%d%% done", 50);
        assertEquals(ProcessingResult.Code.OK, result.getCode());
        // warn raises OK to WARN and keeps the throwable on the status entry, at index 2 after the
        // two earlier statuses.
        result.warn(PROBLEM, new RuntimeException("boom"), "bad %s", "thing");
        assertEquals(ProcessingResult.Code.WARN, result.getCode());
        assertEquals("hello x", result.getStatusList().get(0).getMessage());
        assertEquals("50% done", result.getStatusList().get(1).getMessage());
        assertEquals("boom", result.getStatusList().get(2).getThrowable().getMessage());

        ProcessingResult failed = new ProcessingResult(ProcessingResult.Code.FAIL);
        // error does not lower a FAIL result, and on a fresh result it sets WARN rather than FAIL.
        failed.error(PROBLEM, null, "err");
        assertEquals(ProcessingResult.Code.FAIL, failed.getCode());
        ProcessingResult errored = new ProcessingResult();
        errored.error(PROBLEM, null, "err");
        assertEquals(ProcessingResult.Code.WARN, errored.getCode());
        // A status with only null arguments is not recorded, so the list stays at one entry.
        errored.addStatus(null, null, null);
        assertEquals(1, errored.getStatusList().size());

        result.addDocument(new BradatoDocument("new1"));
        // Added messages are gathered into a MessageList, which reports the client id of the added
        // DocumentList.
        result.addMessage(new DocumentList("client", "wf"));
        assertEquals("new1", result.getDocuments().get(0).getId());
        assertEquals("client", result.getMessageList().getClientId());
    }

    @Test
    public void addStatusAndLogSetsTheSummaryCodeAndLogsByIt() {
        final List<String> log = new ArrayList<String>();
        StatusListener listener = new StatusListener() {
            public void info(String msg, Object... args) {
                log.add("info " + msg);
            }

            public void warn(ErrorCode code, String msg, Object... args) {
                log.add("warn " + msg);
            }

            public void warn(ErrorCode code, Throwable ex, String msg, Object... args) {
                log.add("warn " + msg);
            }

            public void error(ErrorCode code, Throwable ex, String msg, Object... args) {
                log.add("error " + msg);
            }
        };
        ProcessingResult result = new ProcessingResult();
        // Each call sets the summary code to its argument, even downward: DROP, then OK, leaves
        // OK. DROP and COMPLETED use the same error code yet log as warn and as error, so the
        // listener method follows the Code argument.
        result.addStatusAndLog(listener, ProcessingResult.Code.DROP, PROBLEM, null, "dropped %s", "d1");
        result.addStatusAndLog(listener, ProcessingResult.Code.OK, IndexWorkflowError.INFO, null, "fine");
        assertEquals(ProcessingResult.Code.OK, result.getCode());
        result.addStatusAndLog(listener, ProcessingResult.Code.COMPLETED, PROBLEM, null, "done");
        assertEquals(ProcessingResult.Code.COMPLETED, result.getCode());
        assertEquals(Arrays.asList("warn dropped d1", "info fine", "error done"), log);
    }

    @Test
    public void parsesExternalCodes() {
        // Parsing accepts the hyphenated lowercase form and mixed case, and an unknown name throws
        // IllegalArgumentException.
        assertEquals(ProcessingResult.Code.NOT_HANDLED, ProcessingResult.Code.fromExternal("not-handled"));
        assertEquals(ProcessingResult.Code.FAIL, ProcessingResult.Code.fromExternal("Fail"));
        assertEquals(5, ProcessingResult.Code.FAIL.priority());
        try {
            ProcessingResult.Code.fromExternal("bogus");
            fail();
        } catch (IllegalArgumentException expected) {
            // no such code
        }
    }
}
