package com.alibaba.dingtalk.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * interface for annotating event
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface Event {
    /**
     * return which event the receiver need receive
     */
    String[] event();

    /**
     * sync or aync method to receive event
     */
    boolean sync() default false;

    /**
     * description of the api implementation
     */
    String description() default "";
}
