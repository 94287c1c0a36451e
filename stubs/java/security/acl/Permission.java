/*
 * Stand-in for the JDK's java.security.acl.Permission, removed from the JDK in Java 14.
 * A marker for com.bradato.model.security.BradatoPermission. Loaded from the boot class path.
 */
package java.security.acl;

public interface Permission {
}
