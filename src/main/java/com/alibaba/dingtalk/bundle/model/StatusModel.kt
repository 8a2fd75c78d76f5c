package com.alibaba.dingtalk.bundle.model

import java.util.ArrayList

class StatusModel {

  var sync = "false"
  var events: ArrayList<String>? = null
  var className: String? = null

  /**
   * The list is created on the first add, so events stays null until then.
   */
  fun addEvent(event: String) {
    if (events == null) {
      events = ArrayList()
    }
    events!!.add(event)
  }


  /**
   * Only the class name counts, and sync and events are ignored.
   */
  override fun equals(other: Any?): Boolean {
    return if (other != null && other is StatusModel) {
      className == other.className
    } else false
  }
}
