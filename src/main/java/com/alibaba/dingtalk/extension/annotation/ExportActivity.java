package com.alibaba.dingtalk.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept in source only: it exists for annotation processing and is absent from class files and at
 * run time.
 */
@Retention(value = RetentionPolicy.SOURCE)
@Target(value = {ElementType.TYPE})
public @interface ExportActivity {
    /**
     * the uri to export current activity
     */
    String[] uri();

    /**
     * description of the api implementation
     */
    String description() default "";
}
