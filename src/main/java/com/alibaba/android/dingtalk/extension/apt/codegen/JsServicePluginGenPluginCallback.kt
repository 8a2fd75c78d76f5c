/*
 * Renders one JsServicePlugin subclass for a bundle. Its ids are returned as literals, and its
 * registration bodies come from JsServicePluginCodeGenerator, using whatever modules and subjects
 * the module and subject generators hold when generateSource runs, so those generators must have
 * gathered their classes first. callSuperMethods is passed to all three bodies.
 */
package com.alibaba.android.dingtalk.extension.apt.codegen

/**
 * 生成注册 js module 与 js subject 的 JsServicePlugin 子类
 */
class JsServicePluginGenPluginCallback(
    private val generator: JsServicePluginCodeGenerator,
    private val parentClass: String,
    private val extensionId: String,
    private val bundleId: String,
    private val subjectGenerator: JsSubjectCodeGenerator,
    private val callSuperMethods: Boolean,
    private val moduleGenerator: JsModuleCodeGenerator
) : AbsCodeGenerator.SourceCallback {

    override fun generateSource(packageName: String, className: String): String {
        // 裸的 JsServicePlugin 指 SDK 中的类，其他父类是同包下的 jsBridge 扩展
        val parent = if (parentClass == "JsServicePlugin") {
            "com.alibaba.android.dingtalk.extension.plugin.JsServicePlugin"
        } else parentClass
        // Each fragment follows eight spaces of indentation, which apply to its first line only.
        return """package $packageName;

import java.util.List;

/** Generated js service plugin of the bundle $bundleId. */
public class $className extends $parent {

    @Override
    public String getExtensionId() {
        return "$extensionId";
    }

    @Override
    public String getBundleId() {
        return "$bundleId";
    }

    @Override
    protected void initJsModules() {
        ${generator.generateJsModuleRegistrations(moduleGenerator.getMethodsByModule(), callSuperMethods)}
    }

    @Override
    protected void initJsSubjects() {
        ${generator.generateSubjectRegistrations(subjectGenerator.getSubjectsByClass(), callSuperMethods)}
    }

    @Override
    public void onDestroy() {
        ${generator.generateOnDestroy(callSuperMethods)}
    }
}
"""
    }
}
