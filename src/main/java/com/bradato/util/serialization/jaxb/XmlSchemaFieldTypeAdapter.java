/*
 * Converts SchemaField.Type to its toString text and back. A null type is written as an empty
 * string, and an empty or null string is read back as null.
 */
package com.bradato.util.serialization.jaxb;

import com.bradato.model.schema.SchemaField;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapts the SchemaField.Type enumeration to a simple string
 *
 */
public class XmlSchemaFieldTypeAdapter extends XmlAdapter<String, SchemaField.Type> {

  @Override
  public String marshal(SchemaField.Type value) throws Exception {
    return value != null ? value.toString() : "";
  }

  @Override
  public SchemaField.Type unmarshal(String value) throws Exception {
    // The text is upper-cased before valueOf, so lower-case input is accepted, and an unknown name
    // throws IllegalArgumentException.
    return (value == null || value.length() == 0) ? null : SchemaField.Type.valueOf(value.toUpperCase());
  }

}
