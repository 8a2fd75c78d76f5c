/*
 * Scans a class's methods and, for each one carrying @JSMethod, registers a JsModel on the bundle.
 * The model pairs the annotation's value with the method's name and the owning class's qualified
 * name; methods without the annotation are skipped.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.dingtalk.bundle.model.JsModel
import com.alibaba.dingtalk.extension.annotation.JSMethod
import com.sun.tools.javac.code.Symbol.ClassSymbol
import javax.lang.model.element.Element

class JsApiHandler : AnnotationHandler {
    override fun handle(element: Element?, context: AptContext) {
        element as ClassSymbol?
        val methods = AptUtil.getMethods(element)
        for (method in methods) {
            val jsMethod = method.getAnnotation(JSMethod::class.java) ?: continue
            val model = JsModel()
            // For example, @JSMethod("open") on a method doOpen gives JsMethod("open", "doOpen").
            model.method = JsModel.JsMethod(jsMethod.value, method.name.toString())
            model.className = element?.fullname.toString()
            context.bundle.addJsModel(model)
            AptUtil.log("append JsApi：${jsMethod.value}")
        }
    }
}
