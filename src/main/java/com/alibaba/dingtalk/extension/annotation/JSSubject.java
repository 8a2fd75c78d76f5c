package com.alibaba.dingtalk.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用JSSubject标识的类，为JS模块的subject，subject下包含对应功能的ApiName
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface JSSubject {
    /**
     * subject name
     */
    String value();

    /**
     * description of the api implementation
     */
    String description() default "";
}
