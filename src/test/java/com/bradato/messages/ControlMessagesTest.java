/*
 * JUnit tests of the control messages: value equality of admin and connector messages, the
 * formatting and typed lookup done by string and property payloads, and how ExceptionResponse
 * turns a thrown exception into a BradatoException. Each test builds fresh objects and asserts on
 * them directly, so the methods share no state and can run in any order.
 */
package com.bradato.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.messages.admin.PingResponse;
import com.bradato.messages.admin.Shutdown;
import com.bradato.messages.connector.ConnectorErrorMessage;
import com.bradato.messages.connector.ConnectorPauseMessage;
import com.bradato.messages.connector.ConnectorResumeMessage;
import com.bradato.messages.connector.ConnectorStatusMessage;
import com.bradato.model.BradatoException;
import com.bradato.model.ConnectorStatus;
import com.bradato.model.error.KernelError;

import org.junit.Test;

/** Admin, connector, payload and exception messages. */
public class ControlMessagesTest {

    @Test
    public void adminAndConnectorMessages() {
        PingResponse response = new PingResponse("src", "resp");
        // Setting the application name makes this response unequal to one built with the same
        // arguments, so that field is part of equality.
        response.setApplicationName("app");
        assertNotEquals(response, new PingResponse("src", "resp"));
        // Shutdown equality depends on its constructor number.
        assertNotEquals(new Shutdown(5), new Shutdown(6));

        // The status is built with RUNNING, client "c1", 42 and 7; the checks below show that 42
        // is read back as the count of documents produced.
        ConnectorStatusMessage status = new ConnectorStatusMessage(new ConnectorStatus(ConnectorStatus.STATUS.RUNNING, "c1", 42, 7));
        assertTrue(status.isRunning() && !status.isPaused() && !status.isFinished());
        // isCrawlingMyClient compares against the client id given to ConnectorStatus, so "c1"
        // matches and "c2" does not.
        assertTrue(status.isCrawlingMyClient("c1"));
        assertFalse(status.isCrawlingMyClient("c2"));
        assertEquals(42, status.getNumberOfDocumentsProduced());

        ConnectorErrorMessage error = new ConnectorErrorMessage("corr", KernelError.UNHANDLED_EXCEPTION, "boom");
        // A message built with correlation id "corr" equals one built without it, so the
        // correlation id does not decide equality here.
        assertEquals(new ConnectorErrorMessage(KernelError.UNHANDLED_EXCEPTION, "boom"), error);
        // Pause and resume both take no arguments yet are unequal, so the message type takes part
        // in equality.
        assertNotEquals(new ConnectorPauseMessage(), new ConnectorResumeMessage());
    }

    @Test
    public void wrapsPayloads() {
        // The arguments are applied to the pattern in the manner of String.format: 3 and "x" give
        // "3 docs in x".
        assertEquals("3 docs in x", new StringMessage("%d docs in %s", 3, "x").getString());

        // After the client id, the arguments are read as key/value pairs: a to "1", b to "true", c
        // to 42.
        PropertiesMessage props = new PropertiesMessage("cid", "a", "1", "b", "true", "c", 42);
        // getProperty converts the stored value to the type of the default: "1" becomes int 1,
        // "true" becomes true, 42 comes back as 42L, and the missing "zz" yields the default "d".
        assertEquals(1, props.getProperty("a", 0));
        assertTrue(props.getProperty("b", false));
        assertEquals(42L, props.getProperty("c", 0L));
        assertEquals("d", props.getProperty("zz", "d"));
        try {
            // A lone "odd" leaves a key without a value, so construction throws
            // IllegalArgumentException.
            new PropertiesMessage("cid", "odd");
            fail("odd pair count");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    @Test
    public void exceptionResponseKeepsMessageOrRewraps() {
        // The exception has a message, so the resulting cause prints exactly like the wrapped
        // exception and carries UNHANDLED_EXCEPTION.
        ExceptionResponse withMessage = new ExceptionResponse(new IllegalStateException("bad state"));
        BradatoException cause = withMessage.getCause();
        assertEquals("java.lang.IllegalStateException: bad state", cause.toString());
        assertEquals(KernelError.UNHANDLED_EXCEPTION, cause.getErrorCode());
        // When the original exception has a message, getCause with a format returns the same cause
        // object and ignores the format.
        assertSame(cause, withMessage.getCause("unused"));

        // A NullPointerException built without a message instead makes getCause build a new
        // exception: its message is formatted ("wrapped 7"), its cause is the plain getCause()
        // result, and the error code is kept.
        ExceptionResponse empty = new ExceptionResponse(new NullPointerException());
        BradatoException wrapped = empty.getCause("wrapped %d", 7);
        assertEquals("wrapped 7", wrapped.getMessage());
        assertSame(empty.getCause(), wrapped.getCause());
        assertEquals(KernelError.UNHANDLED_EXCEPTION, wrapped.getErrorCode());
    }
}
