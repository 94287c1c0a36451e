/*
 * Stand-in for the JDK's java.security.acl.LastOwnerException, removed from the JDK in Java 14.
 * Declared by com.bradato.model.security.BradatoAcl. Loaded from the boot class path.
 */
package java.security.acl;

public class LastOwnerException extends Exception {

    private static final long serialVersionUID = 1L;
}
