package com.bradato.model.error;

/**
 * Collection of errors that are only used with the API Layer
 * These will never make it out of a query (Search Engine) but 
 * instead are used with the Search Client. 
 */
public final class SearchClientError extends ErrorCode
{
    /** Holds the serial version identifier. */
    private static final long serialVersionUID = -3934330304265939738L;

    /** Category of errors */
    private static final String SEARCH_CLIENT = "SEARCH_API_CLIENT";

    /**
     * Creates a SearchClientError.
     */
    private SearchClientError() {}

    /**
     * Creates a SearchClientError error code.
     * @param num
     */
    private SearchClientError(long num)
    {
        // The category text is "SEARCH_API_CLIENT", not the field name SEARCH_CLIENT, so match on
        // that string. Numbers run 1 to 6, and a new code takes 7. The same numbers appear under
        // other categories, so the category is needed to tell codes apart.
        super(SEARCH_CLIENT, num);
    }

    /**
     * Unable to perform a search from a client side search (example a streaming query)
     */
    public static final ErrorCode SEARCH_CLIENT_UNABLE_TO_SEARCH = new SearchClientError(1);

    /**
     * Invalid response received to a query
     */
    public static final ErrorCode SEARCH_CLIENT_INVALID_RESPONSE = new SearchClientError(2);

    /**
     * Malformed query request was sent
     */
    public static final ErrorCode SEARCH_CLIENT_MALFORMED_QUERY_REQUEST = new SearchClientError(3);
    
    /** Error indicating a query could not be executed by the cluster. */
    public static final ErrorCode SEARCH_FAILED = new SearchClientError(4);

    /** Indicates that a stream could not be opened for retrieving the documents. */
    public static final ErrorCode STREAM_NOT_AVAILABLE = new SearchClientError(5);
    
    /** Indicates there was a protocol error while retrieving the documents. */
    public static final ErrorCode STREAM_PROTOCOL_ERROR = new SearchClientError(6);

}
