/*
 * Mutable holder for a single nullable text string.
 */
package com.alibaba.dingtalk.bundle.model

class TextModel {
  var text: String? = null
}
