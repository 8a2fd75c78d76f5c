/*
 * Converts AndroidModel.usedPlugins to and from a <used-plugins> element with one <plugin> per
 * entry. Each plugin's id becomes the id attribute, and every entry of its attrs map becomes
 * another attribute, so per-plugin settings are stored as XML attributes. parseNode rebuilds
 * Plugin objects from those attributes and appends each one not already in the list. buildElement
 * delegates to generateXmlElement only when the bundle has an android part.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.AndroidModel
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import java.util.LinkedHashMap

class UsedPluginsProcessor : XmlProcessor, XmlProcessor.AndroidProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "used-plugins" == tag
    }

    override fun generateXmlElement(document: Document, android: AndroidModel): Element? {
        val plugins = android.usedPlugins
        // No used plugins write no <used-plugins> element.
        if (plugins.isNullOrEmpty()) {
            return null
        }
        val usedPlugins: Element = document.createElement("used-plugins")
        for (plugin in plugins) {
            val pluginElem = document.createElement("plugin")
            pluginElem.setAttribute("id", plugin.id)
            val map = plugin.attrs
            // The map's iteration order sets the order in which attributes are written; parseNode
            // fills a LinkedHashMap, so parsed plugins keep the order the DOM reported.
            val iterator = map.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                pluginElem.setAttribute(entry.key, entry.value)
            }
            usedPlugins.appendChild(pluginElem)
        }
        return usedPlugins
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val android = bundle.android ?: return null
        return generateXmlElement(document, android)
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // The android part is created before the loop, so even an empty <used-plugins> leaves
        // bundle.android non-null.
        if (bundle.android == null) {
            bundle.android = AndroidModel()
        }
        val android = bundle.android ?: return
        val usedPlugins: NodeList = node.childNodes
        val usedPluginsCount = usedPlugins.length
        for (i in 0 until usedPluginsCount) {
            val plugin: Node = usedPlugins.item(i)
            if (plugin.nodeType == Node.ELEMENT_NODE && "plugin" == plugin.nodeName) {
                val id: String = plugin.attributes.getNamedItem("id").nodeValue
                val usedPlugin = AndroidModel.Plugin(id, LinkedHashMap())
                // every attribute except "id" goes into the plugin's attrs
                for (n in 0 until plugin.attributes.length) {
                    val attr: Node = plugin.attributes.item(n)
                    val key: String = attr.nodeName
                    if (key == "id") continue
                    usedPlugin.attrs[key] = attr.nodeValue
                }
                // contains uses Plugin's equality, so a plugin equal to one already present, such
                // as one from parsing the same section twice, is not added again.
                if (!android.usedPlugins.contains(usedPlugin)) {
                    android.usedPlugins.add(usedPlugin)
                }
            }
        }
    }
}
