/*
 * Holds the run's switches with built-in defaults that string options can override; verbose and
 * aptPluginOpen are never set from options.
 */
package com.alibaba.android.dingtalk.extension.apt

class AptEnv {
    var verbose = false
    /** 是否终止构建 */
    var abortOnWarnings = false
    var aptPluginOpen  = false
    var autoGeneratePluginConfig = false
    var autoGenerateBundleXml = true
    /** 是否处理 @Bundle 注解 */
    var processBundleAnnotation = false

    /**
     * 处理不同来源的开关
     */
    fun applyOptions(options: Map<String, String>?) {
        if (options == null || options.isEmpty()) {
            return
        }
        // A present key sets its flag true only for the exact string true, so TRUE or 1 set it
        // false; an absent key keeps the current value.
        options[AUTO_GENERATE_PLUGIN_CONFIG]?.let {
            autoGeneratePluginConfig = it == "true"
        }
        options[AUTO_GENERATE_BUNDLE_XML]?.let {
            autoGenerateBundleXml = it == "true"
        }
        options[PROCESS_BUNDLE_ANNOTATION]?.let {
            processBundleAnnotation = it == "true"
        }
        options[ABORT_ON_WARNINGS]?.let {
            abortOnWarnings = it == "true"
        }
    }

    /**
     * Option keys, passed to javac as -Akey=value.
     */
    companion object {
        const val PROCESS_BUNDLE_ANNOTATION = "processBundleAnnotation"
        const val AUTO_GENERATE_PLUGIN_CONFIG = "autoGeneratePluginConfig"
        const val AUTO_GENERATE_BUNDLE_XML = "autoGenerateBundleXml"
        const val ABORT_ON_WARNINGS = "abortOnWarnings"
    }

}
