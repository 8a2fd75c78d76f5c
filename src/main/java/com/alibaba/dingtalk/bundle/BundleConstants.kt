package com.alibaba.dingtalk.bundle

import com.alibaba.dingtalk.bundle.util.BundleUtils

object BundleConstants {
    /**
     * Simple name of the generated bundle initializer, the bundle's entry point inside its package.
     */
    val MODULE_PLUGIN_FILE_PATH = BundleUtils.initializerClassName()
}
