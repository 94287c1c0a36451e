package com.bradato.sdk.model;

import com.bradato.model.document.DocumentMode;
import com.bradato.model.error.ErrorCode;

import java.util.Date;

/**
 * Defines the read-only interface to a document that was modified by a pipeline stage.  Contains the
 * document representation as well as the processing result that indicates whether the pipeline should
 * continue to process the document further.
 *
 */
public interface ReadOnlyDocumentResult {

	/**
	 * Get the code indicating the result of the processing of the document by the stage.
	 */
	public ProcessingResultCode getCode();

	/**
	 * Get the mode for the document
	 * @return The mode
	 */
	public DocumentMode getMode();

	/**
	 * Get the document id for this
	 * @return The id
	 */
	public String getDocId();

	/**
	 * True if the document processing was successful, false if not due to an error.
	 * @return True if successful
	 */
	public boolean isOK();

	/**
	 * True if the document should be dropped.
	 * @return True if dropped
	 */
	public boolean isDrop();

	/**
	 * The exception that occured if the ProcessingResultCode is FAIL.
	 * @return The exception
	 */
	public Exception getException();

	/**
	 * The stage this result came back from, the same stage whose client id getClientId reports.
	 */
	public String getStageName();

	/**
	 * Text that accompanies getCode. When the code is FAIL, the error itself is in getException
	 * and getErrorCode.
	 */
	public String getStatusMessage();

	/**
	 * Returns the correlation id for the message; this can be null.
	 *
	 * @return Correlation id, can be null.
	 */
	public String getCorrelationId();

	/**
	 * Get the refeed flag, i.e. whether this document was processed as part of the startup refeed.
	 *
	 * @return The refeed flag.
	 */
	public boolean isRefeed();

	/**
	 * Get the timestamp the result was returned.
	 */
	public Date getTimestamp();

	/**
	 * Describes the document operation, separately from the processing outcome that getCode
	 * reports.
	 */
	public boolean isAdd();

	/**
	 * Checked separately from isAdd, so neither should be derived from the other.
	 */
	public boolean isDelete();
	
	/**
	 * Returns the global error code attached to this document result that indicates the type of error to the downstream stages.
	 * Will be NONE if there was no declared error type for the document.
	 * This error code will be set on the document once it passes through a stage that
	 * marks it as a FAIL.  It should not be set on an input document to a stage.
	 * @return The global error code or NONE if success.
	 */
	public ErrorCode getErrorCode();
	
	/**
	 * @return The client id for the stage this result came back from 
	 * or null if not sent directly back for the current application.
	 */
	public String getClientId();
}
