/*
 * Holds only ContentPointer values. Anything else passed to addFieldValue, null included, is
 * rejected with an IllegalArgumentException and never added.
 */
package com.bradato.model.document;

import com.bradato.model.ContentPointer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A Field that stores a collection of {@link ContentPointer} objects.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ContentPointerField extends Field<ContentPointer> {

	/**
	 * Gives JAXB the no-argument constructor it needs. The field name stays null until it is set.
	 */
	private ContentPointerField() {
		this(null);
	}
	
	public ContentPointerField(String name) {
		super(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public FieldValue<ContentPointer> addFieldValue(Object value) {
		if ( value instanceof ContentPointer ) {
			FieldValue<ContentPointer> fieldValue = new FieldValue<ContentPointer>((ContentPointer) value);
			add(fieldValue);
			return fieldValue;
		} else if ( value != null ) {
			throw new IllegalArgumentException("must be a ContentPointer: " + value.getClass().getName() + " => " + value);
		} else {
			throw new IllegalArgumentException("must be a ContentPointer: <null>");
		}
	}

	@Override
	public Class<?> getFieldType() {
		return ContentPointer.class;
	}

}
