package com.bradato.sdk.model;

import com.bradato.messages.PlatformMessage;

import java.util.Date;
import java.util.List;

/**
 * Read only view of a message result.
 *
 */
public interface ReadOnlyMessageResult {

    /**
     * @return The number of messages in the new message list
     */
    public int getNewMessagesCount();

    /**
     * @return The new message list that was returned as part of this
     * message result.  This is a view of the messages, if modifications on the list
     * are needed, a new list must be provided.
     */
    public Iterable<PlatformMessage> getNewMessages();

    /**
     * @return The message class of this result, or null if none was set.
     */
    public Class<? extends PlatformMessage> getMessageClass();

    /**
     * Get the code indicating the result of the processing of the document by the stage.
     *
     * @return The processing result code.
     */
    public ProcessingResultCode getCode();

    /**
     * The stage this result came back from, the same stage getClientId identifies.
     */
    public String getStageName();

    /**
     * Text that accompanies getCode. On FAIL, getCause holds the underlying error and getCauses
     * may hold several. Unlike the document result, these are Throwables rather than Exceptions.
     */
    public String getStatusMessage();

    /**
     * Get the exception if ProcessingResultCode is FAIL.
     * @return The underlying exception if the ProcessingResultCode is FAIL.
     */
    public Throwable getCause();

    /**
	 * Get the refeed flag, i.e. whether this document was processed as part of the startup refeed.
	 *
	 * @return The refeed flag.
	 */
	public boolean isRefeed();

	/**
	 * Get the timestamp the result was returned.
	 * @return The timestamp the result was returned.
	 */
    public Date getTimestamp();
    
    /**
	 * @return The client id for the stage this result came back from 
	 * or null if not sent directly back for the current application.
	 */
	public String getClientId();

    /**
     * @return the list of causes if an error occurred
     */
    List<Throwable> getCauses();
}
