package com.bradato.sdk.model;

/**
 * Flags to indicate the result from a processing stage that processed a document.
 * 
 */
public enum ProcessingResultCode {
	/**
	 * The document was processed without error.
	 */
	OK,
	/**
	 * For ingest stages, the document should be dropped.  This is used when a stage determines that
	 * the document should not be processed further but no error.  For search stages, this
	 * is used to skip the document in the search result and  move on to the next document.
	 */
	DROP,
	/**
	 * The stage encountered an error during processing.  The original input document should be sent to the failure-recovery
	 * framework for further processing.  This should be rarely used, most transient errors like errors connecting to
	 * an external system should be handled by the stage rather than the document as it could result in a large number
	 * of documents failing.  This should be used for few document specific errors that would affect processing
	 * with this stage like a document being missing a field that the stage requires or a message containing an embedded
	 * document that cannot be parsed. 
	 */
	FAIL,
	/**
	 * A warning was encountered but the document should continue to be processed.  This typically results in a warning
	 * being raised in webUI or other places so a user is aware that the document had a problem during processing.
	 * 
	 */
	WARN,
	/**
	 * For a checkpoint stage, the downstream stages for this document should not be re-run.
	 */
	COMPLETED,
	/**
	 * For a stage, an incoming message was received that this stage does not process and has been 
	 * forwarded to the output immediately.
	 */
	NOT_HANDLED;
	
	
	/**
	 * Maps an external result name to a constant, ignoring case. Both "not_handled" and
	 * "not-handled" give NOT_HANDLED.
	 */
	public static ProcessingResultCode fromExternal(String name)
    {
        // A null name throws NullPointerException here. toLowerCase uses the default locale.
        String lc = name.toLowerCase();
        if ("ok".equals(lc))
        {
            return OK;
        }
        else if ("drop".equals(lc))
        {
            return DROP;
        }
        else if ("fail".equals(lc))
        {
            return FAIL;
        }
        else if ("warn".equals(lc))
        {
            return WARN;
        }
        else if ("not_handled".equals(lc) || "not-handled".equals(lc))
        {
            return NOT_HANDLED;
        }
        else if ("completed".equals(lc))
        	return COMPLETED;
        
        // Reached only when no lowercase form matched. Under a Turkish default locale, "FAIL"
        // lowercases with a dotless i and misses "fail", but this exact-name lookup still resolves
        // it. Any other name throws IllegalArgumentException.
        return Enum.valueOf(ProcessingResultCode.class, name);
    }
}
