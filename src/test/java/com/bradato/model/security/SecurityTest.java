/*
 * Checks ACL building and merging, the security documents built for ingest and delete, and the
 * conversion of binary SIDs to text. Permissions compare without regard to case, an entry refuses
 * an empty permission list, and an ACL holds a given entry once. Merging a denial for a principal
 * with a grant adds a separate entry, while merging a grant combines it with the earlier grant and
 * leaves the shared anonymous read entry as it is. Principal keys become lower-cased document ids.
 */
package com.bradato.model.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.model.document.BradatoDocument;
import com.bradato.model.document.DocumentMode;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** ACLs and their entries, security documents for ingest, and SID strings. */
public class SecurityTest {

    private static final BradatoPrincipal ALICE =
            new BradatoPrincipal("corp", "S-1-5-ABC", "alice", BradatoPrincipal.PrincipalType.USER);

    /**
     * Keeps the low eight bits of each int, so values such as 0xff can be written without casts.
     */
    private static byte[] bytes(final int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void buildsAnAclAndChecksEntryPermissions() {
        // Three permissions are given but the entry holds two, as the first two count as one.
        BradatoAclEntry entry = new BradatoAclEntry(ALICE,
                Arrays.asList(new BradatoPermission("READ"), BradatoPermission.READ, new BradatoPermission("write")), false);
        BradatoAclEntry denied = new BradatoAclEntry(
                new BradatoPrincipal("corp", "G1", "admins", BradatoPrincipal.PrincipalType.GROUP),
                Collections.singletonList(BradatoPermission.READ), true);
        BradatoAcl acl = new BradatoAcl("doc-acl");
        assertTrue(acl.addEntry(entry));
        assertTrue(acl.addEntry(denied));
        // Adding the same entry again returns false and the size stays at two.
        assertFalse(acl.addEntry(entry));
        assertEquals(2, acl.size());
        assertSame(entry, acl.entries().nextElement());
        assertEquals(2, entry.getPermissions().size());
        // Permission checks ignore case: Write matches write.
        assertTrue(entry.checkPermission(new BradatoPermission("Write")));
        assertFalse(entry.checkPermission(new BradatoPermission("delete")));
        assertTrue(entry.addPermission(new BradatoPermission("delete")));
        assertFalse(entry.addPermission(new BradatoPermission("DELETE")));
        // A denial merged for a principal that already has a grant stays a negative entry of its own.
        assertTrue(acl.mergeEntry(new BradatoAclEntry(ALICE, Collections.singletonList(new BradatoPermission("admin")), true)));
        assertEquals(3, acl.size());
        // The denial went into its own entry, so the original grant still lacks admin.
        assertFalse(entry.checkPermission(new BradatoPermission("admin")));
        assertTrue(BradatoAcl.ANON_ACL.iterator().next().checkPermission(BradatoPermission.READ));
        // A grant merged into an earlier grant leaves a merged entry the set still finds, and the
        // shared anonymous entry is left as it is.
        BradatoAcl merging = new BradatoAcl("merging");
        merging.addEntry(new BradatoAclEntry(ALICE, Collections.singletonList(BradatoPermission.READ), false));
        merging.addEntry(BradatoAclEntry.ANON_READ);
        BradatoPermission write = new BradatoPermission("write");
        assertTrue(merging.mergeEntry(new BradatoAclEntry(ALICE, Collections.singletonList(write), false)));
        assertTrue(merging.mergeEntry(new BradatoAclEntry(BradatoPrincipal.ANONYMOUS_USER, Collections.singletonList(write), false)));
        // The first entry is now the merged grant, holding READ then write in merge order.
        BradatoAclEntry merged = merging.iterator().next();
        assertEquals(Arrays.asList(BradatoPermission.READ, write), merged.getPermissions());
        // The merged entry is still found as present, so adding it again returns false.
        assertFalse(merging.addEntry(merged));
        // Merging write for the anonymous user leaves the shared ANON_READ constant without write.
        assertFalse(BradatoAclEntry.ANON_READ.checkPermission(write));
        try {
            acl.checkPermission(ALICE, BradatoPermission.READ);
            fail();
        } catch (UnsupportedOperationException expected) {
            // the ACL itself cannot answer
        }
        try {
            new BradatoAclEntry(ALICE, Collections.<BradatoPermission>emptyList(), false);
            fail();
        } catch (IllegalArgumentException expected) {
            // no permissions
        }
    }

    @Test
    public void preparesSecurityDocuments() {
        BradatoAcl acl = new BradatoAcl("a");
        // attachAcl stores the ACL object itself as the document's first ACL field value.
        BradatoDocument doc = SecurityUtils.attachAcl(new BradatoDocument("d1"), acl);
        assertSame(acl, doc.getFirstValue(BradatoAcl.FIELD_ACL));
        BradatoDocument ingest = SecurityUtils.createIngestDocument(ALICE);
        // The id joins domain and SID with a colon, lower-cased.
        assertEquals("corp:s-1-5-abc", ingest.getId());
        assertSame(ALICE, ingest.getFirstValue("security.principal"));
        // Upper-case key parts give the same lower-case id, and the document is in DELETE mode.
        BradatoDocument delete = SecurityUtils.createDeleteDocument(new BradatoPrincipalKey("CORP", "S-1-5-ABC"));
        assertEquals("corp:s-1-5-abc", delete.getId());
        assertEquals(DocumentMode.DELETE, delete.getMode());
        BradatoGroupMembership link = new BradatoGroupMembership(ALICE.getPrincipalKey(), new BradatoPrincipalKey("corp", "G1"));
        // Memberships are equal when built from equal keys, whether a key comes from a principal
        // or is built directly.
        assertEquals(link, new BradatoGroupMembership(new BradatoPrincipalKey("corp", "S-1-5-ABC"), new BradatoPrincipalKey("corp", "G1")));
    }

    @Test
    public void convertsSidBytesToText() {
        // Each case pairs a binary SID with the text it must produce.
        assertEquals("S-1-5-32-544", SecurityUtils.getSidString(bytes(1, 2, 0, 0, 0, 0, 0, 5, 32, 0, 0, 0, 0x20, 2, 0, 0)));
        assertEquals("S-1-5-4294967295", SecurityUtils.getSidString(bytes(1, 1, 0, 0, 0, 0, 0, 5, 0xff, 0xff, 0xff, 0xff)));
        assertEquals("S-1-1-0", SecurityUtils.getSidString(bytes(1, 0, 0, 0, 0, 0, 0, 1)));
        assertEquals("S-1-16777216-0", SecurityUtils.getSidString(bytes(1, 0, 0, 0, 1, 0, 0, 0)));
        // Each bad input must throw IllegalArgumentException; fail stops the test at the first one
        // that returns text instead.
        for (byte[] bad : new byte[][] {null, new byte[7], bytes(2, 0, 0, 0, 0, 0, 0, 5), bytes(1, 1, 0, 0, 0, 0, 0, 5)}) {
            try {
                SecurityUtils.getSidString(bad);
                fail();
            } catch (IllegalArgumentException expected) {
                // null, short, wrong version or wrong length
            }
        }
    }
}
