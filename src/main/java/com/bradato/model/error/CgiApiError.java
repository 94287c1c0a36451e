package com.bradato.model.error;

/**
 * Error category constants and individual error codes associated
 * with the {@link ErrorCode} class.
 */
public final class CgiApiError extends ErrorCode {
    
    
    private static final long serialVersionUID = -3934330304265939738L;
    
    /**
     * The top level category for CGI API parser messages
     */
    private static final String CGI_API_PARSER = "CGI_API_PARSER";
    
        
    
    
    /**
     * Uses the package-private ErrorCode() constructor, so nothing is registered.
     */
    private CgiApiError() { }
    
    /**
     * Registers CGI_API_PARSER with num. A repeated number throws during class initialization.
     */
    private CgiApiError(long num) {        
        super(CGI_API_PARSER, num);
    }
    

    /**
     * Indicates an invalid parameter was supplied.
     */
    public static final ErrorCode CGI_API_INVALID_PARAMETER = 
            new CgiApiError(1);   
    
    /**
     * Indicates a required parameter was missing.
     */
    public static final ErrorCode MISSING_REQUIRED_PARAMETER = 
            new CgiApiError(2);  
    
    
    
   
}
