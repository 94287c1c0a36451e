package com.bradato.model;

/**
 * The query languages known to the model.
 */
public final class QueryLanguages {

  /** The id of the language used when none is given. */
  private static final String DEFAULT_LANGUAGE = "simple";

  private QueryLanguages() {
  }

  /**
   * Returns the id of the default query language, in lower case.
   *
   * @return "simple"
   */
  public static String getDefault() {
    return DEFAULT_LANGUAGE;
  }
}
