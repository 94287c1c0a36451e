package com.bradato.transport;

/**
 * Base interface for an object sent to and from the Bradato platform.
 */
public interface Message extends CheckpointHandler {
	/**
	 * This property is set on message when it is sent from one component to another inside the Bradato Platform.
	 * Its value is the timestamp at which the message was sent. This property can be used by components that are
	 * interested in performance statistics internal to a performance bottleneck.
	 */
	public static final String MESSAGE_SEND_TIME_PROP = "msgSendTime";

	//Message properties
	public abstract void setProperty(String key, Object value);
	/**
	 * Looks up a property stored with setProperty, such as MESSAGE_SEND_TIME_PROP, which holds the
	 * time the message was sent.
	 */
	public abstract Object getProperty(String key);
	public abstract void removeProperty(String key);

	/**
	 * A Message is itself a CheckpointHandler and also carries one here. The two need not be the
	 * same object.
	 */
	public abstract CheckpointHandler getCheckpointHandler();
	public abstract void setCheckpointHandler(CheckpointHandler checkpointHandler);

	/**
	 * Return whether this message is a redelivered message - i.e. it has already
	 * been delivered some number of times to the pipeline and returned here after
	 * failing to process at some point.
	 *
	 * NOTE: Some transports (files and URLs) do not guarantee that the redelivered flag will
	 * be set in all cases for example if an unexpected failure occurs after the message is delivered
	 * from the transport to the pipeline.
	 *
	 * @return True if this is a redelivered message.
	 */
	public boolean isRedelivered();
	/**
	 * Set the redelivered flag.
	 * @see #isRedelivered()
	 * @param flag The redelivered flag.
	 */
	public void setRedelivered(boolean flag);
}
