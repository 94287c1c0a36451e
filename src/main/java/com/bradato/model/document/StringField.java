package com.bradato.model.document;

import com.bradato.model.schema.SchemaField;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Our Java representation of a string document field
 * 
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class StringField extends Field<String> implements Serializable {
   
    /**
     * No-arg constructor for internal use only.
     */
    private StringField() {}
    
    /**
     * Constructor 
     * 
     * @param   name     the name of the field
     */
    public StringField(String name) {
        super(name);
    }
    
    /**
     * Constructor for internal use.
     * 
     * @param name
     */
    public StringField(String name, SchemaField schemaField) {
        super(name, schemaField);
    }
    
    /**
     * Constructor
     * 
     * @param   name    the name of the field
     * @param   value   the value for the field
     */
    public StringField(String name, String value) {
        super(name, value);
    }
    
    public StringField(StringField base, int capacity) {
        super(base, capacity);
    }
    
    
    /**
     * Returns the type of the field
     * 
     * @return the type of the field
     */
    @Override
    public Class<String> getFieldType() {
        return String.class;
    }
    
    /**
     * Adds a value to the field and returns the field.
     * 
     * @param value the value to add
     * @return this field, after adding the new value
     */
    public Field<String> addValue(String value) {
        // Returns the field itself so calls can be chained, e.g. f.addValue("a").addValue("b").
        this.add(new FieldValue<String>(value));
        return this;
    }
    
    
    /* (non-Javadoc)
     * @see com.bradato.model.document.Field#addFieldValue(java.lang.Object)
     */
    @Override
    public FieldValue<String> addFieldValue(Object value) {
        // Only String values are accepted. Null and every other type throw
        // IllegalArgumentException, and the message names the class that was received.
        if (value instanceof String) {
            FieldValue<String> fieldValue = new FieldValue<String>((String)value);
            this.add(fieldValue);
            return fieldValue;
        } else if (value != null) {
            throw new IllegalArgumentException("must be a String: " + 
                       value.getClass().getName());
        } else {
            throw new IllegalArgumentException("must be a String: <null>");
        }
    }
    
    /**
     * Adds a value to the field and returns the field.
     * 
     * @param b         the byte array of the value to add
     * @param encoding  the encoding to use
     * @return this field, after adding the new value
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    public Field<String> addValue(byte[] b, String encoding) throws UnsupportedEncodingException {
        // The bytes are decoded with the named charset. An unknown name throws
        // UnsupportedEncodingException before anything is added.
        this.add(new FieldValue<String>(new String(b, encoding)));
        return this;
    }
    
    /**
     * Adds a value to the field and returns the field.
     * 
     * @param b the byte array of the value to add
     * @return this field, after adding the new value
     */
    public Field<String> addValue(byte[] b) {
        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run. It
            // rethrows unchecked so this method declares no checked exception.
            this.add(new FieldValue<String>(new String(b, "UTF-8")));
            return this;
        } catch (UnsupportedEncodingException usee) { throw new RuntimeException(usee); }
    }
    
    /**
     * Gets the values as an ArrayList of strings
     * 
     * @return A list of the values, or null if the field has no values
     */
    public ArrayList<String> getStringValues() {
        // An empty field returns null rather than an empty list, so callers must check for null.
        if (this.size() == 0)
            return null;
        ArrayList<String> res = new ArrayList<String>(this.size());
        for (Object o : this.getValues()) {
            // The cast relies on every value being a String, which addFieldValue enforces.
            res.add((String)o);
        }
        return res;
    }

}
