/*
 * Defines the search workflow error codes as constant singletons of this class, each made once
 * when the class loads, filed under the "SEARCH_WORKFLOW" category and numbered 1 through 13. Both
 * constructors are private, so no code outside this class can add codes to this category.
 */
package com.bradato.model.error;

public final class SearchWorkflowError extends ErrorCode
{
/**
 * Holds the same value as the serial identifier in the replication, search client and search
 * engine error classes.
 */
private static final long serialVersionUID = -3934330304265939738L;

/** A category for the errors */
private static final String CATEGORY_SEARCH_WORKFLOW = "SEARCH_WORKFLOW";

private SearchWorkflowError() {}

private SearchWorkflowError(long num)
{
    // Each code passes its fixed category and its own number up to ErrorCode.
    super(CATEGORY_SEARCH_WORKFLOW, num);
}

/**
 * Numbers run in order from 1; a new code here takes the next free number, 14.
 */
public static final ErrorCode RESOURCE_NOT_FOUND = new SearchWorkflowError(1);

public static final ErrorCode SCHEMA_QUERY_FAILURE = new SearchWorkflowError(2);

public static final ErrorCode FIELD_NOT_IN_SCHEMA = new SearchWorkflowError(3);

public static final ErrorCode IGNORED_MESSAGE = new SearchWorkflowError(4);

public static final ErrorCode INVALID_RELEVANCY_MODEL = new SearchWorkflowError(5);

public static final ErrorCode UNSUPPORTED_FACET_TYPE = new SearchWorkflowError(6);

public static final ErrorCode TOKENIZATION_FAILED = new SearchWorkflowError(7);

public static final ErrorCode SUB_QUERY_FAILED = new SearchWorkflowError(8);

public static final ErrorCode FIELD_PROCESSING_FAILED = new SearchWorkflowError(9);

public static final ErrorCode MISSING_EXPECTED_PROPERTY = new SearchWorkflowError(10);

public static final ErrorCode MISSING_EXPECTED_FACET = new SearchWorkflowError(11);

public static final ErrorCode TIMEOUT = new SearchWorkflowError(12);

public static final ErrorCode STREAMING_NOT_SUPPORTED = new SearchWorkflowError(13);

}
