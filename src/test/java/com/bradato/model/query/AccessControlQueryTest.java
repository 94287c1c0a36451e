/*
 * Covers the access-control query node, which wraps a user query together with a principal query
 * and an allow join expression. It prints that node and its parameters in the query language,
 * parses the printed text back to an equal tree, reads the typed parameters and validates them. A
 * second test checks that a CGI request whose principal name is empty yields no principal.
 */
package com.bradato.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.bradato.messages.CgiRequest;
import com.bradato.messages.QueryRequest;
import com.bradato.util.parser.QueryParsers;

import java.util.Arrays;

import org.junit.Test;

/** Tests queries run on behalf of a principal and restricted by access control lists. */
public class AccessControlQueryTest {

    /** The ACL node prints query, acl and principal, then its join key and expressions. */
    @Test
    public void restrictsQueryToPrincipal() {
        final PhraseQuery user = new PhraseQuery("q", "x");
        final AccessControlQuery acl = new AccessControlQuery(user, new PhraseQuery("user", "bob"),
                new JoinExpression("a", "b"));
        acl.setParameter("on", "acl");
        assertEquals("ACL(q:\"x\",FALSE(),user:\"bob\",on=\"acl\",allow=\"a=b\")", acl.toString());

        acl.setParameter("deny", "c=d");
        acl.setParameter("acl.anonymous", "anon");
        acl.setParameter("method", "SUBSET");
        acl.setParameter("limit", "5");
        // The zone list "z1, z2" is stored as two zones and printed without the space, and the
        // method value SUBSET is printed in lower case.
        acl.setParameter("unsecuredZones", "z1, z2");
        assertEquals("ACL(q:\"x\",FALSE(),user:\"bob\",on=\"acl\",allow=\"a=b\",deny=\"c=d\",acl.anonymous=\"anon\","
                + "unsecuredZones=\"z1,z2\", method=\"subset\", limit=5)", acl.toString());
        // Round trip: parsing the printed text must give a query equal to the one that produced
        // it.
        assertEquals(acl, new QueryParsers().parse(acl.toString()));
        assertEquals(AccessControlQuery.Method.SUBSET, acl.getMethod());
        assertEquals(5, acl.getLimit());
        assertEquals(Arrays.asList("z1", "z2"), acl.getUnsecuredZones());
        assertEquals(new JoinExpression("c", "d"), acl.getDenyExpression());
        // optimize keeps the node while an ACL is present; with a null ACL it collapses to the
        // bare user query.
        assertSame(acl, acl.optimize());
        assertSame(user, new AccessControlQuery(user, null).optimize());
        assertEquals(acl, acl.clone());

        // An unknown method, a negative limit and a non-boolean value for "recursive" must each
        // throw IllegalArgumentException.
        for (Object[] bad : new Object[][] {{"method", "union"}, {"limit", -1}, {"recursive", "maybe"}}) {
            try {
                acl.setParameter((String) bad[0], bad[1]);
                fail(Arrays.toString(bad));
            } catch (final IllegalArgumentException e) {
                // expected
            }
        }
    }

    /** A CGI realm with an empty principal name makes no principal. */
    @Test
    public void emptyPrincipalNameMakesNoPrincipal() throws Exception {
        final CgiRequest anonymous = new CgiRequest("c");
        // The principal name parameter at the end of the query string is present but has an empty
        // value.
        anonymous.setCgiParameters("q=hello&security.realmId=r&security.principalName=", "UTF-8");
        assertNull(QueryRequest.create(anonymous).getPrincipal());
    }
}
