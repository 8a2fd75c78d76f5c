/*
 * Serializable holder for one slot name, read from a slot element's name attribute.
 */
package com.alibaba.dingtalk.bundle.moban.model

import java.io.Serializable

class SlotModel : Serializable {
    var name = ""
}
