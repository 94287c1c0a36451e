/*
 * Stand-in for the JDK's java.security.acl.Acl, removed from the JDK in Java 14.
 * Only the members that com.bradato.model.security.BradatoAcl implements. Loaded from the boot class path.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Acl extends Owner {

    void setName(Principal caller, String name) throws NotOwnerException;

    String getName();

    boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    Enumeration<Permission> getPermissions(Principal user);

    Enumeration<AclEntry> entries();

    boolean checkPermission(Principal principal, Permission permission);
}
