/*
 * Concrete processor that runs the base class's round flow with a PluginBundle as its annotation
 * handler registry.
 */
package com.alibaba.android.dingtalk.extension.apt

import com.alibaba.android.dingtalk.extension.apt.bundle.HandlerRegistry
import com.alibaba.android.dingtalk.extension.apt.bundle.PluginBundle

class BundleHookProcessor : AbsAptProcessor() {

    override val annotationParser: HandlerRegistry
        get() = parser
    val parser = PluginBundle()

}
