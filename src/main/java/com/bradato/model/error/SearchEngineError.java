package com.bradato.model.error;

/**
 * Error codes for the Core Platform model
 */
public final class SearchEngineError extends ErrorCode
{
    /** Holds the serial version identifier. */
    private static final long serialVersionUID = -3934330304265939738L;

    /** A category for the errors */
    private static final String CATEGORY_SEARCH_ENGINE = "SEARCH_ENGINE";
    
    /**
     * Creates a SearchEngineError.
     */
    private SearchEngineError() {}
    
    /**
     * Creates an error with the give number.
     * @param num
     */
    private SearchEngineError(long num)
    {
        // Every code here shares the "SEARCH_ENGINE" category. The private constructors mean codes
        // are only created in this class. Numbers run 1 to 48 without gaps, so a new code takes
        // 49; reusing a number would give two constants the same category and number.
        // INVALID_JOIN_KEY and FACET_WARNING are described as warnings but are built the same way
        // as the errors, so nothing in the code itself marks a severity. SEARCH_TIMEOUT here is a
        // different code from the workflow TIMEOUT, because the categories differ.
        super(CATEGORY_SEARCH_ENGINE, num);
    }

    /** 
     * Holds the code indicating an error shutting down the SearchEngine.
     */
    public static final ErrorCode SHUTDOWN_ERROR = new SearchEngineError(1);

    /** 
     * Error holds the code indicating a general SearchEngine error.
     */
    public static final ErrorCode ENGINE_ERROR = new SearchEngineError(2);

    /** 
     * Error holds the code indicating an unknown facet error. 
     */
    public static final ErrorCode FACET_ERROR = new SearchEngineError(3);

    /** Error retrieving documents. */
    public static final ErrorCode RETRIEVE_ERROR = new SearchEngineError(4);

    /** Error indicating the generation was invalid. */
    public static final ErrorCode INVALID_GENERATION_ERROR = new SearchEngineError(5);

    /** Error indicating a facet cache error occurred. */
    public static final ErrorCode FACET_CACHE_ERROR = new SearchEngineError(6);

    /** Error indicating a failure while performing a field deep search on a facet. */
    public static final ErrorCode DYNAMIC_FACET_ERROR = new SearchEngineError(7);

    /** Error indicating a failure to cache a document ID to class map. */
    public static final ErrorCode DOCID_CACHE_ERROR = new SearchEngineError(8);

    /** Error scoring functions. */
    public static final ErrorCode UNKNOWN_SCORE_FUNCTION_ERROR = new SearchEngineError(9);

    /** Error indicating that an event handler class does not implement one of the required marker interfaces. */
    public static final ErrorCode UNSUPPORTED_EVENT_HANDLER = new SearchEngineError(10);
    
    /** Error indicating that an exception was encountered in an event handler. */
    public static final ErrorCode EVENT_HANDLER_ERROR = new SearchEngineError(11);

    /** Error indicating that a pre search event failed. */
    public static final ErrorCode PRE_SEARCH_EVENT_FAILED = new SearchEngineError(12);

    /** Error indicating that there is no active generation. */
    public static final ErrorCode NO_ACTIVE_GENERATION = new SearchEngineError(13);
    
    /** Error indicating a failure during highlighting. */
    public static final ErrorCode HIGHLIGHTING_ERROR = new SearchEngineError(14);

    /** Error indicating a failure during generation initialization. */
    public static final ErrorCode GENERATION_INITIALIZATION_FAILED = new SearchEngineError(15);
    
    /** Error indicating a failure during search execution. */
    public static final ErrorCode SEARCH_ERROR = new SearchEngineError(16);

    /** Error indicating that a join cannot be performed because of a join field mismatch. */
    public static final ErrorCode ILLEGAL_JOIN = new SearchEngineError(17);

    /** Error indicating a field is not indexed. */
    public static final ErrorCode FIELD_NOT_INDEXED = new SearchEngineError(18);

    /** Error indicating a field cache failure. */
    public static final ErrorCode FIELD_CACHE_ERROR = new SearchEngineError(19);

    /** Error indicating a search cache failure. */
    public static final ErrorCode SEARCH_CACHE_ERROR = new SearchEngineError(20);

    /** Error indicating an unsupported field expression was used. */
    public static final ErrorCode UNSUPPORTED_FIELD_EXPRESSION = new SearchEngineError(21);

    /** Error indicating a sort cache failure. */
    public static final ErrorCode SORT_CACHE_ERROR = new SearchEngineError(22);

    /** Error indicating a filter failure. */
    public static final ErrorCode FILTER_ERROR = new SearchEngineError(23);

    /** Error indicating an unsupported sort was used. */
    public static final ErrorCode UNSUPPORTED_SORT = new SearchEngineError(24);

    /** Error indicating a scope search failure. */
    public static final ErrorCode SCOPE_SEARCH_ERROR = new SearchEngineError(25);

    /** Error indicating an auto warm failure. */
    public static final ErrorCode AUTO_WARM_ERROR = new SearchEngineError(26);

    /** Warning indicating an engine attempted a join across a bad join key. */
    public static final ErrorCode INVALID_JOIN_KEY = new SearchEngineError(27);

    /** Error indicating an unsupported query type was used. */
    public static final ErrorCode UNSUPPORTED_QUERY = new SearchEngineError(28);

    /** Indicates an error occurred while performing access control checks. */
    public static final ErrorCode ACCESS_CONTROL_ERROR = new SearchEngineError(29);

    /** Indicates that the engine cannot boost on that type of field. */
    public static final ErrorCode UNSUPPORTED_FIELD_BOOST = new SearchEngineError(30);

    /** Indicates that a freshness cache failure, most likely due to an immutable index, occurred. */
    public static final ErrorCode FRESHNESS_CACHE_ERROR = new SearchEngineError(31);

    /**
     * Indicates that a query rewrite during search failed. This error is used by several query types.
     */
    public static final ErrorCode QUERY_REWRITE_FAILED = new SearchEngineError(32);

    /**
     * Indicates that a boost query error occurred. This error is used by several boost query types.
     */
    public static final ErrorCode BOOST_QUERY_ERROR = new SearchEngineError(33);

    /**
     * Indicates that the data location facing search engine does not support filters. 
     */
    public static final ErrorCode UNSUPPORTED_FILTER = new SearchEngineError(34);
    
    /**
     * Indicates that an error occurred while processing a field expression on the data location side. 
     */
    public static final ErrorCode FIELD_EXPRESSION_ERROR = new SearchEngineError(35);

    /**
     * Indicates that a problem occurred closing a Searcher on the data location side.
     */
    public static final ErrorCode SEARCHER_CLOSE_ERROR = new SearchEngineError(36);
    
    /**
     * Indicates that an BradatoSearcher is required for the operation.
     */
    public static final ErrorCode BRADATO_SEARCHER_REQUIRED = new SearchEngineError(37);
    
    /** 
     * Indicates that a query has expired.
     */
    public static final ErrorCode QUERY_EXPIRED = new SearchEngineError(38);
    
    /**
     * Indicates a generic equijoin error.
     */
    public static final ErrorCode EQUIJOIN_ERROR = new SearchEngineError(39);
    
    /** 
     * Indicates a timeout as the engine has no version data that matched the current version.
     */
    public static final ErrorCode VERSION_ERROR = new SearchEngineError(40);
    
    /** 
     * Indicates that the engine can't currently handle queries.
     */
    public static final ErrorCode ENGINE_OFFLINE = new SearchEngineError(41);
    
    /**
     * Indicates that the engine has encountered a clause, wildcard, prefix, etc. limit.
     */
    public static final ErrorCode QUERY_LIMIT_EXCEEDED = new SearchEngineError(42);
    
    /**
     * Indicates a failure in the protocol between engine nodes or between a query worker and data worker.
     */
    public static final ErrorCode PROTOCOL_ERROR = new SearchEngineError(43);
    
    /**
     * Indicates that a search query has timed out..
     */
    public static final ErrorCode SEARCH_TIMEOUT = new SearchEngineError(44);
    
    /**
     * Indicates that the engine has not finished initializing yet.
     */
    public static final ErrorCode ENGINE_INITIALIZING = new SearchEngineError(45);

    /**
     * Indicates that a field is not supported.
     */
    public static final ErrorCode FIELD_UNSUPPORTED = new SearchEngineError(46);

    /**
     * Indicates a temp file could not be could not be found or used
     */
    public static final ErrorCode TEMP_FILE_ERROR = new SearchEngineError(47);

    /** Warning indicating some data workers were not reachable while retrieving facets */
    public static final ErrorCode FACET_WARNING = new SearchEngineError(48);
}
