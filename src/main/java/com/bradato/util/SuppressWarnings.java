package com.bradato.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Suppresses warnings of static bytecode analysis. Kept in the class files, not at run time.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface SuppressWarnings {

    /**
     * @return the ids of the warnings to suppress.
     */
    String[] value() default {};

    /**
     * @return why the warnings are suppressed.
     */
    String justification() default "";
}
