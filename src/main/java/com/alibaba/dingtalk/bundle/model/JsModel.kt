/*
 * Pairs a class name with either a JS method or a JS subject, each keyed by an api string.
 */
package com.alibaba.dingtalk.bundle.model

class JsModel {
  var className: String? = null
  var method: JsMethod? = null
  var subject: JsSubject? = null

  override fun equals(other: Any?): Boolean {
    if (other != null && other is JsModel) {
      // The method's api is compared first; with neither method nor subject set, equals is false.
      if (method != null) {
        return (method?.api == other.method?.api)
      } else if (subject != null) {
        return (subject?.api == other.subject?.api)
      }
    }
    return false
  }

  class JsMethod(val api: String, val method: String?)

  class JsSubject(val api: String)
}
