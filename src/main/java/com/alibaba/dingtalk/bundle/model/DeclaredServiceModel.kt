/*
 * Holds a declared service's id, class name and permission names, comparing by id and class name
 * only.
 */
package com.alibaba.dingtalk.bundle.model

import java.util.ArrayList

class DeclaredServiceModel {

  var id: String? = null
  var className: String? = null
  var permissions = ArrayList<String>()

  override fun toString(): String {
    return "declare-service::id=$id, className=$className, permissions=$permissions"
  }

  override fun equals(other: Any?): Boolean {
    return if (other != null && other is DeclaredServiceModel) {
      // Permissions never affect equality, so two declarations that differ only in permissions
      // compare equal.
      id == other.id && className == other.className
    } else false
  }
}
