package com.bradato.messages;

import com.bradato.model.BradatoException;
import com.bradato.model.BradatoRemoteException;
import com.bradato.util.ObjectUtils;

/**
 * Return an Error as a PlatformMessage.
 */
public class ExceptionResponse extends AbstractPlatformMessage {

	// For Java Serialization
	private ExceptionResponse() {}
	
	public ExceptionResponse(Throwable e) {
		setCause(e);
	}

	/** Root cause throwable. */
	private BradatoException cause;
	
	/**
	 * @return the cause
	 */
	public BradatoException getCause() {
		return cause;
	}

	/**
	 * @param t the cause to set
	 */
	public void setCause(Throwable t) {
		// Any Throwable is converted with toRemoteException, so cause only ever holds an
		// BradatoException.
		this.cause = BradatoRemoteException.toRemoteException(t);
	}

	/**
	 * Returns the cause if it has an original message. Otherwise returns a new
	 * exception with the cause's error code and stack trace, wrapping the cause
	 * and using the given message.
	 * 
	 * @param messsage if the cause has no original message to use with new exception.
	 * @param args formatting arguments for message.
	 * @return exception or null if no cause is set.
	 */
	public BradatoException getCause(String messsage, Object ... args) {
		if (cause != null) {
			String original = cause.getOriginalMessage();
			// A null or empty original message gets a wrapper with the caller's message. The
			// cause's error code and stack trace are kept so the trace still points at the
			// original failure.
			if (original == null || original.length() == 0) {
				BradatoException e = new BradatoException(cause.getErrorCode(), cause, messsage, args);
				e.setStackTrace(cause.getStackTrace());
				return e;
			} else {
				return cause;
			}
		}
		
		// Null only when no cause has been set.
		return null;
	}
	
    public int hashCode() {
        return ObjectUtils.hashCode(super.hashCode(), cause);
    }
    
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ExceptionResponse) || !super.equals(other)) {
			return false;
		} else {
			return ObjectUtils.equals(cause, ((ExceptionResponse)other).cause);
		}
	}
}
