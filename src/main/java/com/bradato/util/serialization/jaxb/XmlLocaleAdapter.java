package com.bradato.util.serialization.jaxb;

import com.bradato.util.LocaleUtils;

import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Handles (un)marshalling of Locale objects into/from XML files.
 *
 */
public class XmlLocaleAdapter extends XmlAdapter<String, Locale> {

  /**
   * Null maps to null both ways; otherwise the text is Locale.toString, such as "en_US".
   */
  @Override
  public String marshal(Locale v) throws Exception {
    if (v == null) {
      return null;
    }
    return v.toString();
  }

  @Override
  public Locale unmarshal(String v) throws Exception {
    // toLocale gives null for null or blank text.
    return LocaleUtils.toLocale(v, null);
  }

}
