package com.bradato.sdk.model.document;

import java.util.Date;

/**
 * A document field.
 * This is simply a container for name/value pairs.  Any number of values can be applied
 * with the same name.
 *
 */
interface GenericField<T extends GenericFieldValue> extends Iterable<T>, Cloneable {

	/**
	 * Returns the name of the field.  If there are any leading or trailing whitespace it is
	 * trimmed off.  The name is lowercased.
	 * @return the name of the field
	 */
	String getName();

	/**
	 * Get the number of values for this field.
	 * @return The number of values
	 */
	public int size();

	/**
	 * Get the first value in this field.  This is a convenience
	 * methods when a single valued field was expected.
	 * @return The field value or null if there are no values.
	 */
	public T getFirstValue();

	/**
	 * Remove the given value from this field if it exists.
	 * @param value The value to remove
	 */
	public void removeValue(T value);

	/**
	 * Appends to the existing values, as the document-level addValues do. An empty or null call is
	 * ambiguous among these four overloads and needs a cast.
	 */
	void addValues(String... values);

	void addValues(Number... values);

	void addValues(Date... values);

	void addValues(Boolean... values);

	/**
	 * A null literal must be cast to select one of these four overloads.
	 */
	void addValue(String value);

	void addValue(Number value);

	void addValue(Date value);

	void addValue(Boolean value);
}
