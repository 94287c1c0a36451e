package com.bradato.messages;

/**
 * Response message returned by DocumentReceiver.
 */
public class DocumentReceiverResponse extends AbstractPlatformMessage {

	// For Java Serialization
	private DocumentReceiverResponse() {
	}
	
	public DocumentReceiverResponse(String cid) {
		super(cid);
	}
	
	/**
	 * -1 means the count was never set.
	 */
	private int documentsReceived = -1;

	/**
     * @return the documentsReceived
     */
    public int getDocumentsReceived() {
        return documentsReceived;
    }

    /**
     * @param documentsReceived the documentsReceived to set
     */
    public void setDocumentsReceived(final int documentsReceived) {
        this.documentsReceived = documentsReceived;
    }
    
    /**
     * documentsReceived takes no part in equals or hashCode.
     */
    public int hashCode() {
        return super.hashCode();
    }
    

    public boolean equals(final Object other) {
        return other instanceof DocumentReceiverResponse && 
               super.equals(other);
    }

}
