package com.bradato.model.security;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A simple implementation of an ACL -- a holder for ACL entries.
 * <p>
 * <p>
 * This class is not thread safe.
 *
 * @see BradatoAclEntry
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class BradatoAcl implements Acl, Iterable<BradatoAclEntry>, Serializable {

    /**
     * This is an anonymous subclass, and equals compares getClass(). A plain BradatoAcl holding
     * only ANON_READ is therefore never equal to ANON_ACL. The instance is shared and still
     * mutable through addEntry and removeEntry.
     */
    public static final BradatoAcl ANON_ACL = new BradatoAcl() {
        private static final long serialVersionUID = 7718070765850260785L;

        {
            // The initializer runs after the superclass constructor, so the entry set already
            // exists here.
            addEntry(BradatoAclEntry.ANON_READ);
        }
    };

    public static final String FIELD_ACL = "security.acl";
    private static final long serialVersionUID = -4398350239815785149L;

    private String aclName = null;

    /**
     * Insertion order is kept for iteration, entries() and toString. Equal entries are stored
     * once.
     */
    private Set<BradatoAclEntry> entries = new LinkedHashSet<BradatoAclEntry>();

    /**
     * Default constructor.
     */
    public BradatoAcl() {
    }

    /**
     * Creates a new empty ACL with a name
     *
     * @param aclName the name of this ACL
     */
    public BradatoAcl(String aclName) {
        this.aclName = aclName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addEntry(java.security.Principal caller, AclEntry entry) throws NotOwnerException {
        // The caller is ignored, so NotOwnerException is never thrown.
        return addEntry(entry);
    }

    /**
     * Adds an ACL entry. Duplicate entries are not added again.
     *
     * @param entry The entry to add.
     * @return <i>true</i> if the entry was added and <i>false</i> if an equal
     * entry was already present.
     */
    public boolean addEntry(AclEntry entry) {

        if (entry == null) {
            throw new IllegalArgumentException("Null ACL entry was provided.");
        }

        // Only BradatoAclEntry values may enter the typed set.
        if (!(entry instanceof BradatoAclEntry)) {
            throw new IllegalArgumentException("Expected an BradatoAclEntry but got: " + entry.getClass().getName());
        }

        return entries.add((BradatoAclEntry) entry);

    }

    /**
     * Adds the entry, or merges its permissions into an existing entry for the
     * same principal. This may cause inconsistency when comparing ACL contents
     * as your equals operation may fail because the entries differ after a
     * merge.
     *
     * @param entry The entry to add or merge.
     * @return <i>false</i> if an equal entry was already present and
     * <i>true</i> otherwise.
     * @deprecated Merging replaces existing entries with merged copies.
     */
    @Deprecated
    public boolean mergeEntry(BradatoAclEntry entry) {
        boolean ret = true;

        if (entry == null) {
            throw new IllegalArgumentException("Null ACL entry was provided.");
        }

        // Set membership uses full entry equality: principal, negative flag and permission list in
        // order. An entry for the same principal with other permissions falls through to the
        // merge.
        if (!entries.contains(entry)) {

            // Go find the entry that matches the principal
            BradatoAclEntry existingEntry = null;
            for (BradatoAclEntry aclEntry : entries) {
                // Matching is by principal and isNegative, so negative and positive entries for
                // the same principal are kept apart.
                if (aclEntry.getPrincipal().equals(entry.getPrincipal())
                        && aclEntry.isNegative() == entry.isNegative()) {
                    existingEntry = aclEntry;
                    break;
                }
            }

            // Merge them into a single list. Assume it is handled
            // at an upper layer if they are not the same kind of
            // permissions!
            if (existingEntry == null) {
                entries.add(entry);
            } else {
                BradatoAclEntry merged = (BradatoAclEntry) existingEntry.clone();
                List<BradatoPermission> perms = entry.getPermissions();
                List<BradatoPermission> existingPerms = merged.getPermissions();
                for (BradatoPermission perm : perms) {
                    if (!existingPerms.contains(perm)) {
                        // This adds to a copy of the stored entry, which takes its place below, so
                        // no hash changes inside the set and a shared entry such as ANON_READ stays
                        // as it is. The passed entry itself is not stored.
                        existingPerms.add(perm);
                    }
                }
                Set<BradatoAclEntry> kept = new LinkedHashSet<BradatoAclEntry>();
                for (BradatoAclEntry aclEntry : entries) {
                    kept.add(aclEntry == existingEntry ? merged : aclEntry);
                }
                entries = kept;
            }
        } else {
            ret = false;
        }

        return ret;

    }

    /**
     * Convenience method to add entries to this ACL.
     *
     * @param newEntries the entries to add; ignored if <i>null</i>
     */
    public void addEntries(List<BradatoAclEntry> newEntries) {
        // Unlike addEntry, addAll applies no null or type check to the elements. Duplicates are
        // still dropped by the set.
        if (newEntries != null) {
            entries.addAll(newEntries);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkPermission(Principal principal, Permission permission) {
        throw new UnsupportedOperationException("checkPermission");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Enumeration<AclEntry> entries() {
        // This wraps a live iterator of the set. Changing the ACL while enumerating makes the next
        // nextElement throw ConcurrentModificationException.
        return new Enumeration<AclEntry>() {

            final Iterator<BradatoAclEntry> iter = BradatoAcl.this.iterator();

            @Override
            public boolean hasMoreElements() {
                return iter.hasNext();
            }

            @Override
            public AclEntry nextElement() {
                return iter.next();
            }
        };
    }

    /**
     * Get a copy of this ACL's entries.
     *
     * @return A new list holding the entries. Changes to it do not affect
     * this ACL.
     * @deprecated Use {@link #iterator()} instead.
     */
    @Deprecated
    public List<BradatoAclEntry> getEntries() {
        // The copy shares the entry objects. Editing an entry's permissions through it changes
        // this ACL too.
        return new ArrayList<BradatoAclEntry>(entries);
    }

    /**
     * Get this size of this ACL.
     *
     * @return the number of entries
     */
    public int size() {
        return entries.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return aclName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Enumeration<Permission> getPermissions(Principal prin) {
        throw new UnsupportedOperationException("getPermissions");
    }

    /**
     * {@inheritDoc}
     *
     * @param caller {@inheritDoc}
     * @param entry  {@inheritDoc}
     * @throws NotOwnerException Does not occur on this class.
     */
    @Override
    public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException {
        // The caller is ignored. Removal matches by full entry equality, not by principal alone.
        return entries.remove(entry);
    }

    /**
     * {@inheritDoc}
     *
     * @param caller {@inheritDoc}
     * @param name   {@inheritDoc}
     * @throws NotOwnerException Does not occur in this class.
     */
    @Override
    public void setName(java.security.Principal caller, String name) throws NotOwnerException {
        // Any caller may rename; no owner check is made.
        this.aclName = name;

    }

    /**
     * {@inheritDoc}
     *
     * @param caller {@inheritDoc}
     * @param owner  {@inheritDoc}
     * @throws NotOwnerException Does not occur in this class.
     */
    @Override
    public boolean addOwner(java.security.Principal caller, java.security.Principal owner) throws NotOwnerException {
        throw new UnsupportedOperationException("addOwner");
    }

    /**
     * {@inheritDoc}
     *
     * @param caller {@inheritDoc}
     * @param owner  {@inheritDoc}
     * @throws NotOwnerException     Does not occur in this class.
     * @throws LastOwnerException    Does not occur in this class.
     * @throws UnsupportedOperationException if this method is called.
     */
    @Override
    public boolean deleteOwner(java.security.Principal caller, java.security.Principal owner) throws NotOwnerException,
            LastOwnerException {
        throw new UnsupportedOperationException("deleteOwner");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOwner(java.security.Principal owner) {
        throw new UnsupportedOperationException("isOwner");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aclName == null) ? 0 : aclName.hashCode());
        // Set hashing and equality ignore order, so two ACLs with the same name and entries added
        // in different orders are equal.
        result = prime * result + ((entries == null) ? 0 : entries.hashCode());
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
        BradatoAcl other = (BradatoAcl) obj;
        if (aclName == null) {
            if (other.aclName != null)
                return false;
        } else if (!aclName.equals(other.aclName))
            return false;
        if (entries == null) {
            if (other.entries != null)
                return false;
        } else if (!entries.equals(other.entries))
            return false;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "BradatoAcl [aclName=" + aclName + ", entries=" + entries + "]";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<BradatoAclEntry> iterator() {
        return entries.iterator();
    }

    /**
     * Convenience method to add entries to this ACL.
     * 
     * @param otherEntries the entries to add
     */
    public void addEntries(Iterable<BradatoAclEntry> otherEntries) {
        // For-each over a null iterable throws NullPointerException. Each element goes through
        // addEntry, so null or foreign entries are rejected. A List argument binds to the more
        // specific List overload instead, which skips those checks.
        for(BradatoAclEntry e : otherEntries) {
            this.addEntry(e);
        }
    }
}
