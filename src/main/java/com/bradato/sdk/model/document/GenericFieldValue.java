package com.bradato.sdk.model.document;

import com.bradato.model.LocaleAware;

import java.util.Date;

/**
 * A single value of a document field.
 *
 */
interface GenericFieldValue extends Cloneable, LocaleAware {
	/**
	 * Get this value as a string.  An empty string will be returned
	 * if the value has none set.
	 * @return The string value for this field
	 */
	String stringValue();

	/**
	 * Get this value as an int.  If the string value cannot be converted to an int
	 * then a Numberformat exception may be thrown.  If the value is empty then zero
	 * is returned.  This is effectively equivalent to stringValue().intValue();
	 *
	 * @return The int value for this field
	 */
	int intValue();

	/**
	 * Get this value as a long.  If the string value cannot be converted to an long
	 * then a Numberformat exception may be thrown.  If the value is empty then zero
	 * is returned.  This is effectively equivalent to stringValue().longValue();
	 *
	 * @return The long value for this field
	 */
	long longValue();

	/**
	 * Get this value as a double.  If the string value cannot be converted to a double
	 * then a Numberformat exception may be thrown.  If the value is empty then zero
	 * is returned.  This is effectively equivalent to stringValue().doubleValue()
	 *
	 * @return The double value for this field
	 */
	double doubleValue();

	/**
	 * Get this value as a float.  If the string value cannot be converted to a float
	 * then a Numberformat exception may be thrown.  If the value is empty then zero
	 * is returned.  This is effectively equivalent to stringValue().floatValue()
	 *
	 * @return The float value for this field
	 */
	float floatValue();

	/**
	 * Return the value as a date.  Note that this method may create a new date
	 * or it may cache a date value that was set.
	 *
	 * @return The calculated date.
	 */
	Date dateValue();

	/**
	 * Return the value as boolean. if 'true' or '1' => true.
	 * Anything else => false.
	 *
	 * @return boolean value.
	 */
	boolean booleanValue();

	/**
	 * Set the value.
	 *
	 * @param s String value.
	 */
	void setValue(String s);

	/**
	 * Set the value.
	 *
	 * @param n Number value.
	 */
	void setValue(Number n);

	/**
	 * Set the value.
	 *
	 * @param d Date value
	 */
	void setValue(Date d);

	/**
	 * Set the value.
	 *
	 * @param b Boolean value
	 */
	void setValue(Boolean b);

	/**
	 * Untyped view of the stored value. The typed accessors above carry the documented
	 * conversions, such as an empty string when unset, zero for an empty number, and true only for
	 * 'true' or '1'. Prefer them when a specific type is needed.
	 */
	public Object getValue();
}
