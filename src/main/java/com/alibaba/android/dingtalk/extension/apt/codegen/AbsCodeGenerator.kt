/*
 * Base for the source generators: a subclass implements generate and, for each class to emit,
 * calls generateSourceFile with a callback that renders the text. The Filer entry is created
 * before the callback runs, so the text is built only when the name is still free. AptContext's
 * processing environment must be set before any call, or the !! throws.
 */
package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.dingtalk.bundle.util.BundleUtils
import javax.annotation.processing.FilerException

/**
 * 代码生成器的基类，生成的 java 文件经 Filer 写出，并在同一次编译中编译
 */
abstract class AbsCodeGenerator(val name: String) {

    /**
     * For example, DemoJsModule gets the sibling class DemoJsModule$$Generated; the backslash
     * stops Kotlin from reading $ as a template.
     */
    companion object {
        /**
         * 所有生成类名的后缀，各生成器共用，以便相互引用生成的类
         */
        const val TAG = "\$\$Generated"
    }

    abstract fun generate()

    /**
     * 返回类 packageName.className 的 java 源码
     */
    fun interface SourceCallback {
        fun generateSource(packageName: String, className: String): String
    }

    fun generateSourceFile(packageName: String, className: String, callback: SourceCallback) {
        val filer = AptContext.instance.processingEnvironment!!.filer
        val sourceFile = try {
            filer.createSourceFile("$packageName.$className")
        } catch (e: FilerException) {
            // 本次编译已写出该类（如 JsSubjectCodeGenerator 在最后一轮运行两次），保留已写出的文件
            BundleUtils.debug("$name: $packageName.$className exists, ${e.message}")
            return
        }
        sourceFile.openWriter().use { it.write(callback.generateSource(packageName, className)) }
        BundleUtils.debug("$name: generated $packageName.$className")
    }
}
