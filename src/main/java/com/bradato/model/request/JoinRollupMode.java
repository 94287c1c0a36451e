package com.bradato.model.request;

/**
 * Enumeration of supported types of join rollup.
 */
public enum JoinRollupMode
{
  AGGREGATE,
  
  /**
   * @deprecated Use TREE instead.
   */
  @Deprecated
  CHILDREN,
  
  TREE,
  
  SQL;
  
  /**
   * Returns the enumerated value for external representation of the enum.
   * @param value The external name of the enum value. The only difference, if any,
   *    between this and the internal name is capitalization. Externally we use a lowercase
   *    name. Another difference in external representations is that
   *    CHILDREN is deprecated in favor of TREE.
   * @return The enum value. 
   */
  public static JoinRollupMode fromExternal(String value)
  {
    // The four known names match in any case, and "children" still yields the deprecated CHILDREN.
    // Any other input goes to valueOf with its original spelling, which throws
    // IllegalArgumentException.
    String lowercase = value.toLowerCase();
    if ("aggregate".equals(lowercase))
      return JoinRollupMode.AGGREGATE;
    else if ("children".equals(lowercase))
      return JoinRollupMode.CHILDREN;
    else if ("tree".equals(lowercase))
      return JoinRollupMode.TREE;
    else if ("sql".equals(lowercase))
      return JoinRollupMode.SQL;
    else
      return JoinRollupMode.valueOf(JoinRollupMode.class, value);
  }
}
