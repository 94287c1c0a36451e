package com.bradato.model.request;

public enum JoinFacetMode
{
  DISTINCT,
  FULL;
  
  /**
   * Returns the enumerated value for external representation of the enum.
   * @param value The external name of the enum value. The only difference, if any,
   *    between this and the internal name is capitalization. 
   * @return The enum value. 
   */
  public static JoinFacetMode fromExternal(String value)
  {
    // Matches the constant name case-insensitively. An unknown name throws
    // IllegalArgumentException.
    return JoinFacetMode.valueOf(value.toUpperCase());
  }

}
