/*
 * Mutable holder for a single nullable value string, initially null.
 */
package com.alibaba.dingtalk.bundle.model

class ValueModel {
  var value: String? = null
}
