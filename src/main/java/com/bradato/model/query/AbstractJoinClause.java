/*
 * Holds one joined query together with a join mode that each subclass supplies. The facet, rollup,
 * alias and boost settings are stored in the inherited parameter chain and read back with
 * defaults. For XML binding, getParameters copies that chain into a map and setParameters reads it
 * back. Both text renderings print the mode, the query and then the parameters.
 */
package com.bradato.model.query;

import com.bradato.model.BaseTypesMap;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Base class for join clauses.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
abstract class AbstractJoinClause extends QueryComponent {

  //
  // Constants
  //

  public static final boolean DEFAULT_FACET = true;

  //
  // Fields
  //

  private Query query;

  //
  // Constructors
  //

  public AbstractJoinClause() {
  }

  public AbstractJoinClause(Query query) {
    this.query = query;
  }

  public abstract JoinMode getMode();

  @XmlElement
  final BaseTypesMap<String,Object> getParameters() {
    // Returns null rather than an empty map when no parameters are set; otherwise it walks the
    // linked Parameter nodes through next.
    if (parameters != null) {
      BaseTypesMap<String,Object> result = new BaseTypesMap<String,Object>();
      for (Parameter p = parameters; p != null; p = p.next) {
        result.put(p.name, p.value);
      }
      return result;
    }
    return null;
  }

  final void setParameters(BaseTypesMap<String,Object> value) {
    // The cast selects the general Map overload; without it this method would call itself.
    setParameters((Map<String,Object>)value);
  }

  public String getAlias() {
    return getParameter("alias", (String)null);
  }

  public void setAlias(String value) {
    setStringParameter("alias", value);
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query value) {
    this.query = value;
  }

  /**
   * Add parameters for facet, rollup, and alias.
   * @param parameter parameter name
   * @param value parameter value
   * @see Query#setParameter(String, Object)
   */
  @Override
  public void setParameter(String parameter, Object value) {
    if ("facet".equalsIgnoreCase(parameter)) {
      setBooleanParameter("facet", value);
    } else if ("rollup".equalsIgnoreCase(parameter)) {
      setRollupParameter("rollup", value);
    } else if ("alias".equalsIgnoreCase(parameter)) {
      // Stores the string form of any value given for alias.
      setStringParameter("alias", value.toString());
    } else {
      super.setParameter(parameter, value);
    }
  }

  public int getRollupLimit() {
    // With no rollup set, or rollup set to true, the limit is 100.
    return getRollupLimit(100);
  }

  /**
   * Number values are used directly, and strings are parsed. For example, 25 or "25" gives 25,
   * Boolean.FALSE gives 0, and null gives defaultValue. A string that is not a number is read as a
   * boolean, with true as the fallback, and maps to defaultValue or 0.
   */
  public int getRollupLimit(int defaultValue) {
    Object value = getParameter("rollup");
    if (value == null) {
      return defaultValue;
    } else if (value instanceof Boolean) {
      return value.equals(Boolean.TRUE) ? defaultValue : 0;
    } else if ((value instanceof Number)) {
      return ((Number)value).intValue();
    } else {
      String s = value.toString();
      try {
        return Integer.parseInt(s);
      } catch (NumberFormatException e) {
        // Not a number; must be a boolean
        return ObjectUtils.toBooleanValue(s, true) ? defaultValue : 0;
      }
    }
  }

  public void setRollupLimit(int value) {
    setObjectParameter("rollup", value);
  }

  public boolean isFacet() {
    // Facet is on unless it has been set explicitly.
    return getParameter("facet", DEFAULT_FACET);
  }

  public void setFacet(boolean value) {
    setObjectParameter("facet", Boolean.valueOf(value));
  }

  public int getBoost() {
    // An unset boost reads as 100.
    return getParameter("boost", 100);
  }

  public void setBoost(final int value) {
    setObjectParameter("boost", Integer.valueOf(value));
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    buffer.append(getMode());
    buffer.append('(');
    // Requires a non-null query; the rendering has the form mode(query, parameters).
    query.toString(buffer, compact);
    appendParameters(buffer, compact);
    buffer.append(')');
  }

  @Override
  public int hashCode() {
    // Only the query feeds the hash, so clauses that differ only in mode or parameters collide;
    // equal clauses still get equal hashes.
    return ObjectUtils.hashCode(query);
  }

  @Override
  @com.bradato.util.SuppressWarnings("EQ_UNUSUAL")
  public final boolean equals(Object other) {
    // Uses Query's shared default and ignore sets, so clauses compare by the same parameter rules
    // as queries.
    return equals(other, Query.DEFAULT_PARAMETERS, Query.IGNORE_PARAMETERS);
  }

  @Override
  protected boolean equals(Object other, Map<String,Object> defaults, Set<String> ignore) {
    if (other instanceof AbstractJoinClause && super.equals(other, defaults, ignore)) {
      AbstractJoinClause o = (AbstractJoinClause)other;
      return Query.equals(query, o.query, defaults, ignore);
    }
    return false;
  }

  @Override
  public AbstractJoinClause clone() {
    AbstractJoinClause clause = (AbstractJoinClause)super.clone();
    // Deep-copies the joined query so the clone can be changed independently.
    clause.query = query != null ? query.clone() : null;
    return clause;
  }

  @Override
  protected void prettyFormat(StringBuilder buffer, int indent) {
    // Indents two spaces per level and puts the query and the parameters one level deeper.
    ModelStringUtils.repeat(buffer, "  ", indent).append(getMode()).append("(\n");
    query.prettyFormat(buffer, indent + 1);
    prettyFormatParameters(buffer, indent + 1);
    ModelStringUtils.repeat(buffer, "  ", indent).append(")\n");
  }
}
