/*
 * Records an exported class's fully qualified name as a key of context.exportedClasses, with an
 * empty value. The service handlers later test these keys to recognise service interfaces, so only
 * entries added before they run count.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.sun.tools.javac.code.Symbol.ClassSymbol
import javax.lang.model.element.Element

class ExportHandler : AnnotationHandler {
    override fun handle(element: Element?, context: AptContext) {
        element as ClassSymbol
        context.exportedClasses.put(element.fullname.toString(), "")
        AptUtil.log("@export: ${element.name}")
    }
}
