package com.alibaba.dingtalk.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Extensions without a sort value get Integer.MAX_VALUE and so fall after every extension that
 * sets one.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface Extension {
    /**
     * id of current extension
     */
    String id();

    /**
     * target extension point
     */
    String target();

    /**
     * order in current extension point
     */
    int sort() default Integer.MAX_VALUE;

    /**
     * description of the api implementation
     */
    String description() default "";
}
