package com.bradato.model.security;

import com.bradato.util.ModelStringUtils;

import java.io.Serializable;
import java.security.acl.Permission;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An extremely simple permission for the model, identified only by its type.
 * Permission types are compared case-insensitively.
 *
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class BradatoPermission implements Permission, Serializable {

    private static final long serialVersionUID = 3266053110760079660L;
    private String permissionType;

    /**
     * Default constructor.
     */
    public BradatoPermission() {
    }

    /**
     * Create the permission with the specified type.
     *
     * @param permissionType the permission type; must not be blank
     */
    public BradatoPermission(String permissionType) {
        setPermissionType(permissionType);
    }

    /**
     * Get the type of this permission.
     *
     * @return the permission type
     */
    public String getPermissionType() {
        return permissionType;
    }

    /**
     * Set the type of this permission.
     *
     * @param permissionType the permission type; must not be blank
     */
    public void setPermissionType(String permissionType) {
        // Null, empty and whitespace-only types are rejected here and through the constructor.
        // Only the default constructor leaves the type null.
        if(ModelStringUtils.isBlank(permissionType)) {
            throw new IllegalArgumentException("Encountered a null or empty permission type.");
        }
        this.permissionType = permissionType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashing the lower-cased type keeps the hash consistent with equalsIgnoreCase, so "READ"
        // and "read" hash alike. Locale.ROOT keeps the result independent of the default locale.
        result = prime * result + ((permissionType == null) ? 0 : permissionType.toLowerCase(Locale.ROOT).hashCode());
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
        BradatoPermission other = (BradatoPermission) obj;
        if (permissionType == null ? other.permissionType != null : !permissionType.equalsIgnoreCase(other.permissionType))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "BradatoPermission [permissionType=" + permissionType + "]";
    }

    public static final String PERMISSION_READ = "read";
    /** For your convenience. */
    public static final BradatoPermission READ = new BradatoPermission(PERMISSION_READ);

}
