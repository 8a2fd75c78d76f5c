/*
 * Single-method predicate on javac's internal Type, which is why the module-export warning is
 * suppressed.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt

import com.sun.tools.javac.code.Type

/**
 * 判断父类、父接口是否为要查找的类型
 */
interface ParentClassFilter {

    fun accept(type: Type): Boolean
}
