package com.alibaba.dingtalk.bundle.model

class ChannelModel {
  var id: String? = null
  var name: String? = null
  var mode: String = "normal"

  /**
   * Channels are equal by id alone, whatever their name or mode.
   */
  override fun equals(other: Any?): Boolean {
    if (other != null && other is ChannelModel) {
      return id == other.id
    }
    return false
  }
}
