/*
 * Declares the KERNEL category's error codes. Each constant passes its number to ErrorCode's
 * registering constructor, so class initialization throws a RuntimeException if a category/number
 * pair repeats. Each code can then be found with ErrorCode.getErrorCode("KERNEL", n).
 */
package com.bradato.model.error;

/**
 * Kernel errors
 */
public class KernelError extends ErrorCode {

    private static final long serialVersionUID = 4060379940127882834L;

    public static final String KERNEL_ERROR = "KERNEL";

    private KernelError() {
    }

    /**
     * Because this constructor is protected, a subclass can add codes to this category, but its
     * numbers must avoid the ones used here.
     */
    protected KernelError(long num) {
        super(KERNEL_ERROR, num);
    }

    public static final ErrorCode CODE_ERROR = new KernelError(1);

    // kernel logging errors
    public static final ErrorCode LOG_INIT_FAILURE = new KernelError(16);
    /**
     * Numbers need not follow declaration order. The code just above takes 16, so a new code here
     * must pick a number that is still free.
     */
    public static final ErrorCode UNKNOWN_LOG_SUBSYSTEM_ERROR = new KernelError(3);

    // kernel errors
    public static final ErrorCode NETWORK_ERROR = new KernelError(4);
    public static final ErrorCode UNDELIVERED_MESSAGE = new KernelError(5);
    public static final ErrorCode NOT_BRADATO_SERVER = new KernelError(6);
    public static final ErrorCode NOT_SERIALIZABLE = new KernelError(7);
    public static final ErrorCode DESERIALIZATION_ERROR = new KernelError(8);
    public static final ErrorCode UNAUTHORIZED = new KernelError(9);
    public static final ErrorCode UNHANDLED_EXCEPTION = new KernelError(10);
    public static final ErrorCode CLOSE_STREAM_ERROR = new KernelError(11);
    public static final ErrorCode READ_STREAM_ERROR = new KernelError(12);

}
