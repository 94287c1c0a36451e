/*
 * Holds Date values. addFieldValue takes a Date as it is, turns the exact string "NOW" into the
 * current time, and parses any other string with DateUtils.parseDate. Other types, and null, are
 * rejected.
 */
package com.bradato.model.document;

import com.bradato.model.schema.SchemaField;
import com.bradato.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DateField extends Field<Date> implements Serializable {
	
	private DateField() {
		super();
	}
	
	public DateField(DateField base, int capacity) {
		super(base, capacity);
	}
	
	public DateField(String name) {
		super(name);
	}
	
	public DateField(String name, SchemaField schemaField) {
		super(name, schemaField);
	}

	public DateField(String name, Object value) {
		super(name, value);
	}

	@Override
	public Class<Date> getFieldType() {
		return Date.class;
	}
	
	/**
	 * Returns the first stored date, as given by getFirstValue.
	 */
	public Date getDate() {
		return getFirstValue();
	}
	
	public Field<Date> addValue(Date value) {
		add(new FieldValue<Date>(value));
		return this;
	}
	
	@Override
	public FieldValue<Date> addFieldValue(Object value) {
		FieldValue<Date> fieldValue;
		if ( value instanceof Date ) {
			fieldValue = new FieldValue<Date>((Date) value);
		} else if ( value instanceof String ) {
			try {
				// The check is case-sensitive, so "now" is not treated as the current time and is
				// passed to DateUtils.parseDate.
				if ("NOW".equals(value)) {
					fieldValue = new FieldValue<Date>(new Date());
				} else {
					fieldValue = new FieldValue<Date>(DateUtils.parseDate((String)value));
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("not a valid date string: " + value);
			}
		} else {
			throw new IllegalArgumentException("must be a Date");
		}
		add(fieldValue);
		return fieldValue;
	}
}
