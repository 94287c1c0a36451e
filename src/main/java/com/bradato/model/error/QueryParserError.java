package com.bradato.model.error;

/**
 * Error category constants and individual error codes associated
 * with the {@link ErrorCode} class.
 */
public final class QueryParserError extends ErrorCode {

    private static final long serialVersionUID = 4437826905516620974L;

    /**
     * The top level category for query parser messages
     */
    private static final String CATEGORY_QUERY_PARSER = "QUERY_PARSER";

    /**
     * Registers QUERY_PARSER with num. A repeated number throws while this class initializes.
     */
    private QueryParserError(long num) {
        super(CATEGORY_QUERY_PARSER, num);
    }

    /**
     * Indicates that a query string could not be parsed.
     */
    public static final ErrorCode QUERY_PARSE_FAILURE =
            new QueryParserError(1);

}
