package com.bradato.messages;

import com.bradato.model.MessageResult;

/**
 * Message which holds a single acknowledgment for a set of messages. This is a
 * helper class for when multiple PlatformMessages are added to a MessageList.
 */
public class MessageResultList extends AbstractListMessage<MessageResult> implements PlatformMessage {

	// For Java Serialization
	@SuppressWarnings("unused")
    private MessageResultList() {}

	/**
	 * Constructor with client id.
	 * 
	 * @param clientId identifier for this message. Can be null.
	 */
	public MessageResultList(String clientId) {
		setClientId(clientId);
		// The message id is cleared after the client id is set; the other constructor does the
		// same.
		setMessageId(null);
	}
	
	public MessageResultList(String clientId, MessageResult ... results) {
		// Presizes to the number of results; a null array fails here.
		super(results.length);
		setClientId(clientId);
		setMessageId(null);
		for (MessageResult result : results) {
			this.add(result);
		}
	}
	
	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Object other) {
		return other instanceof MessageResultList && super.equals(other);
	}

	@Override
	protected MessageResult clone(MessageResult tmp) {
		try {
			return tmp.clone();
		} catch (CloneNotSupportedException e) {
			// Rethrown unchecked because this override cannot declare CloneNotSupportedException.
			throw new RuntimeException(e);
		}
	}

}
