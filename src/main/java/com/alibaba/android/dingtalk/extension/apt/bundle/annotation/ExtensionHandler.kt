/*
 * Turns each Extension-annotated class into an ExtensionModel in the bundle. The parent is
 * resolved through ExtensionTypes with a callback that accepts only names the context knows as
 * extension points; BundleHandler reuses this companion function. Registration throws when neither
 * a parent nor a target is found. It also throws when the bundle rejects the model as a duplicate.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.android.dingtalk.extension.apt.ExtensionTypes
import com.alibaba.android.dingtalk.extension.apt.ParentClassCallback
import com.alibaba.dingtalk.bundle.model.ExtensionModel
import com.alibaba.dingtalk.extension.annotation.Extension
import com.sun.tools.javac.code.Symbol
import com.sun.tools.javac.code.Type
import javax.lang.model.element.Element

/**
 * Extension注解持处理器
 *
 */
internal class ExtensionHandler : AnnotationHandler {

    override fun handle(element: Element?, aptContext: AptContext) {
        // A null element is ignored here, whereas BundleHandler and ExportActivityHandler would
        // throw on their cast.
        if (element == null) return
        val classSymbol: Symbol.ClassSymbol = element as Symbol.ClassSymbol
        val extension = classSymbol.getAnnotation(Extension::class.java)

        registerExtension(classSymbol, extension, aptContext)
    }

    private fun registerExtension(element: Symbol.ClassSymbol, extension: Extension, aptContext: AptContext): Boolean {

        //获取父类
        val extensionParentClassName = getExtensionParentClassName(element.type, aptContext)

        // A resolved parent or a non-empty target is enough, and only both missing throws. For
        // example, a class with no known extension-point supertype and target "" fails.
        if ((extensionParentClassName == null || extensionParentClassName.isEmpty())
                && AptUtil.isNullOrEmpty(extension.target)) {
            throw IllegalArgumentException("extension point not found @${element.fullname.toString()}")
        }

        val extensionModel = ExtensionModel()
        extensionModel.className = element.fullname.toString()
        extensionModel.description = extension.description
        extensionModel.id = extension.id
        extensionModel.target = extension.target
        // sort is copied only for subtypes of the sortable action interface; other extensions keep
        // the model's default order.
        if (ExtensionTypes.isSubtypeOf(element.type, ExtensionTypes.sortableActionInterface)) {
            extensionModel.order = extension.sort
        }

        extensionModel.parentClassName = extensionParentClassName

        // A false result from addExtension is treated as a duplicate id and aborts processing with
        // the class and id in the message.
        if (!aptContext.bundle.addExtension(extensionModel)) {
            throw IllegalStateException("Duplicate extension class with same id=" +
                    extensionModel.id + ", class=" + extensionModel.className
                    + ". Please modify your extension ID or clean project and rebuild if not exist.")
        } else {
            AptUtil.log("append Extension：" + extensionModel)
        }

        // Always true, because failures throw instead of returning.
        return true
    }


    companion object {

        /**
         * 获取到元素所声明的父类/接口
         */
        fun getExtensionParentClassName(type: Type, aptContext: AptContext): String? =
                ExtensionTypes.findParentClassName(type, object : ParentClassCallback {
                    // Accepts a candidate name only when AptContext reports it as an extension
                    // point, and returns the name unchanged; otherwise it returns null to reject
                    // it.
                    override fun find(className: String): String? {
                        if (aptContext.hasExtensionPoint(className)) {
                            return className
                        }
                        return null
                    }
                })
    }
}
