package com.bradato.model.error;

/**
 * Error category constants and individual error codes associated
 * with the {@link ErrorCode} class.
 */
public final class SchemaError extends ErrorCode {

    private static final long serialVersionUID = -3934330304265939738L;

    /**
     * The top level category for schema related messages
     */
    private static final String CATEGORY_SCHEMA = "SCHEMA";

    private SchemaError() { }

    /**
     * Registers SCHEMA with num. A repeated number throws while this class initializes, so none of
     * its codes become available.
     */
    private SchemaError(long num) {
        super(CATEGORY_SCHEMA, num);
    }

    /**
     * Indicates that an unknown field was referenced.
     */
    public static final ErrorCode UNKNOWN_FIELD_ERROR =
            new SchemaError(1);

    /**
     * Indicates that an illegal field value was supplied.
     */
    public static final ErrorCode ILLEGAL_FIELD_VALUE_ERROR =
            new SchemaError(2);

    /**
     * Indicates that a given field type is not allowed for this field name.
     */
    public static final ErrorCode ILLEGAL_FIELD_TYPE_ERROR =
            new SchemaError(3);

    /**
     * Indicates that a sort was specified on an unsortable field.
     */
    public static final ErrorCode ILLEGAL_SORT_FIELD_ERROR =
            new SchemaError(4);

    /**
     * Indicates that a facet was specified on an unknown field.
     */
    public static final ErrorCode UNKNOWN_FACET_ERROR =
            new SchemaError(5);

    /**
    * Indicates that a field type is not supported.
    */
    public static final ErrorCode UNSUPPORTED_FIELD_TYPE =
            new SchemaError(6);

    /**
     * Numbers run consecutively from 1 to 19 in this class. A new constant must take an unused
     * number, the next being 20.
     */
    public static final ErrorCode UNINDEXED_FIELD_ERROR =
            new SchemaError(7);

    public static final ErrorCode INCONSISTENT_ERROR =
            new SchemaError(8);

    public static final ErrorCode FRESHNESS_NOT_SUPPORTED =
            new SchemaError(9);

    public static final ErrorCode GEOSEARCH_NOT_SUPPORTED =
            new SchemaError(10);

    public static final ErrorCode SCHEMA_NOT_SPECIFIED =
            new SchemaError(11);

    /**
     * Like the other codes here, this becomes visible to ErrorCode.getErrorCode only once
     * SchemaError has been initialized.
     */
    public static final ErrorCode CONFIG_WARNING =
            new SchemaError(12);

    public static final ErrorCode INCOMPATIBLE_INDEX =
            new SchemaError(13);

    public static final ErrorCode REAL_TIME_FIELD_ERROR =
            new SchemaError(14);

    public static final ErrorCode INVALID_FIELD_NAME =
            new SchemaError(15);

    public static final ErrorCode TERM_ANCHORS_NOT_SUPPORTED =
            new SchemaError(16);

    public static final ErrorCode DEPRECATED_PROPERTY =
            new SchemaError(17);

    public static final ErrorCode ILLEGAL_PROPERTY_VALUE =
            new SchemaError(18);

    public static final ErrorCode ILLEGAL_PROPERTY_NAME =
            new SchemaError(19);

}
