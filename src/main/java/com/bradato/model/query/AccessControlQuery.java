package com.bradato.model.query;

import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.query.QueryHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Restricts which documents of the filtered query can be found according to
 * access control lists. Besides the filtered query, it holds an optional acl query,
 * a principal query, the key field on which to join ("on"), optional allow and deny
 * join expressions, an anonymous acl and a list of unsecured zones.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class AccessControlQuery extends AbstractFilterQuery {

  //
  // Constants
  //

  @XmlEnum
  public enum Method {
    INTERSECT,
    SUBSET;

    /**
     * Null, or anything other than "subset" in any case, maps to INTERSECT.
     */
    public static Method fromExternal(final String value) {
      if (value == null) {
        return INTERSECT;
      }
      final String v = value.toLowerCase();
      if (v.equals("subset")) {
        return SUBSET;
      }
      return INTERSECT;
    }
  }

  //
  // Fields
  //

  private Query principal = null;
  private Query acls = null;
  private String key = null;
  private JoinExpression allow = null;
  private JoinExpression deny = null;
  private String anonymousAcl = null;
  private List<String> unsecuredZones = null;

  //
  // Constructors
  //

  /**
   * Constructor
   */
  public AccessControlQuery() {
  }

  /**
   * Constructor
   * @param query the query to filter
   * @param principal the principal query
   */
  public AccessControlQuery(Query query, Query principal) {
    // All constructors delegate to the six-argument form, and any member not given stays null.
    this(query, null, principal, null, null, null);
  }

  /**
   * Constructor
   * @param query the query to filter
   * @param acls the acl query
   * @param principal the principal query
   */
  public AccessControlQuery(Query query, Query acls, Query principal) {
    this(query, acls, principal, null, null, null);
  }

  /**
   * Constructor
   * @param query the query to filter
   * @param principal the principal query
   * @param allow the allow identities
   */
  public AccessControlQuery(Query query, Query principal, JoinExpression allow) {
    this(query, null, principal, null, allow, null);
  }

  /**
   * Constructor
   * @param query the query to filter
   * @param principal the principal query
   * @param allow the allow identities
   * @param deny the deny identities
   */
  public AccessControlQuery(Query query, Query principal, JoinExpression allow, JoinExpression deny) {
    this(query, null, principal, null, allow, deny);
  }

  /**
   * Constructor
   * @param query the query to filter
   * @param acls the acl query
   * @param principal the principal query
   * @param key the field on which to join
   * @param allow the allow identities
   * @param deny the deny identities
   */
  public AccessControlQuery(Query query, Query acls, Query principal, String key, JoinExpression allow, JoinExpression deny) {
    // isAllowNull is not overridden here, so a null query throws IllegalArgumentException. Only
    // the no-argument constructor leaves query null.
    super(query);
    this.acls = acls;
    this.key = key;
    this.principal = principal;
    this.allow = allow;
    this.deny = deny;
  }

  //
  // Methods
  //

  /**
   * ACL queries handle these parameters:
   * <ul>
   *   <li>allow: the JoinExpression of allowed identities</li>
   *   <li>deny: the JoinExpression of denied identities</li>
   *   <li>on: the field on which to join the acl query</li>
   *   <li>method: intersect or subset</li>
   *   <li>recursive: boolean</li>
   *   <li>acl.terms: boolean</li>
   *   <li>acl.termLimit: unsigned number</li>
   *   <li>limit: unsigned number</li>
   *   <li>acl.anonymous: the anonymous acl</li>
   *   <li>unsecuredZones: comma separated list of zones</li>
   * </ul>
   * @see Query#setParameter(String,Object)
   */
  @Override
  public void setParameter(String name, Object value) {
    if ("allow".equalsIgnoreCase(name)) {
      // allow, deny, on, acl.anonymous and unsecuredZones are kept in fields rather than set
      // through the parameter setters, so toString writes them out explicitly.
      this.allow = JoinExpression.valueOf(value);
    } else if ("deny".equalsIgnoreCase(name)) {
      this.deny = JoinExpression.valueOf(value);
    } else if ("on".equalsIgnoreCase(name)) {
      this.key = value.toString();
    } else if("method".equalsIgnoreCase(name)) {
      setEnumParameter("method", value, "intersect", "subset");
    } else if("recursive".equalsIgnoreCase(name)) {
      setBooleanParameter("recursive", value);
    } else if("acl.terms".equalsIgnoreCase(name)) {
      setBooleanParameter("acl.terms", value);
    } else if("acl.termLimit".equalsIgnoreCase(name)) {
      setUnsignedParameter("acl.termLimit", value);
    } else if("limit".equalsIgnoreCase(name)) {
      setUnsignedParameter("limit", value);
    } else if("acl.anonymous".equalsIgnoreCase(name)) {
      anonymousAcl = value.toString();
    } else if("unsecuredZones".equalsIgnoreCase(name)) {
      setUnsecuredZones(ModelStringUtils.split(value.toString(), ','));
    } else {
      super.setParameter(name, value);
    }
  }

  public Query getAclQuery() {
    return acls;
  }

  public void setAclQuery(Query value) {
    this.acls = value;
  }

  public String getAclKey() {
    return key;
  }

  public void setAclKey(String value) {
    this.key = value;
  }

  public Query getPrincipalQuery() {
    return principal;
  }

  public void setPrincipalQuery(Query value) {
    this.principal = value;
  }

  public String getAnonymousAcl() {
    return anonymousAcl;
  }

  public void setAnonymousAcl(String value) {
    this.anonymousAcl = value;
  }

  public JoinExpression getAllowExpression() {
    return allow;
  }

  public void setAllowExpression(JoinExpression value) {
    this.allow = value;
  }

  public JoinExpression getDenyExpression() {
    return deny;
  }

  public void setDenyExpression(JoinExpression value) {
    this.deny = value;
  }

  public int getLimit() {
    // The limit defaults to 1 when unset.
    return getParameter("limit", 1);
  }

  public void setLimit(int value) {
    setObjectParameter("limit", Integer.valueOf(value));
  }

  public Method getMethod() {
    return Method.fromExternal(getParameter("method", (String)null));
  }

  public void setMethod(Method method) {
    // Stored as the enum name, which fromExternal reads back case-insensitively: SUBSET becomes
    // "SUBSET" and then SUBSET again.
    setObjectParameter("method", method.toString());
  }

  public List<String> getUnsecuredZones() {
    return unsecuredZones;
  }

  public void setUnsecuredZones(List<String> value) {
    this.unsecuredZones = value;
  }

  public void setUnsecuredZones(String... value) {
    List<String> v = new ArrayList<String>();
    // Each zone is trimmed; for example " a", "b " become [a, b]. A null zone throws
    // NullPointerException.
    for (String zone : value) {
      v.add(zone.trim());
    }
    setUnsecuredZones(v);
  }

  @Override
  public Query rewrite(QueryHandler handler) {
    // The acl and principal queries follow the same rule as the wrapped query: they are rewritten
    // only when the handler keeps this node. A null result is stored as is.
    Query result = super.rewrite(handler);
    if (result == this) {
      if (acls != null) {
        acls = acls.rewrite(handler);
      }
      if (principal != null) {
        principal = principal.rewrite(handler);
      }
    }
    return result;
  }
  
  @Override
  public void rewriteChildren(QueryHandler handler) {
    super.rewriteChildren(handler);
    if (acls != null) {
      acls = handler.handleQuery(acls);
    }
    if (principal != null) {
      principal = handler.handleQuery(principal);
    }
  }
  
  @Override
  public Query getFirstNode(QueryHandler selector) {
    // Search order is this node, the wrapped query, the acl query, then the principal query.
    Query topResult = super.getFirstNode(selector);
    if (topResult != null) {
      return topResult;
    }
    if (acls != null) {
      Query result = acls.getFirstNode(selector);
      if (result != null) {
        return result;
      }
    }
    if (principal != null) {
      Query result = principal.getFirstNode(selector);
      if (result != null) {
        return result;
      }
    }
    return null;
  }
  
  @Override
  protected void getNodes(List<Query> nodes, QueryHandler selector) {
    super.getNodes(nodes, selector);
    if (acls != null) {
      acls.getNodes(nodes, selector);
    }
    if (principal != null) {
      principal.getNodes(nodes, selector);
    }
  }
  
  @Override
  public Query optimize() {
    // Without a principal, the bare wrapped query is returned with no access control applied. With
    // a principal but no wrapped query, the result is null.
    if (principal == null) {
      return query;
    } else if (query == null) {
      return null;
    }
    return this;
  }

  @Override
  protected void toString(StringBuilder buffer, boolean compact) {
    // A missing query, acl or principal is written as FALSE(), so the three positional arguments
    // always appear in the order query, acl, principal.
    buffer.append("ACL(");
    if (query == null) {
      buffer.append("FALSE()");
    } else {
      query.toString(buffer, compact);
    }
    if (acls != null) {
      buffer.append(',');
      acls.toString(buffer, compact);
    } else {
      buffer.append(",FALSE()");
    }
    if (principal != null) {
      buffer.append(',');
      principal.toString(buffer, compact);
    } else {
      buffer.append(",FALSE()");
    }
    if (key != null) {
      buffer.append(',').append("on").append('=');
      ModelStringUtils.quote(buffer, key);
    }
    if (allow != null) {
      buffer.append(',');
      allow.toString("allow", buffer);
    }
    if (deny != null) {
      buffer.append(',');
      deny.toString("deny", buffer);
    }
    if (anonymousAcl != null) {
      buffer.append(',').append("acl.anonymous").append('=');
      ModelStringUtils.quote(buffer, anonymousAcl);
    }
    if (unsecuredZones != null) {
      buffer.append(',').append("unsecuredZones").append('=');
      ModelStringUtils.quote(buffer, ModelStringUtils.join(unsecuredZones.iterator(), ","));
    }
    appendParameters(buffer, compact);
    buffer.append(')');
  }

  @Override
  protected void prettyFormat(StringBuilder buffer, int indent) {
    if (query == null) {
      // A missing wrapped query prints FALSE() alone, without the ACL wrapper.
      ModelStringUtils.repeat(buffer, "  ", indent).append("FALSE()");
    } else {
      ModelStringUtils.repeat(buffer, "  ", indent).append("ACL(\n");
      query.prettyFormat(buffer, indent + 1);
      buffer.append("\n");
      if (principal != null) {
        principal.prettyFormat(buffer, indent + 1);
        buffer.append("\n");
      } else {
        ModelStringUtils.repeat(buffer, "  ", indent + 1).append("FALSE()\n");
      }
      if (key != null) {
        ModelStringUtils.repeat(buffer, "  ", indent + 1).append("on").append("=").append(key).append("\n");
      }
      if (allow != null) {
        allow.prettyFormat("allow", buffer, indent + 1);
      }
      if (deny != null) {
        deny.prettyFormat("deny", buffer, indent + 1);
      }
      prettyFormatParameters(buffer, indent + 1);
      ModelStringUtils.repeat(buffer, "  ", indent).append(")\n");
    }
  }

  @Override
  protected boolean equals(Object other, Map<String,Object> defaults, Set<String> ignore) {
    if (other instanceof AccessControlQuery) {
      AccessControlQuery o = (AccessControlQuery)other;
      // Plain fields use ordinary equality, while the nested queries use the default-aware
      // comparison.
      return ObjectUtils.equals(allow, o.allow) &&
             ObjectUtils.equals(deny, o.deny) &&
             ObjectUtils.equals(key, o.key) &&
             ObjectUtils.equals(anonymousAcl, o.anonymousAcl) &&
             ObjectUtils.equals((Object)unsecuredZones, (Object)o.unsecuredZones) &&
             equals(acls, o.acls, defaults, ignore) &&
             equals(principal, o.principal, defaults, ignore) &&
             super.equals(other, defaults, ignore);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Only the principal is added to the inherited hash. The acl query, key, allow, deny,
    // anonymous acl and zones affect equals but not the hash.
    return ObjectUtils.hashCode(super.hashCode(), principal);
  }

  @Override
  public AccessControlQuery clone() {
    AccessControlQuery clone = (AccessControlQuery)super.clone();
    clone.principal = principal != null ? principal.clone() : null;
    clone.acls = acls != null ? acls.clone() : null;
    clone.allow = allow != null ? allow.clone() : null;
    clone.deny = deny != null ? deny.clone() : null;
    // The zones list is copied, so adding to or removing from either list does not affect the
    // other.
    clone.unsecuredZones = unsecuredZones != null ? new ArrayList<String>(unsecuredZones) : null;
    return clone;
  }
}
