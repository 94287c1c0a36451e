/*
 * Converts between a document Field and its JAXB FieldContainer. Marshal copies the name, display
 * name, locale, values and field type name out, and unmarshal rebuilds the Field through
 * BradatoDocument.createField, then copies them back.
 */
package com.bradato.util.serialization.jaxb;

import com.bradato.model.document.BradatoDocument;
import com.bradato.model.document.Field;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class XmlFieldAdapter extends XmlAdapter<FieldContainer, Field<?>> {

  @Override
  public FieldContainer marshal(Field f) throws Exception {
    FieldContainer fc = new FieldContainer();
    // A null Field still gives an empty container whose type stays Object.
    if (f != null) {
      fc.displayName = f.getDisplayName();
      fc.locale = f.getLocale();
      fc.name = f.getName();
      // The Field itself is stored as the value list.
      fc.values = f;
      fc.type = f.getFieldType().getName();
    }
    return fc;
  }

  @Override
  public Field<?> unmarshal(FieldContainer fc) throws Exception {
    if (fc != null) {
      // The class is loaded without being initialised, and an unknown type name throws
      // ClassNotFoundException.
      Field f = BradatoDocument.createField(fc.name,
          Class.forName(fc.type, false, XmlFieldAdapter.class.getClassLoader()));
      f.setDisplayName(fc.displayName);
      f.setFieldValues(fc.values);
      f.setLocale(fc.locale);
      return f;
    }
    return null;
  }

}
