/*
 * Turns one <container> DOM element into a ContainerModel and appends it to the shared MobanModel.
 * accepts matches the exact node name. parse reads className, then walks the direct children and
 * collects each <slot> name in document order.
 */
package com.alibaba.dingtalk.bundle.moban.parser

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.moban.model.ContainerModel
import com.alibaba.dingtalk.bundle.moban.model.MobanModel
import com.alibaba.dingtalk.bundle.moban.model.SlotModel
import org.w3c.dom.Node

class ContainerParser : NodeParser {
    override fun accepts(nodeName: String?): Boolean {
        return "container" == nodeName
    }

    override fun parse(node: Node, model: MobanModel) {
        val containerModel = ContainerModel()
        // Throws NullPointerException when the element has no className attribute.
        containerModel.className = node.attributes.getNamedItem("className").nodeValue
        val children = node.childNodes
        val len = children.length
        for (i in 0 until len) {
            val child = children.item(i)
            // Skips text, whitespace and comment nodes, so only element children are kept as slots
            // or warned about.
            if (child.nodeType != Node.ELEMENT_NODE) continue
            if ("slot" == child.nodeName) {
                val nameNode = child.attributes.getNamedItem("name")
                val slotModel = SlotModel()
                slotModel.name = nameNode.nodeValue
                containerModel.slots.add(slotModel)
            } else {
                BundleUtils.warn("unknown xml node in <container>>：" + child.nodeName)
            }
        }

        // Appended only after every child is read, so an exception above leaves the model
        // unchanged.
        model.containers.add(containerModel)
    }
}
