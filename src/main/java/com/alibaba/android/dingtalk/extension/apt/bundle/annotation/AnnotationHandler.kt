/*
 * Contract that every registry handler implements: take one annotated element and act on it with
 * the shared AptContext.
 */
package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import javax.lang.model.element.Element

/**
 * 注解处理器
 */
interface AnnotationHandler {

    fun handle(element: Element?, aptContext: AptContext)
}
