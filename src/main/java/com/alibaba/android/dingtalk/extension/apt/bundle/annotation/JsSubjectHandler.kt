/*
 * Turns a class carrying @JSSubject into one JsModel holding the subject value and the class's
 * qualified name. It adds that model to the same bundle list that JsApiHandler fills with method
 * entries.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.dingtalk.bundle.model.JsModel
import com.alibaba.dingtalk.extension.annotation.JSSubject
import com.sun.tools.javac.code.Symbol.ClassSymbol
import javax.lang.model.element.Element

class JsSubjectHandler : AnnotationHandler {
    override fun handle(element: Element?, context: AptContext) {
        element as ClassSymbol?
        val subject = element!!.getAnnotation(JSSubject::class.java)
        val model = JsModel()
        model.subject = JsModel.JsSubject(subject.value)
        model.className = element.fullname.toString()
        context.bundle.addJsModel(model)
        AptUtil.log("append JsSubject：${subject.value}")
    }
}
