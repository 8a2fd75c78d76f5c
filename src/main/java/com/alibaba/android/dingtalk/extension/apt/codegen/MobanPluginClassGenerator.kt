/*
 * Renders the wrapper for one extension: a subclass of originClassName exposing the extension id
 * as the constant EXTENSION_ID, with the generator's name recorded only in its Javadoc.
 */
package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.dingtalk.bundle.model.ExtensionModel

/**
 * 生成扩展类的包装子类 <origin>$TAG
 */
class MobanPluginClassGenerator(
    private val originClassName: String,
    private val model: ExtensionModel,
    private val generator: PluginClassCodeGenerator
) : AbsCodeGenerator.SourceCallback {

    override fun generateSource(packageName: String, className: String) = """package $packageName;

/** Generated wrapper of the extension ${model.id} (${generator.name}). */
public class $className extends $originClassName {

    public static final String EXTENSION_ID = "${model.id}";
}
"""
}
