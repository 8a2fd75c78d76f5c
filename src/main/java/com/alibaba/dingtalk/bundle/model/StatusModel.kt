package com.alibaba.dingtalk.bundle.model

import java.util.ArrayList

class StatusModel {

  var status = "false"
  var items: ArrayList<String>? = null
  var label: String? = null

  /**
   * The list is created on the first add, so items stays null until then.
   */
  fun addItem(e: String) {
    if (items == null) {
      items = ArrayList()
    }
    items!!.add(e)
  }


  /**
   * Only the label counts, and status and items are ignored.
   */
  override fun equals(other: Any?): Boolean {
    return if (other != null && other is StatusModel) {
      label == other.label
    } else false
  }
}
