package com.bradato.model.error;

/**
 * Collection of errors used with replication
 */
public final class ReplicationError extends ErrorCode
{
    /** Holds the serial version identifier. */
    private static final long serialVersionUID = -3934330304265939738L;

    /** The category */
    private static final String INDEX_REPLICATION = "INDEX_REPLICATION";

    /**
     * Creates a ReplicationError.
     */
    private ReplicationError() {}

    /**
     * Creates a ReplicationError error code.
     * @param num
     */
    private ReplicationError(long num)
    {
        // The private constructor means codes in this class are only created here. Every code
        // shares the INDEX_REPLICATION category, and the same numbers are reused by the other
        // error classes. A code is therefore told apart only by this category together with its
        // number. Numbers here run 1 to 26, so a new code takes 27; reusing a number would give
        // two constants the same category and number.
        super(INDEX_REPLICATION, num);
    }

    /** URI is not supported */
    public static final ErrorCode UNSUPPORTED_URI = new ReplicationError(1);
    
    /** Error could not unregister */
    public static final ErrorCode UNREGISTER_ERROR = new ReplicationError(2);

    /** Error when polling for changes */
    public static final ErrorCode POLL_ERROR = new ReplicationError(3);
    
    /** Unknown replication event */
    public static final ErrorCode UNKNOWN_EVENT = new ReplicationError(4);
    
    /** Generic index state error */
    public static final ErrorCode INDEX_STATE_ERROR = new ReplicationError(5);
    
    /** Error closing a transport */
    public static final ErrorCode TRANSPORT_CLOSE_ERROR = new ReplicationError(6);

    /** Error putting files on slave */
    public static final ErrorCode PUT_ERROR = new ReplicationError(7);

    /** Error notifying slave */
    public static final ErrorCode NOTIFY_ERROR = new ReplicationError(8);

    /** Error when an unexpected response was received in an operation */
    public static final ErrorCode UNEXPECTED_RESPONSE = new ReplicationError(9);

    /** Error executing task */
    public static final ErrorCode EXECUTION_ERROR = new ReplicationError(10);

    /** Error while trying to commit changes */
    public static final ErrorCode COMMIT_ERROR = new ReplicationError(11);
    
    /** Error opening slave */
    public static final ErrorCode OPEN_ERROR = new ReplicationError(12);
    
    /** Error during replication of a file */
    public static final ErrorCode REPLICATION_FAILED = new ReplicationError(13);
    
    /** Error during replication rollback */
    public static final ErrorCode ROLLBACK_FAILED = new ReplicationError(14);

    /** Error during commit on slave */
    public static final ErrorCode FINISH_COMMIT_FAILED = new ReplicationError(15);

    /** Error indicating the set input address in replication was bad */
    public static final ErrorCode INVALID_INPUT_ADDRESS = new ReplicationError(16);

    /** Error indicating an illegal access */
    public static final ErrorCode ILLEGAL_ACCESS = new ReplicationError(17);

    /** Error indicating the feature is not supported */
    public static final ErrorCode NOT_SUPPORTED = new ReplicationError(18);

    /** Error indicating could not get temporary file */
    public static final ErrorCode TEMP_DIR_ERROR = new ReplicationError(19);

    /** Error during an import begin */
    public static final ErrorCode BEGIN_ERROR = new ReplicationError(20);

    /** Error setting the connected master */
    public static final ErrorCode INVALID_MASTER = new ReplicationError(21);

    /** Error while restarting the engine after a replication cycle */
    public static final ErrorCode ENGINE_RESTART_ERROR = new ReplicationError(22);

    /** An error indicating that the replication slave has not yet obtained a master index. */
    public static final ErrorCode NOT_INITIALIZED = new ReplicationError(23);

    /** Could not register for events */
    public static final ErrorCode REGISTER_ERROR = new ReplicationError(24);

    /** Error indicating that a rebuild is required. */
    public static final ErrorCode REBUILD_REQUIRED = new ReplicationError(25);

    /** Error indicating that there was a general rebuild error */
    public static final ErrorCode REBUILD_ERROR = new ReplicationError(26);
}
