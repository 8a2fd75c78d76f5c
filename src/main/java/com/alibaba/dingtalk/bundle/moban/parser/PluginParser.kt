/*
 * Turns one <plugin> DOM element into a PluginModel and appends it to MobanModel.plugins. parse
 * reads the className attribute, then walks only the direct children. Each <slot> element adds one
 * SlotModel in document order, and any other element only triggers a warning.
 */
package com.alibaba.dingtalk.bundle.moban.parser

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.moban.model.MobanModel
import com.alibaba.dingtalk.bundle.moban.model.PluginModel
import com.alibaba.dingtalk.bundle.moban.model.SlotModel
import org.w3c.dom.Node

class PluginParser : NodeParser {
    override fun accepts(nodeName: String?): Boolean {
        return "plugin" == nodeName
    }

    override fun parse(node: Node, model: MobanModel) {
        val pluginModel = PluginModel()
        pluginModel.className = node.attributes.getNamedItem("className").nodeValue
        val children = node.childNodes
        val len = children.length
        for (i in 0 until len) {
            val child = children.item(i)
            // Non-element children such as whitespace text are ignored, not warned about.
            if (child.nodeType != Node.ELEMENT_NODE) continue
            if ("slot" == child.nodeName) {
                // A slot without a name attribute yields null here, so reading nodeValue throws.
                val nameNode = child.attributes.getNamedItem("name")
                val slotModel = SlotModel()
                slotModel.name = nameNode.nodeValue
                pluginModel.slots.add(slotModel)
            } else {
                BundleUtils.warn("unknown xml node in <plugin>>：" + child.nodeName)
            }
        }

        // Nothing is added if parsing throws earlier.
        model.plugins.add(pluginModel)
    }
}
