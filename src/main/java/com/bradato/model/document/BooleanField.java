/*
 * Holds boolean values for a document field. The typed addValue appends a value and returns the
 * field so calls can be chained. addFieldValue accepts any object: a Boolean is stored as it is,
 * and anything else goes through ObjectUtils.parseBoolean.
 */
package com.bradato.model.document;

import com.bradato.model.schema.SchemaField;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class BooleanField extends Field<Boolean> implements Serializable {
	public static final boolean DEFAULT_VALUE = false;
	
	private BooleanField() {
		super();
	}
	
	public BooleanField(BooleanField base, int capacity) {
		super(base, capacity);
	}
	
	public BooleanField(String name) {
		super(name);
	}
	
	public BooleanField(String name, SchemaField schemaField) {
		super(name, schemaField);
	}

	public BooleanField(String name, boolean value) {
		super(name, value);
	}

	@Override
	public Class<Boolean> getFieldType() {
		return Boolean.class;
	}
	
	
	public Field<Boolean> addValue(boolean value) {
			add(new FieldValue<Boolean>(value));
			return (Field<Boolean>) this;
	}
	
	@Override
	public FieldValue<Boolean> addFieldValue(Object value) {
		FieldValue<Boolean> fieldValue;
		if ( value instanceof Boolean ) {
			fieldValue = new FieldValue<Boolean>((Boolean) value);
		} else {
			// When the parser returns null, an IllegalArgumentException is thrown before add is
			// reached, so the field is left unchanged.
			Boolean bool = ObjectUtils.parseBoolean(value);
			if ( bool == null ) {
				throw new IllegalArgumentException("must be a boolean");
			}
			fieldValue = new FieldValue<Boolean>(bool.booleanValue());
		}
		add(fieldValue);
		return fieldValue;
	}
}
