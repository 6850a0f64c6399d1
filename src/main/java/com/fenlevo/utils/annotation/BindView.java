/*
 * Runtime field annotation: ViewInjector assigns the field the view with viewId and, when
 * clickable is set, registers the owner as its click listener.
 */
package com.fenlevo.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface BindView {
    public int viewId() default -1;
    public boolean clickable() default false;
}
