/*
 * Serializable holder of four string coordinate fields, each defaulting to empty.
 */
package com.alibaba.dingtalk.bundle.moban.model

import java.io.Serializable

class Coordinates : Serializable {
    var groupId = ""
    var artifactId = ""
    var version = ""
    var classifier = ""
}
