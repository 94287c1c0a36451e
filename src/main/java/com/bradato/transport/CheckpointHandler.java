package com.bradato.transport;

import com.bradato.messages.PlatformMessage;
import com.bradato.model.BradatoException;

/**
 * This interface represents a component capable of performing various actions to ensure that messages
 * are processed correctly by the infrastructure. The methods defined in this interface describe actions
 * that would most commonly occur at the end of various pipeline stages. Note that when operating in local
 * mode instead of in a cluster there may not be a TransportProvider or other facilities that would
 * necessitate or benefit from checkpoints. This interface provides the necessary semantics for all
 * these usecases.
 *
 * Normally developers who are writing stages will not need to concern themselves with methods in
 * this interface; this is lower-level infrastructure type functionality.
 *
 */
public interface CheckpointHandler {
	/**
	 * Record the fact that a message was completely and successfully processed. Executing this
	 * method may cause the processor to take some action which will allow it to not have to
	 * reprocess the same piece of data if it is for some reason reprocessed, or alternatively may
	 * cause the system to be aware of completion of messages flowing through and modify its internal
	 * state accordingly.
	 *
	 * @throws BradatoException if something such as message acknowledgment fails
	 */
	public void checkpoint() throws BradatoException;

	/**
	 * Record the fact that this message processing resulted in a non recoverable error.  This method
	 * is used to indicate that some action should be performed for this message to indicate its failure
	 * (for example acknowledging the message).  This method should be called as a catch-all to increment
	 * the error count on this message.
	 *
	 * @throws BradatoException
	 */
	public void checkpointFailed() throws BradatoException;

	/**
	 * Indicate this message (from upstream) generated another message (to downstream).
	 * @param m The message
	 */
	public void addChildMessageToCheckpoint(PlatformMessage m);
}
