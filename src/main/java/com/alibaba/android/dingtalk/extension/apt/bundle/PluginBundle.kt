/*
 * Registry for plugin modules. It registers only RegisterPlugin, and routes it to ServiceHandler,
 * so classes marked RegisterPlugin go through the same handler as services.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle

import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.ServiceHandler
import com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin
import com.sun.tools.javac.util.Pair

/**
 * Handler注册表，注册各种格式的Handler处理器
 *
 */
class PluginBundle : HandlerRegistry() {

    init {
        handlers.add(Pair(RegisterPlugin::class.java, ServiceHandler()))
    }
}
