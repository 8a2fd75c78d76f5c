package com.alibaba.dingtalk.dingtalkframework.api.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the client framework's deprecated plugin annotation, which no registry serves: only
 * the members the processor reads.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RegisterPlugin {
    /** plugin, service or holder id */
    String value();

    String description() default "";
}
