package com.bradato.model.error;

/**
 * Error category constants and individual error codes associated
 * with the {@link ErrorCode} class.
 */
public final class RelevancyError extends ErrorCode {
    
    
    private static final long serialVersionUID = -3934330304215999738L;
    
    /**
     * The top level category for relevancy related messages
     */
    private static final String RELEVANCY = "RELEVANCY";
    
    private RelevancyError() { }
    
    /**
     * Registers RELEVANCY with num. A repeated number makes initialization of this class fail.
     */
    private RelevancyError(long num) {        
        super(RELEVANCY, num);
    }
    

    /**
     * An invalid configuration.
     */
    public static final ErrorCode CONFIGURATION_ERROR = 
        new RelevancyError(1);   
    
    /**
     * Numbers run 1 to 3 in this class; a new code needs an unused one.
     */
    public static final ErrorCode UNSUPPORTED_SCORE_MODE = 
        new RelevancyError(2);
    

    public static final ErrorCode ILLEGAL_BOOST = 
        new RelevancyError(3); 

}
