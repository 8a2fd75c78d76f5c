/*
 * Mutable holder of one nullable key and value string pair.
 */
package com.alibaba.dingtalk.bundle.model

class KeyValueModel {
  var key: String? = null
  var value: String? = null
}
