/*
 * Reads @ExtensionHolder from a class and registers extension points on the shared bundle. Each
 * method carrying @ExtensionPoint yields one point: its id and description come from that
 * annotation, its holderId is the holder's value, and its class is the method's resolved return
 * type. A holder with no such methods becomes a single point itself, keyed by the holder's value.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.android.dingtalk.extension.apt.ExtensionTypes
import com.alibaba.dingtalk.bundle.model.ExtensionPointModel
import com.alibaba.dingtalk.extension.annotation.ExtensionHolder
import com.alibaba.dingtalk.extension.annotation.ExtensionPoint
import com.sun.tools.javac.code.Symbol.ClassSymbol
import javax.lang.model.element.Element

class ExtensionHolderHandler : AnnotationHandler {
    override fun handle(element: Element?, context: AptContext) {
        if (element == null) return

        element as ClassSymbol
        val extensionHolder = element.getAnnotation(ExtensionHolder::class.java)
        appendExtensionPoints(element, extensionHolder, context)
    }

    private fun appendExtensionPoints(cs: ClassSymbol, holder: ExtensionHolder, context: AptContext) {
        // Records whether any method produced a point, so the fallback below runs only for holders
        // that have none.
        var foundPointFlag = false
        val methods = AptUtil.getMethods(cs)
        for (method in methods) {
            val extensionPoint = method.getAnnotation(ExtensionPoint::class.java) ?: continue
            foundPointFlag = true
            val model = ExtensionPointModel()
            model.id = extensionPoint.value
            model.description = extensionPoint.description
            model.holderId = holder.value
            model.className = ExtensionTypes.resolveTypeName(method.returnType)

            context.bundle.addExtensionPoint(model)
            AptUtil.log("append ExtensionPoint：$model")
        }
        if (!foundPointFlag) {
            // Fallback point: the id is the holder value and the class is the holder itself, while
            // description and holderId are left unset.
            val model = ExtensionPointModel()
            model.id = holder.value
            model.className = cs.fullname.toString()

            context.bundle.addExtensionPoint(model)
            AptUtil.log("append ExtensionPoint：$model")
        }
    }
}
