/*
 * Builds the table of annotation-to-handler pairs for a bundle module. The constructor fills it
 * with nine pairs, and configureHandlers then removes or adds entries based on the processor
 * configuration. The inherited process walks the list in order, so a pair's position decides when
 * its classes are handled. configureHandlers must run before getCanonicalNames or process if the
 * configuration is to change which annotations are claimed and handled.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.BundleHandler
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.EventHandler
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.ExportActivityHandler
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.ExportHandler
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.ExtensionHandler
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.ExtensionHolderHandler
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.JsApiHandler
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.JsSubjectHandler
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.RegisterPluginHandler
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.ServiceHandler
import com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin
import com.alibaba.dingtalk.extension.annotation.Bundle
import com.alibaba.dingtalk.extension.annotation.Event
import com.alibaba.dingtalk.extension.annotation.Export
import com.alibaba.dingtalk.extension.annotation.ExportActivity
import com.alibaba.dingtalk.extension.annotation.Extension
import com.alibaba.dingtalk.extension.annotation.ExtensionHolder
import com.alibaba.dingtalk.extension.annotation.JSModule
import com.alibaba.dingtalk.extension.annotation.JSSubject
import com.alibaba.dingtalk.extension.annotation.Service
import com.sun.tools.javac.util.Pair

/**
 * Handler注册表，注册各种格式的Handler处理器
 */
internal class ExtensionBundle : HandlerRegistry() {

    /**
     * This order is the processing order: exports are recorded before services, whose parent lookup
     * reads them, and services and extension holders before extensions, whose parent lookup may
     * depend on them.
     */
    init {
        handlers.add(Pair(Export::class.java, ExportHandler()))
        handlers.add(Pair(Service::class.java, ServiceHandler()))
        handlers.add(Pair(ExtensionHolder::class.java, ExtensionHolderHandler()))
        handlers.add(Pair(Extension::class.java, ExtensionHandler()))
        handlers.add(Pair(Bundle::class.java, BundleHandler()))
        handlers.add(Pair(JSModule::class.java, JsApiHandler()))
        handlers.add(Pair(JSSubject::class.java, JsSubjectHandler()))
        handlers.add(Pair(ExportActivity::class.java, ExportActivityHandler()))
        handlers.add(Pair(Event::class.java, EventHandler()))
    }

    /**
     * 根据配置调整处理器
     */
    fun configureHandlers() {

        //移除非插件化架构服务
        if (!AptContext.instance.config.isExtensionEnabled) {
            // An explicit iterator is used so that entries can be removed during the walk.
            // Removing from the ArrayList inside forEach would throw
            // ConcurrentModificationException.
            val javaIterator = handlers.iterator()
            while (javaIterator.hasNext()) {
                val item = javaIterator.next()
                // Entries are matched by annotation class. With extensions disabled, the table
                // shrinks from nine pairs to six: Export, Bundle, JSModule, JSSubject,
                // ExportActivity and Event remain.
                if (item.fst == Service::class.java ||
                        item.fst == Extension::class.java ||
                        item.fst == ExtensionHolder::class.java) {
                    javaIterator.remove()
                }
            }

        }

        // The constructor never adds RegisterPlugin, so the first call with this flag set appends
        // it. The scan below stops later calls from adding a second pair. The pair goes to the end
        // of the list, so RegisterPlugin classes are handled after every other annotation.
        if (AptContext.instance.config.isRegisterPluginEnabled) {
            var hasRegisterPlugin = false
            handlers.forEach {
                if (it.fst == RegisterPlugin::class.java) {
                    hasRegisterPlugin = true
                }
            }
            if (!hasRegisterPlugin) {
                // 尚未注册时补充RegisterPlugin处理器
                handlers.add(Pair(RegisterPlugin::class.java, RegisterPluginHandler()))
            }

        }

    }

}
