package com.alibaba.dingtalk.bundle.model

class ServiceDefinitionModel {
  var id: String? = null
  var className: String? = null
  var parentName: String? = null
  var description: String? = null


  override fun toString(): String {
    return "service::id=" + id + ", className=" + className + ", parentName=" + parentName
  }

  /**
   * The id and className together decide equality, while parentName and description are ignored.
   */
  override fun equals(other: Any?): Boolean {
    return if (other != null && other is ServiceDefinitionModel) {
      id == other.id && className == other.className
    } else false
  }
}
