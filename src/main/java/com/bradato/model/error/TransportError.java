/*
 * Defines transport error codes under the "TRANSPORT" category, numbered 1 through 6. The class is
 * not final and its numbered constructor is protected, so subclasses may add codes to the same
 * category.
 */
package com.bradato.model.error;

/**
 * Collection of transport errors.
 */
public class TransportError extends ErrorCode
{
    private static final long serialVersionUID = 2007400846365575882L;
    private static final String TRANSPORT_CATEGORY = "TRANSPORT";
    
    private TransportError() {}
    
    protected TransportError(long code)
    {
        super(TRANSPORT_CATEGORY, code);
    }
    
    /**
     * These two constants are typed as TransportError rather than ErrorCode, so they fit where a
     * TransportError is required.
     */
    public static final TransportError RECEIVE_ERROR = new TransportError(1);
    public static final TransportError SEND_ERROR = new TransportError(2);
    public static final ErrorCode LIFECYCLE_STOP_ERROR =  new TransportError(3);
    public static final ErrorCode LIFECYCLE_START_ERROR =  new TransportError(4);
    public static final ErrorCode SEND_DURING_SHUTDOWN_ERROR = new TransportError(5);
    public static final ErrorCode DANGEROUS_ENDPOINT_CONFIGURATION = new TransportError(6);
}
