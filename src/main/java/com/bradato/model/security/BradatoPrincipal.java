package com.bradato.model.security;

import java.io.Serializable;
import java.security.Principal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A user or group known to the security model: a key (realm id and principal id), a display name
 * and a type. Equality covers all three.
 * This class is not thread safe.
 *
 * @see BradatoPrincipalKey
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class BradatoPrincipal implements Principal, Serializable, Cloneable {

    private static final long serialVersionUID = -6203946447150786201L;

    /**
     * The kind of a principal.
     */
    public enum PrincipalType {
        /** A single user. */
        USER,
        /** A group of principals. */
        GROUP,
        /** Not known. */
        UNKNOWN
    }

    /** The anonymous user. */
    public static final BradatoPrincipal ANONYMOUS_USER = new BradatoPrincipal(
            new BradatoPrincipalKey(null, "anonymous"), "anonymous", PrincipalType.USER);

    private BradatoPrincipalKey principalKey;

    private String principalName;

    private PrincipalType principalType;

    // No-argument constructor for deserialization.
    protected BradatoPrincipal() {
        // Nothing to do.
    }

    /**
     * Create a principal with the given key.
     *
     * @param key the key of the principal
     * @param name the display name
     * @param type the kind of principal
     */
    public BradatoPrincipal(BradatoPrincipalKey key, String name, PrincipalType type) {
        this.principalKey = key;
        this.principalName = name;
        this.principalType = type;
    }

    /**
     * Create a principal whose key is built from the realm id and the principal id.
     *
     * @param realmId the id of the realm
     * @param principalId the id of the principal within the realm; may be null for a principal
     *        known only by name
     * @param principalName the display name
     * @param type the kind of principal
     */
    public BradatoPrincipal(String realmId, String principalId, String principalName, PrincipalType type) {
        this(new BradatoPrincipalKey(realmId, principalId), principalName, type);
    }

    /**
     * @return the key of this principal
     */
    public BradatoPrincipalKey getPrincipalKey() {
        return principalKey;
    }

    /**
     * @return the realm id from the key, or null
     */
    public String getRealmId() {
        return principalKey == null ? null : principalKey.getRealmId();
    }

    /**
     * @return the principal id from the key, or null
     */
    public String getPrincipalId() {
        return principalKey == null ? null : principalKey.getPrincipalId();
    }

    /**
     * @return the display name, or null
     */
    public String getPrincipalName() {
        return principalName;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This is the principal name.
     */
    @Override
    public String getName() {
        return principalName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((principalKey == null) ? 0 : principalKey.hashCode());
        result = prime * result + ((principalName == null) ? 0 : principalName.hashCode());
        result = prime * result + ((principalType == null) ? 0 : principalType.hashCode());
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
        BradatoPrincipal other = (BradatoPrincipal) obj;
        if (principalKey == null) {
            if (other.principalKey != null)
                return false;
        } else if (!principalKey.equals(other.principalKey))
            return false;
        if (principalName == null) {
            if (other.principalName != null)
                return false;
        } else if (!principalName.equals(other.principalName))
            return false;
        if (principalType != other.principalType)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "BradatoPrincipal [principalKey=" + principalKey + ", principalName=" + principalName
                + ", principalType=" + principalType + "]";
    }

    // Exposes clone publicly with the concrete return type.
    @Override
    public BradatoPrincipal clone() {
        try {
            // Shallow copy: the key has no setters, so sharing it is safe.
            return (BradatoPrincipal) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
