/*
 * Adds each uri of an ExportActivity annotation to the bundle as a route path. All paths from one
 * class share the same description.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.dingtalk.bundle.model.PathModel
import com.alibaba.dingtalk.extension.annotation.ExportActivity
import com.sun.tools.javac.code.Symbol
import javax.lang.model.element.Element

/**
 * 注册暴露的Activity路由
 *
 */
class ExportActivityHandler : AnnotationHandler {

    override fun handle(element: Element?, context: AptContext) {

        val exportActivity = (element as Symbol.ClassSymbol).getAnnotation(ExportActivity::class.java)
        val pathArray = exportActivity.uri
        for (it in pathArray) {
            val pathModel = PathModel()
            pathModel.path = it
            pathModel.description = exportActivity.description

            // An empty entry throws and stops processing, but earlier paths in the array are
            // already added. For uri {"a", ""}, "a" is added and then the exception is thrown.
            if (AptUtil.isNullOrEmpty(pathModel.path)) {
                throw IllegalArgumentException("activity path invalid@ " + element.name)
            } else {
                context.bundle.addComponent(pathModel)
                AptUtil.log("append path: " + pathModel.path)
            }
        }
    }
}
