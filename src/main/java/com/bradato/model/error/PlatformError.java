package com.bradato.model.error;

/**
 * Error category constants and individual error codes associated
 * with the {@link ErrorCode} class.
 */
public final class PlatformError extends ErrorCode {

    private static final long serialVersionUID = -6194471035525917763L;

    /**
     * The top level category for platform messages
     */
    private static final String CATEGORY_PLATFORM = "PLATFORM";

    /**
     * Registers PLATFORM with num. A repeated number throws while this class initializes.
     */
    private PlatformError(long num) {
        super(CATEGORY_PLATFORM, num);
    }

    /**
     * Indicates a programming or configuration error detected in the code.
     */
    public static final ErrorCode CODE_ERROR =
            new PlatformError(1);

}
