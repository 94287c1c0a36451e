/*
 * Static helpers that build index documents for security data and render a binary SID as text. One
 * helper puts an ACL into a document's security.acl field. Two helpers build a principal document
 * whose id is the lowercased GUID of the principal key, and the delete variant fills in a
 * principal named "unknown" of UNKNOWN type and sets DELETE mode.
 */
package com.bradato.model.security;

import com.bradato.model.document.BradatoDocument;
import com.bradato.model.document.DocumentMode;

public class SecurityUtils {
	
	public static final BradatoDocument attachAcl(BradatoDocument doc, BradatoAcl acl) {
		doc.setField("security.acl", acl);
		return doc;
	}
	
	public static final BradatoDocument createIngestDocument(BradatoPrincipal principal) {
		String docId = principal.getPrincipalKey().getGuid().toLowerCase();
		
		BradatoDocument prinDoc = new BradatoDocument(docId);
		prinDoc.setField("security.principal", principal);
				
		return prinDoc;
	}
	
	public static final BradatoDocument createDeleteDocument(BradatoPrincipalKey principalKey) {
		String docId = principalKey.getGuid().toLowerCase();
		
		BradatoDocument prinDoc = new BradatoDocument(docId);
		BradatoPrincipal principal = new BradatoPrincipal(principalKey, "unknown", BradatoPrincipal.PrincipalType.UNKNOWN);
		prinDoc.setField("security.principal", principal);
		prinDoc.setMode(DocumentMode.DELETE);
		
		return prinDoc;
	}
	
	/**
	 * Reads byte 0 as version (must be 1), a count from bytes 1-2, an authority from bytes 4-7
	 * big-endian, then count 4-byte values from byte 8; e.g. 12 bytes 01 01 00 00 00 00 00 05 20
	 * 00 00 00 give "S-1-5-32".
	 */
	public static final String getSidString(final byte[] sid)  {
		if (sid == null) {
			throw new IllegalArgumentException("SID is null");
		} else if (sid.length < 8) {
			throw new IllegalArgumentException("Invalid SID length: " + Integer.toString(sid.length));
		}
		
		long version = sid[0];
		
		if (version != 1) {
			throw new IllegalArgumentException("Invalid SID version: " + Long.toString(version));
		}
		
		long count = sid[2];
		
		// sid[2] becomes the high byte of count and sid[1] the low byte.
		count <<= 8;
		count += (sid[1] & 0xff);
        
		// The array must hold exactly the 8 header bytes plus 4 bytes per sub-authority, so count
		// 1 requires length 12.
		if (sid.length != (8L + (count * 4L))) {
			throw new IllegalArgumentException("Invalid SID length: " + Integer.toString(sid.length));
		}
		
		long rid = 0;

		long authority = 0;
		for (int i = 0; i < 4; i++) {
			authority <<= 8;
			authority += (sid[4+i] & 0xff);
		}
		
		StringBuilder buf = new StringBuilder();
		
		buf
			.append('S')
			.append('-')
			.append(Long.toString(version))
			.append('-')
			.append(Long.toString(authority))
		;
		
		if (count > 0) {
			for (int j = 0; j < count; j++) {
				int offset = j * 4;

				// Each value is built from its last byte down to its first, so bytes 8..11 are
				// read little-endian as one unsigned 32-bit number.
				rid = (sid[11+offset] & 0xff);

				for (int k = 1; k < 4; k++) {
					rid <<= 8;
					rid += (sid[11-k+offset] & 0xff);
				}
				
				buf.append('-').append(Long.toString(rid));
			}
		} else {
			// With a zero count, rid is still 0, so a trailing "-0" is appended, e.g. "S-1-5-0".
			buf.append('-').append(Long.toString(rid));
		}
		
		return buf.toString();
	}

}
