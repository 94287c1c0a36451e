package com.bradato.util.serialization.jaxb;

import java.util.TimeZone;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Handles (un)marshalling of TimeZone objects into/from XML files.
 *
 */
public class TimeZoneAdapter extends XmlAdapter<String, TimeZone> {

  /**
   * Null maps to null both ways; otherwise the text is the zone ID, such as "UTC".
   */
  @Override
  public String marshal(TimeZone v) throws Exception {
    if (v == null) {
      return null;
    }
    return v.getID();
  }

  @Override
  public TimeZone unmarshal(String v) throws Exception {
    if (v == null || v.length() == 0) {
      return null;
    }
    return TimeZone.getTimeZone(v);
  }

}
