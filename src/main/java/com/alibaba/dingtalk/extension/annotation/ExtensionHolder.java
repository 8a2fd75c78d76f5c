/*
 * Annotation kept at runtime and placed on types; its single required value names an extension id.
 */
package com.alibaba.dingtalk.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface ExtensionHolder {
    /**
     * extension id which want to be holded
     */
    String value();
}
