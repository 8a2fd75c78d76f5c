package com.alibaba.dingtalk.bundle.model

class ChannelModel {
  var id: String? = null
  var group: String? = null
  var level: String = "normal"

  /**
   * Channels are equal by id alone, whatever their group or level.
   */
  override fun equals(other: Any?): Boolean {
    if (other != null && other is ChannelModel) {
      return id == other.id
    }
    return false
  }
}
