/*
 * Tests for coded exceptions, whose toRemoteException makes an equal copy with the causes replaced
 * by BradatoRemoteException, for MultiException, which merges several exceptions into one message
 * and one stack trace, and for DefaultEndpoints, which derives ports and URIs from a base port and
 * named offsets.
 */
package com.bradato.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradato.model.error.KernelError;
import com.bradato.model.error.QueryParserError;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** Coded exceptions and their remote copies, MultiException, and endpoint URIs and ports. */
public class ExceptionsAndEndpointsTest {

    @Test
    public void codedExceptionsMakeRemoteSafeCopies() {
        // The cause chain is IOException over NullPointerException, and the message is formatted
        // from the arguments into "failed x at 5%".
        ConnectorException original = new ConnectorException(KernelError.UNHANDLED_EXCEPTION,
                new IOException("io", new NullPointerException("npe")), "failed %s at %d%%", "x", 5);
        // The copy equals the original and has the same message and stack trace; each cause in the
        // chain becomes a BradatoRemoteException that prints the original class name and message.
        ConnectorException remote = original.toRemoteException();
        assertEquals("failed x at 5%", remote.getMessage());
        assertEquals(original, remote);
        assertTrue(remote.getCause() instanceof BradatoRemoteException);
        assertEquals("java.io.IOException: io", remote.getCause().toString());
        assertEquals("java.lang.NullPointerException: npe", remote.getCause().getCause().toString());
        assertArrayEquals(original.getStackTrace(), remote.getStackTrace());

        // The QUERY_PARSE_FAILURE code is set without being passed in, and the remote copy keeps
        // the query string.
        QueryParserException parse = new QueryParserException(new IllegalStateException("x"), "a AND", "bad at %d", 5);
        assertEquals(QueryParserError.QUERY_PARSE_FAILURE, parse.getErrorCode());
        assertEquals("a AND", parse.toRemoteException().getQueryString());
        assertEquals(parse, parse.toRemoteException());
        TransformerException transform = new TransformerException(KernelError.UNHANDLED_EXCEPTION, "field %s", "f");
        assertEquals("field f", transform.toRemoteException().getMessage());

        // The message numbers each exception from 1 in the order added, with two spaces before its
        // text; getCause returns the first exception.
        MultiException multi = new MultiException(new RuntimeException("a"), new IllegalStateException("b"));
        multi.add(new Exception("c"));
        assertEquals("Multiple exceptions occurred:\nException #1:  a\nException #2:  b\nException #3:  c", multi.getMessage());
        assertEquals("a", multi.getCause().getMessage());
        // The merged trace is the three traces joined; each is as deep as one created in this
        // method, hence 3 times that depth.
        assertEquals(3 * new Exception().getStackTrace().length, multi.getStackTrace().length);
        assertEquals(1, new MultiException(Arrays.<Exception>asList(new Exception("x"))).getExceptions().size());
    }

    @Test
    public void computesPortsAndUrisFromABasePort() {
        // getPort adds the offset to the base port: 8000 plus 1 for the receiver gives 8001.
        assertEquals(8001, DefaultEndpoints.getPort(8000, DefaultEndpoints.Ports.RECEIVER_PORT_OFFSET));
        assertEquals("secure.receiver.port.offset", DefaultEndpoints.Ports.SECURE_RECEIVER_PORT_OFFSET.getPropertyName());
        assertEquals("http://h:8001/doc", DefaultEndpoints.getRemoteDocumentReceiver("h", 8001));
        // A null path yields no path segment.
        assertEquals("http://h:1", DefaultEndpoints.getUri("h", 1, null));
        // From base port 8000, the secure "doc" endpoint gives https on 8002, and the non-secure
        // "message" endpoint gives http on 8001.
        assertEquals("https://h:8002/doc", DefaultEndpoints.getRemoteEndpointUriFromBaseport("h", 8000, "doc", true));
        assertEquals("http://h:8001/message", DefaultEndpoints.getRemoteEndpointUriFromBaseport("h", 8000, "message", false));
    }
}
