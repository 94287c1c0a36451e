package com.bradato.sdk.model.document;

/**
 * Field value from a search result.
 */
public interface SearchFieldValue extends GenericFieldValue {

}
