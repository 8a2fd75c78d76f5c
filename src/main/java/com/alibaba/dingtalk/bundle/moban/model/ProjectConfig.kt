/*
 * Serializable project settings; defaults are appId com.isv.public, languages zh_CN, and empty
 * bundles and extras.
 */
package com.alibaba.dingtalk.bundle.moban.model

import java.io.Serializable

class ProjectConfig : Serializable {
    var appId: String = "com.isv.public"
    var bundles: MutableList<Any> = ArrayList()
    val languages: ArrayList<String> = arrayListOf("zh_CN")
    val extras: ArrayList<Any> = ArrayList()
}
