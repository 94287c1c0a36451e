package com.bradato.model.security;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The key of a principal: the id of its realm together with the id of the principal in that realm.
 * Either part may be null.
 *
 * @see BradatoPrincipal
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class BradatoPrincipalKey implements Serializable {

    private static final long serialVersionUID = 5166102634921476521L;

    /** Separates the realm id from the principal id in the GUID. */
    private static final char GUID_SEPARATOR = ':';

    private String realmId;

    private String principalId;

    // No-argument constructor for deserialization.
    protected BradatoPrincipalKey() {
        // Nothing to do.
    }

    /**
     * Create the key of a principal.
     *
     * @param realmId the id of the realm; may be null
     * @param principalId the id of the principal within the realm; may be null
     */
    public BradatoPrincipalKey(String realmId, String principalId) {
        this.realmId = realmId;
        this.principalId = principalId;
    }

    /**
     * @return the id of the realm, or null
     */
    public String getRealmId() {
        return realmId;
    }

    /**
     * @return the id of the principal within its realm, or null
     */
    public String getPrincipalId() {
        return principalId;
    }

    /**
     * Get the globally unique id of the principal: the realm id and the principal id joined by a
     * colon, a null part written as empty. For example realm "corp" and id "S-1-5-21" give
     * "corp:S-1-5-21".
     *
     * @return the GUID, never null
     */
    public String getGuid() {
        return Objects.toString(realmId, "") + GUID_SEPARATOR + Objects.toString(principalId, "");
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((principalId == null) ? 0 : principalId.hashCode());
        result = prime * result + ((realmId == null) ? 0 : realmId.hashCode());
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
        BradatoPrincipalKey other = (BradatoPrincipalKey) obj;
        if (principalId == null) {
            if (other.principalId != null)
                return false;
        } else if (!principalId.equals(other.principalId))
            return false;
        if (realmId == null) {
            if (other.realmId != null)
                return false;
        } else if (!realmId.equals(other.realmId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "BradatoPrincipalKey [realmId=" + realmId + ", principalId=" + principalId + "]";
    }

}
