package com.bradato.model.security;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An entry in an ACL: a principal together with its permissions.
 * 
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class BradatoAclEntry implements java.security.acl.AclEntry,
        Enumeration<Permission>, Serializable {

    /**
     * The constructor copies this into its own ArrayList, so the fixed-size list is never exposed.
     * ANON_READ's list is still shared and mutable through getPermissions.
     */
    private static final List<BradatoPermission> READ_PERMS = Arrays.asList(BradatoPermission.READ);
    
    /** For your convenience */
    public static final BradatoAclEntry ANON_READ = new BradatoAclEntry(
            BradatoPrincipal.ANONYMOUS_USER, READ_PERMS, false);

    private static final long serialVersionUID = 3542379487901588003L;

    private BradatoPrincipal principal = null;

    private List<BradatoPermission> permissions = new ArrayList<BradatoPermission>();

    /**
     * Cursor for the Enumeration side of this class. permissions() returns a separate
     * enumeration and does not use this cursor. It takes no part in equals or hashCode.
     */
    private int idx = 0;

    private boolean isNegative = false;

    /**
     * Default constructor.
     */
    public BradatoAclEntry() {
    }

    /**
     * Constructor used to pass in all parameters of this object to this entry.
     * 
     * @param prin the principal; must not be <i>null</i>
     * @param perms the permissions; must not be <i>null</i> or empty
     * @param isNeg whether the permissions are negative
     */
    public BradatoAclEntry(BradatoPrincipal prin, List<BradatoPermission> perms,
            boolean isNeg) {

        if (prin == null) {
            throw new IllegalArgumentException(
                    "Encountered a null principal.");
        }

        if (perms == null || perms.isEmpty()) {
            throw new IllegalArgumentException(
                    "Encountered null or empty permission list.");
        }

        this.principal = prin;

        // Duplicates are dropped while keeping first-seen order. "READ" and "read" count as one.
        for (BradatoPermission perm : perms) {
            if (!this.permissions.contains(perm)) {
                this.permissions.add(perm);
            }
        }
        this.isNegative = isNeg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addPermission(Permission perm) {

        boolean ret = true;

        if (perm == null) {
            throw new IllegalArgumentException("Null permission was specified.");
        }

        if (permissions.contains(perm)) {
            ret = false;
        } else if (!(perm instanceof BradatoPermission)) {
            throw new IllegalArgumentException(
                    "Expected BradatoPermission but got: "
                            + perm.getClass().getName());

        } else {
            permissions.add((BradatoPermission) perm);
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkPermission(Permission perm) {
        return permissions.contains(perm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Principal getPrincipal() {
        return principal;
    }

    /**
     * Convenience method to re cast the actual principal into what it really
     * is.
     * 
     * @return the principal of this entry
     */
    public BradatoPrincipal getBradatoPrincipal() {
        return this.principal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNegative() {
        return isNegative;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Enumeration<Permission> permissions() {
        return Collections.enumeration(new ArrayList<Permission>(permissions));
    }

    /**
     * Get this {@link BradatoAclEntry}'s permissions.
     * 
     * @return The list backing this entry's permissions; changes to it
     *         affect this entry.
     */
    public List<BradatoPermission> getPermissions() {
        return permissions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removePermission(Permission perm) {
        boolean ret = true;
        if (permissions.contains(perm)) {
            permissions.remove(perm);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNegativePermissions() {
        isNegative = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setPrincipal(Principal prin) {
        // Returns true only when no principal was set before. Replacing an existing principal
        // still succeeds but returns false.
        boolean ret = principal == null;
        if (prin == null) {
            throw new IllegalArgumentException("Null principal was specified.");
        }

        if (prin instanceof BradatoPrincipal) {
            principal = (BradatoPrincipal) prin;
        } else {
            throw new IllegalArgumentException(
                    "Expected BradatoPrincipal but got: "
                            + prin.getClass().getName());
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        // The clone gets its own copy of the permission list and starts with the same cursor
        // position. AclEntry extends Cloneable, so the catch is not reached.
        try {
            BradatoAclEntry copy = (BradatoAclEntry) super.clone();
            copy.permissions = new ArrayList<BradatoPermission>(permissions);
            return copy;
        } catch (CloneNotSupportedException ex) {
            // Should never occur
            throw new RuntimeException(ex);
        }
    }

    // ENUMERATION PORTION
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasMoreElements() {
        return permissions.size() > idx;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Permission nextElement() {

        Permission perm = null;

        if (hasMoreElements()) {
            // Past the end this returns null rather than throwing NoSuchElementException.
            perm = permissions.get(idx++);
        }

        return perm;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isNegative ? 1231 : 1237);
        // List hashing and equality depend on order. Read then write is not equal to write then
        // read, although each permission compares case-insensitively.
        result = prime * result + permissions.hashCode();
        result = prime * result
                + ((principal == null) ? 0 : principal.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BradatoAclEntry other = (BradatoAclEntry) obj;
        if (isNegative != other.isNegative)
            return false;
        if (!permissions.equals(other.permissions))
            return false;
        if (principal == null) {
            if (other.principal != null)
                return false;
        } else {
            if (!principal.equals(other.principal)) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "BradatoAclEntry [principal=" + principal + ", isNegative="
                + isNegative + ", permissions=" + permissions + "]";
    }

}
