package com.bradato.sdk.model.document;

/**
 * Field found in a {@link SearchDocument}.
 */
public interface SearchField extends GenericField<SearchFieldValue> {
}
