/*
 * Stand-in for the JDK's java.security.acl.AclEntry, removed from the JDK in Java 14.
 * Only the members that com.bradato.model.security.BradatoAclEntry implements. Loaded from the boot class path.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface AclEntry extends Cloneable {

    boolean setPrincipal(Principal user);

    Principal getPrincipal();

    void setNegativePermissions();

    boolean isNegative();

    boolean addPermission(Permission permission);

    boolean removePermission(Permission permission);

    boolean checkPermission(Permission permission);

    Enumeration<Permission> permissions();

    Object clone();
}
