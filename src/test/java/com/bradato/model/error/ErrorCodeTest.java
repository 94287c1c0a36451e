/*
 * Checks the global registry of error codes, keyed by category and number. Constructing a code
 * registers it, ErrorCode.getErrorCode returns that same registered instance, and toString joins
 * the category and the number with a hyphen. A second code that reuses an existing category and
 * number pair is rejected.
 */
package com.bradato.model.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Registered error codes: lookup, text form and equality. */
public class ErrorCodeTest {

    @Test
    public void findsRegisteredCodesByCategoryAndNumber() {
        // A lookup gives back the registered constant itself, and a number that no code uses gives
        // null.
        assertSame(SchemaError.UNKNOWN_FIELD_ERROR, ErrorCode.getErrorCode("SCHEMA", 1));
        assertEquals("SCHEMA-1", SchemaError.UNKNOWN_FIELD_ERROR.toString());
        assertEquals(IndexWorkflowError.INFO,
                ErrorCode.getErrorCode(IndexWorkflowError.INFO.getCategory(), IndexWorkflowError.INFO.getCode()));
        assertSame(SearchEngineError.QUERY_EXPIRED,
                ErrorCode.getErrorCode(SearchEngineError.QUERY_EXPIRED.getCategory(), SearchEngineError.QUERY_EXPIRED.getCode()));
        assertNull(ErrorCode.getErrorCode("SCHEMA", 9999));
    }

    @Test(expected = RuntimeException.class)
    public void rejectsADuplicateCategoryAndNumber() {
        // Confirms that SCHEMA/1 is already taken before building the clashing anonymous subclass,
        // whose constructor must throw a RuntimeException.
        assertEquals(1, SchemaError.UNKNOWN_FIELD_ERROR.getCode());
        new ErrorCode("SCHEMA", 1) {
            private static final long serialVersionUID = 1L;
        };
    }
}
