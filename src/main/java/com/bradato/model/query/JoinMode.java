package com.bradato.model.query;

import javax.xml.bind.annotation.XmlEnum;

/**
 * The relationship between the left (parent) and right (child) queries of a join.
 */
@XmlEnum
public enum JoinMode {
    /**
     * The parent and child queries are inner joined such that the result set must contain a child document to include
     * any parent document.
     */
    INNER {
        @Override
        public boolean isRequired() {
            return true;
        }
    },
    
    /**
     * The parent and child queries are outer joined such that the result set may not contain a child document to include
     * any parent document. The parent document is always included in the result regardless of whether it matches a
     * document from the child query or not.
     */
    OUTER {
        @Override
        public boolean isRequired() {
            return false;
        }
    };
    
    /**
     * Indicates whether a match in the child query is required for the parent document to be included in the result or
     * not.
     * 
     * @return <code>true</code> if the child query must contain a matching document.
     */
    public abstract boolean isRequired();
    
    /**
     * Returns the enumeration value for a join mode, given the specified string representation.
     * 
     * @param value The string representation. May be in upper, lower, or mixed case.
     * @return The corresponding enumeration value.
     * @throws NullPointerException If the value is <code>null</code>.
     * @throws IllegalArgumentException If the value does not match any known join mode.
     */
    public static JoinMode fromExternal(String value) {
        // Matches "inner" and "outer" in any case; a null value throws NullPointerException here.
        String mode = value.toLowerCase();
        if ("inner".equals(mode)) {
            return INNER;
        } else if ("outer".equals(mode)) {
            return OUTER;
        } else {
            // Both constants are already matched above in every case, so this is reached only by
            // unknown names and throws IllegalArgumentException.
            return Enum.valueOf(JoinMode.class, value);
        }
    }
}
