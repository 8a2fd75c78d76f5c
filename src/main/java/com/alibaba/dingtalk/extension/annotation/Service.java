package com.alibaba.dingtalk.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ding service annotation
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface Service {
    /**
     * the service name, must assign it
     */
    String value();

    /**
     * the service impl
     */
    String target() default "";

    /**
     * description of the api implementation
     */
    String description() default "";
}
