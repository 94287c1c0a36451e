package com.bradato.model.document;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum DocumentMode {
	ADD, 
	DELETE,
	/**
	 * A document that is returned from a Query
	 */
	RESULT,
	/**
	 * A partial document where only the specified fields should be updated.
	 */
	PARTIAL, 
	/**
	 * A document that should be added to the index, but only if it doesn't already exist.
	 * More or less an "insert if not exists" type of operation.
	 */
	CREATE;
	
	/**
	 * Converts mode names in any case
	 * to DocumentMode.
	 */
	public static DocumentMode fromExternal(String value) {
		// The five known names match in any case. Other text goes to Enum.valueOf unchanged, which
		// throws IllegalArgumentException for an unknown name. A null value throws at toLowerCase.
		String mode = value.toLowerCase();
		if ("add".equals(mode))
			return ADD;
		else if ("delete".equals(mode))
			return DELETE;
		else if ("result".equals(mode))
			return RESULT;
		else if ("partial".equals(mode))
			return PARTIAL;
		else if ("create".equals(mode))
			return CREATE;
		else
			return Enum.valueOf(DocumentMode.class, value); 
	}
}
