/*
 * Called once per module class with its collected methods; it writes a same-package subclass named
 * after the module plus TAG, whose invoke switches on the api string.
 */
package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.dingtalk.bundle.model.JsModel
import java.util.function.BiConsumer

/**
 * 为 @JSModule 类生成子类，把每个 api 转给对应的 @JSMethod 方法
 */
class JsModuleGenerateCallback(
    private val generator: JsModuleCodeGenerator
) : BiConsumer<String, List<JsModel.JsMethod>> {

    override fun accept(moduleClass: String, methods: List<JsModel.JsMethod>) {
        // The name must include a package: with no dot, index is -1 and substring(0, -1) throws.
        val index = moduleClass.lastIndexOf(".")
        val packageName = moduleClass.substring(0, index)
        // For DemoJsModule this emits two cases, demo.toast and demo.share; an empty list leaves
        // only default, and a repeated api gives duplicate case labels, which javac rejects.
        generator.generateSourceFile(packageName, moduleClass.substring(index + 1) + AbsCodeGenerator.TAG) { _, className ->
            val cases = methods.joinToString("") {
                "            case \"${it.api}\": return ${it.method}(params);\n"
            }
            """package $packageName;

/** Generated for the js module $moduleClass. */
public class $className extends $moduleClass implements com.alibaba.android.dingtalk.extension.plugin.JsModule {

    @Override
    public Object invoke(String api, String params) {
        switch (api) {
$cases            default: throw new IllegalArgumentException("unknown jsapi " + api);
        }
    }
}
"""
        }
    }
}
