/*
 * Element handler contract: accepts selects by node name; parse appends results to MobanModel.
 */
package com.alibaba.dingtalk.bundle.moban.parser

import com.alibaba.dingtalk.bundle.moban.model.MobanModel
import org.w3c.dom.Node

interface NodeParser {

    fun accepts(nodeName: String?): Boolean

    fun parse(node: Node, model: MobanModel)

}
