package com.alibaba.dingtalk.bundle.model

class ServiceDefinitionModel {
  var id: String? = null
  var className: String? = null
  var parentClassName: String? = null
  var target: String? = null


  override fun toString(): String {
    return "service::id=" + id + ", className=" + className + ", parentName=" + parentClassName
  }

  /**
   * The id and className together decide equality, while parentClassName and target are ignored.
   */
  override fun equals(other: Any?): Boolean {
    return if (other != null && other is ServiceDefinitionModel) {
      id == other.id && className == other.className
    } else false
  }
}
