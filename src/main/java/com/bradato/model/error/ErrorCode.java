package com.bradato.model.error;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base class for the error codes, created to ensure they are globally unique.
 * <p>
 * The base class gives them a string category; they are numerically unique within their category.
 */
public abstract class ErrorCode
    implements Serializable {

    /**
     * Unique ID
     */
    private static final long serialVersionUID = 8665080295894384630L;

    /**
     * The type for this error
     */
    private String category;
    /**
     * The number within the category
     */
    private long code;

    // No public or protected no-arg constructor so that it cannot be subclassed
    // externally.
    ErrorCode() {

    }

    /**
     * Constructor for ErrorCode.
     * <p>
     * Takes a string category and number
     * 
     * @param category
     *          The category
     * @param code
     *          The number/id of the error
     */
    protected ErrorCode(String category, long code) {
        // Always registers, so every code built through this constructor must be unique within its
        // category.
        this(category, code, true);
    }

    /**
     * Constructor for ErrorCode that optionally performs a uniqueness check.
     * 
     * @param category
     *          The category
     * @param code
     *          The number/id of the error
     * @param performUniquenessCheck
     *          Indicates whether to perform a uniqueness check on the category +
     *          number combination and register the code for lookup
     */
    protected ErrorCode(String category, long code, boolean performUniquenessCheck) {
        // Both fields are set before registration, so the registry only ever holds a fully built
        // object.
        this.category = category;
        this.code = code;
        // Make sure that we don't have a duplicate combination of category/number so
        // that codes aren't accidentally reused
        if (performUniquenessCheck) {
            // Registration runs while a subclass's static constants are initialized. A duplicate
            // therefore turns into an ExceptionInInitializerError for that subclass.
            AllCodes.addCode(category, code, this);
        }
    }

    /**
     * Returns the category.
     * @return The category
     */
    public String getCategory() {
        return category;

    }

    /**
     * Returns the code.
     * @return The code
     */
    public long getCode() {
        return code;

    }

    /**
     * Finds the specific error code enum value given the category and number of
     * the error code
     * 
     * @param category
     *          The category (ex. PROCESSING)
     * @param code
     *          The error code (ex. 1)
     * @return The error code instance or null if none matching
     */
    public static ErrorCode getErrorCode(String category, long code) {
        // The key is the category followed directly by the number, e.g. "SCHEMA" and 3 give
        // "SCHEMA3". A code is found only after its class has been initialized; until then this
        // returns null.
        synchronized (AllCodes.class) {
            return AllCodes.CODES.get(category + Long.toString(code));
        }
    }

    /**
     * Returns a string representation of the object.
     * <p>
     * In general, the {@code toString} method returns a string that "textually
     * represents" this object.
     * <p>
     * The toString method for class ErrorCode returns a string combining the
     * category and code
     * 
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        // Renders as category-code, e.g. "KERNEL-9".
        return String.format("%s-%d", this.category, this.code);
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * The equals method implements an equivalence relation on non-null object references:
     * 
     * It is reflexive: for any non-null reference value x, x.equals(x) should return true.
     * It is symmetric: for any non-null reference values x and y, x.equals(y) should
     *  return true if and only if y.equals(x) returns true.
     * It is transitive: for any non-null reference values x, y, and z, if 
     *  x.equals(y) returns true and y.equals(z) returns true, then x.equals(z) should
     *  return true.
     * It is consistent: for any non-null reference values x and y, multiple invocations of
     *  x.equals(y) consistently return true or consistently return false, provided no
     *  information used in equals comparisons on the objects is modified.
     * 
     * @param o
     *          the reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o instanceof ErrorCode) {
            ErrorCode ec = (ErrorCode) o;
            // Only category and code are compared, not the subclass, so two instances with the
            // same pair are equal.
            return code == ec.code && category.equals(ec.category);
        } else {
            return false;
        }
    }

    /**
     * Returns a hash code value for this object.
     * <p>
     * The Java language recommends that anytime the equals methods returns true for
     * two objects, they have the same hash code
     * 
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
        // Adds the low 32 bits of code to the category hash. Equal codes always hash alike.
        return this.category.hashCode() + (int) this.code;
    }

    /**
     * Holder for the registry of all codes. Kept in a nested class so that its
     * static initializer runs before the first code is registered.
     */
    @SuppressWarnings("unused")
    static class AllCodes {
        /**
         * map of all errors by category / number
         */
        private static final HashMap<String, ErrorCode> CODES = new HashMap<String, ErrorCode>();

        protected static synchronized void addCode(String category, long code, ErrorCode errorCode) {
            String key = category + Long.toString(code);
            // Throws rather than overwriting, so a reused number fails when the class loads
            // instead of silently replacing the first code.
            if (CODES.containsKey(key)) {
                throw new RuntimeException(String.format("Duplicate Category/Code %s/%d",
                        category, code));
            }
            CODES.put(key, errorCode);
        }
    }

}
