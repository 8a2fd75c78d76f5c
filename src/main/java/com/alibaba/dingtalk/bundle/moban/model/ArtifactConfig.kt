/*
 * Serializable settings holder; defaults are empty strings, enabled true, types custom, and a
 * Scope of level app on platform android.
 */
package com.alibaba.dingtalk.bundle.moban.model

import java.io.Serializable

class ArtifactConfig : Serializable {
    var name = ""
    var description = ""
    var type = ""
    var path = ""
    var output = ""
    var types = arrayOf("custom")
    var enabled = true
    var scope = Scope()

    class Scope : Serializable {
        var level = arrayOf("app")
        var platforms = arrayOf("android")
    }
}
