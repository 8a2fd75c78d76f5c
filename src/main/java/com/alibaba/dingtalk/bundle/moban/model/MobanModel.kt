/*
 * Serializable root that NodeParser implementations fill by appending containers and plugins.
 */
package com.alibaba.dingtalk.bundle.moban.model

import java.io.Serializable

class MobanModel : Serializable {

    val containers: ArrayList<ContainerModel> = arrayListOf()
    val plugins: ArrayList<PluginModel> = arrayListOf()

}
