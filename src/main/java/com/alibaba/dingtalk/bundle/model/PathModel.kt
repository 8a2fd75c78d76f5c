/*
 * Pairs a path with a description; equality compares only paths, and two null paths match.
 */
package com.alibaba.dingtalk.bundle.model

class PathModel {
  var path: String? = null
  var description: String? = null

  override fun toString(): String {
    return "path=$path, description=$description"
  }

  override fun equals(other: Any?): Boolean {
    return if (other != null && other is PathModel) {
      path == other.path
    } else false
  }
}
