package com.bradato.messages;

import com.bradato.util.ObjectUtils;

/**
 * Message containing a single String.
 */
public class StringMessage extends AbstractPlatformMessage {

	private String str = null;

	/**
	 * Constructor. Sets the client id to "" and the message id to null.
	 */
	public StringMessage() {
		super.setClientId("");
		super.setMessageId(null);
	}
	
	/**
	 * Constructor with string.
	 * @param strArg string content.
	 */
	public StringMessage(String strArg) {
		// A single string binds to this constructor, not the varargs one, so it is never passed
		// through String.format.
		this();
		setString(strArg);
	}

	/**
	 * Constructor that will use a String.format message.
	 *
	 * @param format String
	 * @param args Object[]
	 */
	public StringMessage(String format, Object... args) {
		// Unlike the no-arg constructor, this passes null to the parent as the client id.
		super(null);
		// Formatting always runs here, so % in the format must match the args.
		setString(String.format(format, args));
	}
	
	/**
	 * @return String
	 */
	public String getString() {
		return str;
	}

	/**
	 * @param str String
	 */
	public void setString(String str) {
		this.str = str;
	}
	
	public String toString() {
		return super.toString() + " " + getString();
	}

    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), str);
    }

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StringMessage) || !super.equals(obj)) {
			return false;
		} 
		
		return ObjectUtils.equals(this.str, ((StringMessage)obj).str);
	}
}
