package com.bradato.model.security;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A link between a principal key and the key of a group to which it belongs.
 * This class is not thread safe.
 *
 * @see BradatoPrincipal
 */

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@XmlSeeAlso(BradatoPrincipalAlias.class)
public class BradatoGroupMembership implements Serializable, Cloneable {

    /** We place group membership information into a field of this name. */
    public static final String FIELD_GROUP_MEMBERSHIP = "security.group.membership";

    /** All group membership objects are given this prefix as part of the document id. */
    public static final String GUID_PREFIX = "grpmem:";

    /** The predicate (link direction) that goes from the principal to the group. */
    public static final String PREDICATE_IS_MEMBER_OF = "is-member-of";


    // No-argument constructor for deserialization.
    protected BradatoGroupMembership() {
        // Nothing to do.
    }

    /**
     * Set only by the constructor, or by subclasses through this protected field.
     */
    protected BradatoPrincipalKey principalKey;

    protected BradatoPrincipalKey groupKey;

    /**
     * Neither key is checked, so either may be null. equals and hashCode allow for that.
     */
    public BradatoGroupMembership(BradatoPrincipalKey principalKey, BradatoPrincipalKey groupKey) {
        super();
        this.principalKey = principalKey;
        this.groupKey = groupKey;
    }

    public BradatoPrincipalKey getGroupKey() {
        return this.groupKey;
    }

    public BradatoPrincipalKey getPrincipalKey() {
        return principalKey;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the two keys count, and their order matters: (a, b) and (b, a) hash and compare as
        // different links.
        result = prime * result + ((groupKey == null) ? 0 : groupKey.hashCode());
        result = prime * result + ((principalKey == null) ? 0 : principalKey.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BradatoGroupMembership other = (BradatoGroupMembership) obj;
        if (groupKey == null) {
            if (other.groupKey != null)
                return false;
        } else if (!groupKey.equals(other.groupKey))
            return false;
        if (principalKey == null) {
            if (other.principalKey != null)
                return false;
        } else if (!principalKey.equals(other.principalKey))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "BradatoGroupMembership [groupKey=" + this.getGroupKey() + ", principalKey=" + this.getPrincipalKey() + "]";
    }

    // Exposes clone publicly with the concrete return type.
    @Override
    public BradatoGroupMembership clone() throws CloneNotSupportedException {
        // Shallow copy: both memberships share the same key objects.
        return (BradatoGroupMembership) super.clone();
    }

}
