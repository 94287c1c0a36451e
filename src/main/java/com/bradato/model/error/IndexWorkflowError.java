package com.bradato.model.error;

/**
 * Error category constants and individual error codes associated
 * with the {@link ErrorCode} class.
 */
public final class IndexWorkflowError extends ErrorCode {
    
    
    private static final long serialVersionUID = -3934330304265939738L;
    
    /**
     * The top level category for workflow related messages
     */
    private static final String CATEGORY_INDEX_WORKFLOW = "INDEX_WORKFLOW";
    
        
    
    
    /**
     * Goes through the package-private base constructor and registers nothing.
     */
    private IndexWorkflowError() { }
    
    /**
     * Registers INDEX_WORKFLOW with num. The constants are built in declaration order while this
     * class initializes, and a repeated number aborts initialization of the whole class.
     */
    private IndexWorkflowError(long num) {        
        super(CATEGORY_INDEX_WORKFLOW, num);
    }
    

    /**
     * Indicates a message was ignored.
     */
    public static final ErrorCode IGNORED_MESSAGE = 
            new IndexWorkflowError(1);       
    
    /**
     * Indicates a document hit an error in the ingestion workflow.
     */
    public static final ErrorCode DOCUMENT_ERROR =
            new IndexWorkflowError(2);    
    
    /**
     * Indicates a document hit a warning in the ingestion workflow.
     */
    public static final ErrorCode DOCUMENT_WARNING =
            new IndexWorkflowError(3);       
    
    
    /**
     * Indicates max document ID max value could not be updated
     */
    public static final ErrorCode NO_MAX_VALUE_UPDATE =
            new IndexWorkflowError(4);     
    
    /**
     * Indicates ingestion worker state could not be saved
     */
    public static final ErrorCode STATE_PERSISTENCE_FAILURE =
            new IndexWorkflowError(8);    
    
    /**
     * Indicates data could not be written.
     */

    public static final ErrorCode FAILED_WRITE = 
            new IndexWorkflowError(9);   
    /**
     * Indicates data could not be read.
     */

    public static final ErrorCode FAILED_READ =
            new IndexWorkflowError(10);  
    /**
     * Indicates data could not be read for URI-based DataSource.
     */

    public static final ErrorCode FAILED_URI_READ = 
            new IndexWorkflowError(11);   
    
    /**
     * Indicates something went wrong matching a regular expression.
     */
    public static final ErrorCode REGEX_FAILURE = 
            new IndexWorkflowError(12);
    
    /**
     * Indicates data could not be deleted.
     */
    public static final ErrorCode FAILED_DELETION = 
            new IndexWorkflowError(13);   

    /**
     * Indicates the message received is from a client that wasn't previously
     * registered.
     */
    public static final ErrorCode UNREGISTERED_CLIENT_ID = 
            new IndexWorkflowError(14);   

    /**
     * A required message field was missing.
     */
    public static final ErrorCode MISSING_PROPERTY = 
            new IndexWorkflowError(15);   

    
    /**
     * Indicates the message indicating the ingestion component is finished receiving work was not sent to the distribution library
     */
    public static final ErrorCode FAILED_TO_SEND_FINISHED = 
            new IndexWorkflowError(16);      

    
    /**
     * Unrecognized exception from external library injected into ingestion workflow
     */
    public static final ErrorCode UNKNOWN_EXTERNAL_LIBRARY_ERROR = 
            new IndexWorkflowError(17);   
    
    /**
     * The xml response was unable to be parsed.
     */
    public static final ErrorCode XML_PARSE_ERROR= 
            new IndexWorkflowError(18);

    
    
    /**
     * The xml could not be handled.
     */
    public static final ErrorCode XML_HANDLING_ERROR= 
            new IndexWorkflowError(19);
    
    /**
     * An invalid field type was encountered.
     */
    public static final ErrorCode INVALID_FIELD_TYPE= 
            new IndexWorkflowError(20);

    
    /**
     * External processing failed.
     */
    public static final ErrorCode EXTERNAL_PROCESSING_FAILED= 
            new IndexWorkflowError(21);
    /**
     * Indicates a component was not able to be loaded.  
     * Further details should be provided in the message.
     */
    public static final ErrorCode EXTERNAL_LIBRARY_LOAD_ERROR = 
            new IndexWorkflowError(22);
    
    /**
     * Indicates a component was not able to be initialized.  
     * Further details should be provided in the message.
     */
    public static final ErrorCode EXTERNAL_LIBRARY_INITIALIZATION_ERROR = 
            new IndexWorkflowError(23);

    /**
     * Indicates an external component received a configuration
     * item it didn't know how to process
     */
    public static final ErrorCode EXTERNAL_LIBRARY_CONFIGURATION_ERROR = 
            new IndexWorkflowError(24);
    
    /**
     * Indicates general initialization error of ingestion workflow.
     */
    public static final ErrorCode INITIALIZATION_ERROR = 
            new IndexWorkflowError(25);
    
    /**
     * Code 26. Numbers 5 to 7 are not assigned in this class. A new constant must use a number not
     * yet registered under INDEX_WORKFLOW; the highest used here is 46.
     */
    public static final ErrorCode PROCESSING_TIMEOUT = 
            new IndexWorkflowError(26);

     /**
     * Component branch key is invalid
     */
    public static final ErrorCode INVALID_BRANCH = 
            new IndexWorkflowError(27);
    
    /**
     * Component has too many branches.
     */
    public static final ErrorCode TOO_MANY_BRANCHES = 
            new IndexWorkflowError(28);
    
        
    /**
     * Component received data of an invalid field type.
     */
    public static final ErrorCode INVALID_FIELD_VALUE_TYPE = 
            new IndexWorkflowError(29);
    
    /**
     * The locale component did not have any knowledge of this locale.
     */
    public static final ErrorCode NO_LOCALE_INFO_AVAILABLE = 
            new IndexWorkflowError(30);
    
    /**
     * Indicates a particular entity type was not found in the
     * in-memory lexicon.
     */
    public static final ErrorCode INVALID_ENTITY_TYPE = 
            new IndexWorkflowError(31);
    
    /**
     * Indicates a document could not be augmented using tokenizer.
     */
    public static final ErrorCode NOT_TOKENIZED = 
            new IndexWorkflowError(32);
    /**
     * Indicates the creation of a directory failed.  This is usually caused by IO error, insufficient
     * privileges, or lack of available file descriptors.
     */
    public static final ErrorCode FAILED_MKDIR = 
            new IndexWorkflowError(33); 
    
    /**
     * Indicates a stream was truncated and the rest cannot be read.
     */
    public static final ErrorCode STREAM_TRUNCATED = 
            new IndexWorkflowError(34); 
    
    /**
     * Indicates that when a document was about to be routed from the worker based on ID, it was not
     * able to determine what node it should be routed to
     */
    public static final ErrorCode DOCUMENT_ROUTING_ERROR = 
            new IndexWorkflowError(35); 
    
    
    /**
     * Indicates an indexed document is missing a required field, or it is in the index
     * workflow and it is completely missing the id.
     */
    public static final ErrorCode MISSING_REQUIRED_FIELD = 
            new IndexWorkflowError(36); 
    
    /**
     * An informational message.
     */
    public static final ErrorCode INFO = 
            new IndexWorkflowError(37); 
    
    /**
     * A message supplying information for debugging problems.
     */
    public static final ErrorCode DEBUG = 
            new IndexWorkflowError(38); 
    
    /**
     * This sink could not process a bulk update.
     */
    public static final ErrorCode BULK_UPDATE_ERROR = 
            new IndexWorkflowError(39); 
    
    /**
     * The encoding component did not have any knowledge of this encoding, so the default will be used.
     */
    public static final ErrorCode NO_ENCODING_INFO_AVAILABLE = 
            new IndexWorkflowError(40);
    
    /**
     * Indicates a document could not be augmented using text decoder.
     */
    public static final ErrorCode FAILED_DECODE = 
            new IndexWorkflowError(41);
    
    /**
     * Indicates a document could not be augmented using text encoder.
     */
    public static final ErrorCode FAILED_ENCODE = 
            new IndexWorkflowError(42);
    
    /**
     * Indicates a URI could not be parsed.
     */
    public static final ErrorCode URI_PARSE_ERROR = 
            new IndexWorkflowError(43);
    
    /**
     * Code 44, a separate code from NOT_TOKENIZED (32). The two never compare equal.
     */
    public static final ErrorCode TOKENIZED = 
            new IndexWorkflowError(44);
    
    /**
     * Indicates a document could not be augmented text conversion.
     */
    public static final ErrorCode FAILED_CONVERSION = 
            new IndexWorkflowError(45);
    
    /**
     * Indicates a message that cannot be routed.  Usually none of your routing options
     * were true or a default was not configured indicating fail-over routing is not desired.
     */
    public static final ErrorCode NO_MATCHING_ROUTING_FILTER = 
            new IndexWorkflowError(46);
    
}
