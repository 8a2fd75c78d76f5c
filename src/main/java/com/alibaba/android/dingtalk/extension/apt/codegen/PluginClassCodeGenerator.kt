/*
 * Generates a wrapper source file with MobanPluginClassGenerator for each extension model in the
 * shared AptContext bundle, except models that target jsBridge, and then points each model's
 * className at the generated class.
 */
package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.android.dingtalk.extension.apt.AptContext

class PluginClassCodeGenerator : AbsCodeGenerator("__plugin_class") {

    override fun generate() {
        val extensionModels = AptContext.instance.bundle.extensions
        if (extensionModels==null || extensionModels.isEmpty()) return

        // Models targeting "jsBridge" get no wrapper and keep their className.
        val models = extensionModels.filter {
            it.target != "jsBridge"
        }

        for (model in models) {
            val className = model.className ?: continue
            // The class name is split at its last dot, so "com.x.Foo" gives package "com.x" and
            // the generated class "Foo" plus TAG in that same package.
            val pos = className.lastIndexOf(".")
            val packageName = className.substring(0, pos)
            val originClassName = className.substring(pos + 1)
            val mobanClassName = originClassName + TAG
            generateSourceFile(
                packageName, mobanClassName, MobanPluginClassGenerator(
                    originClassName, model, this
                )
            )
            // The model is updated only after its source file has been generated, so later readers
            // of the bundle see the wrapper class name.
            model.className = "$packageName.$mobanClassName"
        }
    }
}
