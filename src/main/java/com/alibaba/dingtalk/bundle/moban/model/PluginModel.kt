/*
 * Serializable holder pairing a class name with its ordered slot list.
 */
package com.alibaba.dingtalk.bundle.moban.model

import java.io.Serializable

class PluginModel : Serializable {
    val slots: ArrayList<SlotModel> = ArrayList()
    var className = ""
}
