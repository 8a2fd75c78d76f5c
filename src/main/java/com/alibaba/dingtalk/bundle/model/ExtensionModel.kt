/*
 * Describes one extension by id, class, target, order and parent class.
 */
package com.alibaba.dingtalk.bundle.model

class ExtensionModel {
  var id: String? = null
  var description: String? = null
  var className: String? = null
  var target: String? = null
  /**
   * Defaults to the largest Int, so any explicitly set order is smaller.
   */
  var order: Int = Int.MAX_VALUE
  var parentClassName: String? = null

  override fun toString(): String {
    return "extension::id=$id, className=$className, parentClassName=$parentClassName"
  }

  override fun equals(other: Any?): Boolean {
    return if (other != null && other is ExtensionModel) {
      // Exact, case-sensitive match; two null ids count as equal.
      id.equals(other.id, ignoreCase = false)
    } else false
  }

  companion object {
    const val SEPARATOR = "@"
  }
}
