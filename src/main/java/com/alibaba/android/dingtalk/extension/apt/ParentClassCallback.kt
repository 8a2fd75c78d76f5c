package com.alibaba.android.dingtalk.extension.apt

/**
 * 根据类名查找对应的extension point父类
 */
interface ParentClassCallback {

    /**
     * @return 找到对应的ExtensionPoint父类
     */
    fun find(className: String): String?
}
