/*
 * Annotation kept at run time, with one optional text member, Parameters, that reflection can
 * read.
 */
package com.ZalviVik.Base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface STScriptingConstructor {
    String Parameters() default "";
}
