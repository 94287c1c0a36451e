package com.bradato.model;

import java.util.Locale;

/**
 * An object that carries a locale.
 */
public interface LocaleAware {

  /**
   * Returns the locale of this object.
   *
   * @return the locale, or null if none is set
   */
  Locale getLocale();

  /**
   * Sets the locale of this object.
   *
   * @param locale the locale; null clears it
   */
  void setLocale(Locale locale);
}
