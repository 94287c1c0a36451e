package com.bradato.sdk.model.document;

import java.util.Date;

/**
 * Interface for all document types
 *
 */
interface GenericDocument<F extends GenericField<?>, FV extends GenericFieldValue> extends Iterable<F>, Cloneable {
	/**
	 * The ID of the document.
	 * @return The ID of the document
	 */
	public String getId();

	public void setId(String id);
	/**
	 * The zone that this document belongs to.
	 * @return The zone of the document
	 */
	public String getZone();
	public void setZone(String zone);

	/**
	 * Get the number of named fields owned by this document.
	 * @return The number of fields
	 */
	public int size();

	/**
	 * Return the names of all fields.
	 * @return An iterable over all the field names. The names are guaranteed to be lowercase.
	 */
	public Iterable<String> getFieldNames();

	/**
	 * Return the field with the given name.
	 * @param name The field name to return
	 * @return The field, or null if it does not exist
	 */
	public F getField(String name);

	/**
	 * Check if a named field exists.
	 * @param name The name of the field to check
	 * @return True if the field exists
	 */
	boolean containsField(String name);

	/**
	 * Rename a field.
	 * @param oldName The current name of the field
	 * @param newName The new name of the field
	 */
	void renameField(String oldName, String newName);

	/**
	 * Remove the fields with the given names. Names that do not exist are ignored.
	 * @param fieldName The names of the fields to remove
	 */
	void removeFields(String... fieldName);

	/**
	 * Imports all field from the given <code>GenericDocument</code> into this document. Existing fields with the same name
	 * are NOT replaced, but new values are appended to the field. Fields in other that do not exist in this will be
	 * cloned and added. Note that fields in this that do not occur in other will be unchanged.
	 *
	 * @param other Must not be null
	 * @throws IllegalArgumentException if <code>other</code> is null
	 */
	public void importFields(GenericDocument<F, FV> other);

	/**
	 * Get the first value of the given field name
	 * @param name The name to look up
	 * @return The first field value, or null if the name does not exist
	 */
	public FV getFirstFieldValue(String name);

	public void clear();

	/**
	 * Add multiple values to a field.  If the field already exists the values will be added to the list
	 * of existing values.  If the field does not exist then it will be added with the list of values.
	 *
	 * @param field The name of the field.
	 * @param values The values to add.
	 */
	void addValues(String field, String... values);

	/**
	 * Follows the append-or-create rule of addValues(String, String...). Four varargs overloads
	 * share this name, so a call with no values or with a bare null does not compile until the
	 * argument is cast to one array type.
	 */
	void addValues(String field, Number... values);

	void addValues(String field, Date... values);

	void addValues(String field, Boolean... values);

	/**
	 * Add a single value to a field.  If the field already exists the value will be added to the list
	 * of existing values.  If the field does not exist then it will be added with the value.
	 *
	 * @param field The name of the field.
	 * @param value The value to add.
	 */
	void addValue(String field, String value);

	/**
	 * Same append-or-create rule as addValue(String, String). A null literal matches all four
	 * overloads, so it must be cast to pick one, such as (String) null.
	 */
	void addValue(String field, Number value);

	void addValue(String field, Date value);

	void addValue(String field, Boolean value);
}
