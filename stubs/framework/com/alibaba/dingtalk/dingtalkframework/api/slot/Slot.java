package com.alibaba.dingtalk.dingtalkframework.api.slot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the client framework's slot annotation, which no registry serves: only the members
 * the processor reads.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Slot {
    /** slot id, an extension point of the holder */
    String value();

    String description() default "";
}
