/*
 * Stand-in for the JDK's java.security.acl.Owner, removed from the JDK in Java 14.
 * Only the members that com.bradato.model.security.BradatoAcl implements. Loaded from the boot class path.
 */
package java.security.acl;

import java.security.Principal;

public interface Owner {

    boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

    boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException;

    boolean isOwner(Principal owner);
}
