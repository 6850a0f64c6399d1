/*
 * Runtime annotation for fields, parameters and methods that carries one int, resId, which is 0
 * when omitted.
 */
package com.fenlevo.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface ResId {
    public int resId() default 0;
}
