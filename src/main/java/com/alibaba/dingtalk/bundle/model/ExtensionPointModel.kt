package com.alibaba.dingtalk.bundle.model

class ExtensionPointModel {
  var id: String? = null
  var holderId: String? = null
  var description: String? = null
  var className: String? = null
  var fragment: String? = null
  var single: Boolean = false

  override fun toString(): String {
    return "extension point::id=" + id + ", holderId=" + holderId + ", className=" +
        className + ", fragment=" + fragment + ", single=" + single
  }

  /**
   * Both id and holderId must match. The description, className, fragment and single flag do not
   * affect equality.
   */
  override fun equals(other: Any?): Boolean {
    return if (other != null && other is ExtensionPointModel) {
      id == other.id && holderId == other.holderId
    } else false
  }
}
