/*
 * Renders the bundle initializer source as one template, in which each of the four overridden
 * methods gets its body from the matching BundleInitializerCodeGenerator call on the same
 * BundleModel. Each fragment sits at column zero directly before a closing "    }" line, so each
 * fragment must carry its own indentation and end with a newline.
 */
package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.dingtalk.bundle.model.BundleModel

/**
 * 生成 Bundle 初始化类：权限、使用的权限、js api、扩展与事件接收者
 */
class BundleInitializerGenerateCallback(
    private val generator: BundleInitializerCodeGenerator,
    private val bundle: BundleModel
) : AbsCodeGenerator.SourceCallback {

    override fun generateSource(packageName: String, className: String) = """package $packageName;

import java.util.List;

/** Generated from the bundle's annotations and bundle.xml. */
public class $className extends com.alibaba.android.dingtalk.bundle.BundleInitializer {

    @Override
    public void initPermissions(List<Permission> declaredPermissions, List<String> usedPermissions) {
${generator.generatePermissions(bundle)}${generator.generateUsedPermissions(bundle)}    }

    @Override
    public void initJsApis(List<JsApi> list) {
${generator.generateJsApis(bundle)}    }

    @Override
    public void initExtensions(List<Extension> list) {
${generator.generateExtensions(bundle)}    }

    @Override
    public void initEventHolders(List<EventHolder> list) {
${generator.generateEventHolders(bundle)}    }
}
"""
}
