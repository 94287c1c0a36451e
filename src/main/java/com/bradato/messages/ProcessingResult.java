package com.bradato.messages;

import com.bradato.model.BradatoException;
import com.bradato.model.MessageResult;
import com.bradato.model.document.BradatoDocument;
import com.bradato.model.error.ErrorCode;
import com.bradato.model.error.IndexWorkflowError;
import com.bradato.util.ObjectUtils;
import com.bradato.util.StatusListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a way to return the results of IndexProcessor#process(com.bradato.plugin.sdk.DocumentStream document).
 * Use the constructors to specify success or failure, and the other methods of this
 * class to add new documents, messages and statuses.
 */
public class ProcessingResult implements StatusListener, Serializable {

    /**
     * Severity comes from priority, not from declaration order: NOT_HANDLED 0, OK 1, WARN 2, DROP
     * 3, COMPLETED 4, FAIL 5.
     */
    public enum Code {
        /** Handled properly. */
        OK(1),
        /** Dropped by IndexWorkflow or IndexProcessor. */
        DROP(3),
        /** Encountered an error and document should be failed. */
        FAIL(5),
        /** Warning. Same as OK, but log a warning. */
        WARN(2),
        /** For all of the workflows in a queue to mark that no more work is needed as they are not handling it. */
        COMPLETED(4),
        /** If the document is not handled by any workflow in a queue.  Otherwise OK is returned. */
        NOT_HANDLED(0);
        
        private final int priority;
        
        /**
         * @param priority higher values can overwrite lower values
         */
        private Code(int priority) {
            this.priority = priority;
        }
        
        /**
         * @return priority of the mode. Higher values can replace lower values
         *         during IndexProcessor, IndexWorkflow, and Analytic job
         *         processing to determine the most severe processing result.
         */
        public int priority() {
            return this.priority;
        }

        /**
         * Matching is case-insensitive and accepts both "not_handled" and "not-handled". A null
         * value fails at toLowerCase.
         */
        public static Code fromExternal(String value) {
			String mode = value.toLowerCase();
			if ("ok".equals(mode)) {
				return OK;
			} else if ("drop".equals(mode)) {
				return DROP;
			} else if ("fail".equals(mode)) {
				return FAIL;
			} else if ("warn".equals(mode)) {
				return WARN;
			} else if ("not_handled".equals(mode)) {
			    return NOT_HANDLED;
			} else if ("not-handled".equals(mode)) {
			    return NOT_HANDLED;
			} else if ("completed".equals(mode)) {
                return COMPLETED;
			}
				
			// Every constant name is already matched above, so any value reaching here makes
			// valueOf throw IllegalArgumentException.
			return Code.valueOf(value);
		}

    }

	private DocumentList docs = null;
	private MessageList ml = null;
	private MessageResultList mrl = null;
	private Code code;
	private boolean refeedPossible = false;

	private List<Status> statusList = null;

	public ProcessingResult(Code code) {
		this.code = code;
	}

	public ProcessingResult() {
		this.code = Code.OK;
	}

	public Code getCode() {
		return code;
	}

	public void setCode(Code code) {
		this.code = code;
	}

	public DocumentList getDocuments() {
		return this.docs;
	}

	public void setDocuments(DocumentList documents) {
		this.docs = documents;
	}

	public MessageList getMessageList() {
		return this.ml;
	}

	public void setMessageList(MessageList messages) {
		this.ml = messages;
	}

	public void addMessage(PlatformMessage msg) {
		if (this.ml == null) {
			// The list takes the client id of the first message added.
			this.ml = new MessageList(msg.getClientId());
		}
		this.ml.add(msg);
	}

	/**
	 * Adds the document to the internal document list.
	 * 
	 * @param document document to add.
	 * @return this result.
	 */
	public ProcessingResult addDocument(BradatoDocument document) {
		if (docs == null) {
			// The client id isn't used, but provide an empty string and empty
			// routing value.
			docs = new DocumentList("", "");
		}

		docs.add(document);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ProcessingResult(" + super.toString());

		sb.append("Code: ").append(code.toString()).append(", ");
		sb.append("Docs: ").append(docs).append(", ");
		sb.append("Messages: ").append(ml).append(", ");

		sb.append(")");

		return sb.toString();
	}

	/**
	 * Only code, docs and ml are compared. Message results, statuses and refeedPossible are
	 * ignored here and in hashCode.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof ProcessingResult) {
			ProcessingResult result = (ProcessingResult) other;
			return ObjectUtils.equals(code, result.code) && ObjectUtils.equals(docs, result.docs)
					&& ObjectUtils.equals(ml, result.ml);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = ObjectUtils.hashCode(code);
		hash = ObjectUtils.hashCode(hash, docs);
		hash = ObjectUtils.hashCode(hash, ml);
		return hash;
	}

	public void addMessageResult(MessageResult mr) {
		if (this.mrl == null) {
			// The lazily created result list has a null client id.
			this.mrl = new MessageResultList(null);
		}
		mrl.add(mr);
	}

	public MessageResultList getMessageResultList() {
		return this.mrl;
	}

    /**
     * If this method returns true, calls to IndexProcessor#process() may be repeated on the
     * same document in response to a refeed being started on this node.
     * 
     * @return boolean
     */
    public boolean isRefeedPossible() {
        return this.refeedPossible;
    }

    /**
     * Setter
     * @param refeedPossible
     */
    public void setRefeedPossible(boolean refeedPossible) {
        this.refeedPossible = refeedPossible;
    }
	
    public static class Status implements Serializable {

    	
    	/**
    	 * Status is immutable once built.
    	 */
    	private final ErrorCode errorCode;
    	private final Throwable exception;
    	private final String msg;
    	
    	public Status(ErrorCode errorCode, String msg, Throwable exception) {
			this.errorCode = errorCode;
			this.exception = exception;
			this.msg = msg;
    	}

		public ErrorCode getErrorCode() {
			return errorCode;
		}

		public Throwable getThrowable() {
			return exception;
		}

		public String getMessage() {
			return msg;
		}
		
    	@Override
    	public String toString() {
    		return String.format("%s : %s - %s", this.errorCode, this.msg, this.exception == null ? "" : this.exception.getMessage());
    	}
    }

    /**
	 * @return the statuses collected so far, or null if none were added.
	 */
	public List<Status> getStatusList() {
		return this.statusList;
	}
	
	public void warn(BradatoException ae) {
		warn(ae.getErrorCode(), ae, ae.getMessage());
	}
	
	public void warn(ErrorCode ec) {
	    warn(ec, (String)null);
	}

    // Inherited javadocs.
    public void info(String msg, Object ... args) {
        warn(IndexWorkflowError.INFO, null, msg, args);
    }
    
    public void debug(String msg, Object ... args) {
        warn(IndexWorkflowError.DEBUG, null, msg, args);
    }

    public void warn(ErrorCode errorCode, String msg, Object ... args) {
        warn(errorCode, null, msg, args);
    }
    

	// Inherited javadocs.
	public void warn(ErrorCode errorCode, Throwable ex, String msg, Object ... args) {
		// Created lazily, so getStatusList stays null until the first status.
		if (statusList == null) {
			statusList = new ArrayList<Status>();
		}
		
		// Only format the string if we have args. This allows callers to use
		// % freely in the message.
	    String tmp = msg;
		if (args != null && args.length > 0) {
		    tmp = String.format(msg, args);
		}
		
	    // Don't ratchet up to WARN if info or debug messages are sent.
	    if (errorCode != IndexWorkflowError.DEBUG && errorCode != IndexWorkflowError.INFO && this.code.priority < Code.WARN.priority) {
	        // This only raises the code. A code already at or above WARN, such as DROP or FAIL, is
	        // kept.
	        setCode(Code.WARN);
	    }
	    
		statusList.add(new Status(errorCode, tmp, ex));
	}


	public void addStatus(ErrorCode errorCode, Throwable ex, String message) {
		// A status with nothing in it is not recorded.
		if (errorCode != null || ex != null || message != null) {
			addStatus(new Status(errorCode, message, ex));			
		}
	}
	
	public void addStatus(Status status) {
		if (status != null) {
			if (statusList == null) {
				statusList = new ArrayList<Status>();
			}
			statusList.add(status);
		}
	}
	

	public void addStatusAndLog(StatusListener log, Code summaryCode, ErrorCode errorCode, Exception ex, String message, Object ... params) {
    	// The message is always formatted here, even without params, so a literal % must be
    	// escaped. warn is then called without args, so it is not formatted twice.
    	String msg = String.format(message, params);
    	// The summary code is set even if it lowers the current one. warn may then raise it again:
    	// summary OK with a non-INFO, non-DEBUG error code ends as WARN.
    	setCode(summaryCode);
		warn(errorCode, ex, msg);
		// COMPLETED and NOT_HANDLED fall through to default and are logged as errors.
		switch (summaryCode) {
			case WARN:			
			case DROP:
				log.warn(errorCode, ex, msg);
				break;
				
			case OK:
				log.info(msg);
				break;
				
			case FAIL:
			default:
				log.error(errorCode, ex, msg);
				break;
		};
		
	}

	// Inherited javadocs.
	@Override
	public void error(ErrorCode errorCode, Throwable ex, String msg, Object ... params) {
		// Errors are only recorded like warnings. The code rises to WARN at most, never to FAIL.
		warn(errorCode, ex, msg, params);
	}

}
