package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.AndroidModel
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * 处理 apply-plugins
 */
class ApplyPluginsProcessor : XmlProcessor, XmlProcessor.AndroidProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "apply-plugins" == tag
    }

    /**
     * The output is null when applyPlugins is empty, so no empty apply-plugins tag is written.
     * Empty ids are skipped, so a blank entry in applyPlugins never becomes a plugin element.
     */
    override fun generateXmlElement(document: Document, android: AndroidModel): Element? {
        if (android.applyPlugins.isNullOrEmpty()) return null
        val element = document.createElement("apply-plugins")
        for (pluginId in android.applyPlugins) {
            if (pluginId.isNotEmpty()) {
                val plugin = document.createElement("plugin")
                plugin.setAttribute("id", pluginId)
                element.appendChild(plugin)
            }
        }
        return element
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        return if (bundle.android == null) null else generateXmlElement(document, bundle.android!!)
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // This creates the AndroidModel on first use, so several android-related tags can fill the
        // same model in any order.
        bundle.android ?: kotlin.run { bundle.android = AndroidModel() }
        bundle.android?.let {
            val childNodes = node.childNodes
            val len = childNodes.length
            for (i in 0 until len) {
                val item = childNodes.item(i)
                if (item.nodeType == Node.ELEMENT_NODE &&
                    "plugin" == item.nodeName
                ) {
                    // A plugin element without an id attribute makes getNamedItem return null, and
                    // nodeValue then throws. Ids that are already in applyPlugins are not added
                    // again, so repeated entries collapse into one.
                    val id = item.attributes.getNamedItem("id").nodeValue
                    if (!it.applyPlugins.contains(id)) {
                        it.applyPlugins.add(id)
                    }
                }
            }
        }
    }
}
