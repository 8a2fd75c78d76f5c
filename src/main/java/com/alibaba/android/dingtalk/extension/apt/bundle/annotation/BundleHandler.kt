/*
 * Handles the Bundle annotation. It registers the annotated class as an extension with target
 * getApplications, records the module's source root, and sets the context's package name and
 * bundle entry point. A second Bundle class in the same context makes it throw.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.dingtalk.bundle.model.ExtensionModel
import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.extension.annotation.Bundle
import com.sun.tools.javac.code.Symbol
import javax.lang.model.element.Element

/**
 * Bundle注解持处理器
 */
internal class BundleHandler : AnnotationHandler {

    override fun handle(element: Element?, aptContext: AptContext) {


        // The cast throws for a null or non-class element; HandlerRegistry.process passes only
        // ClassSymbols.
        val classSymbol: Symbol.ClassSymbol = element as Symbol.ClassSymbol
        val bundle = classSymbol.getAnnotation(Bundle::class.java)

        // Bundle会写入到注册表
        val extensionModel = ExtensionModel()
        extensionModel.className = classSymbol.fullname.toString()
        extensionModel.description = bundle.description
        // Unlike ExtensionHandler, the id is not read from the annotation; it is the fully
        // qualified class name.
        extensionModel.id = extensionModel.className
        extensionModel.target = "getApplications"
        // The parent is null when no supertype is accepted as an extension point. Unlike
        // ExtensionHandler, this is not treated as an error.
        val parentClassName = ExtensionHandler.getExtensionParentClassName(classSymbol.type, aptContext)
        extensionModel.parentClassName = parentClassName
        aptContext.bundle.addExtension(extensionModel)

        //记录 BundleJava后缀文件夹
        aptContext.sourcePath = AptUtil.getSourceRootPath(element)

        // 检测重复
        val packageName = classSymbol.packge().fullname.toString()
        // The first Bundle class sets packageName; a second one finds it non-blank and throws. The
        // extension and sourcePath are already recorded before this check. Example: package
        // com.example.app gives entryPoint "com.example.app." followed by
        // BundleUtils.initializerClassName.
        if (aptContext.packageName.isNullOrBlank()) {
            aptContext.packageName = packageName
            aptContext.bundle.entryPoint = "${packageName}.${BundleUtils.initializerClassName}"
        } else {
            throw IllegalStateException("found more than one @Bundle class, please remove.")
        }
        AptUtil.log("append extension：$extensionModel")
    }

}
