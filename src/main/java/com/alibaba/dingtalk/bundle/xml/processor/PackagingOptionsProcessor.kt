/*
 * Maps the Android packaging options to a <packaging-options> element whose children are simple
 * name/text pairs. Each child is stored in a map under the key "name=text", with the text as the
 * value, so the same tag name can repeat with different values. generateXmlElement recovers the
 * tag name by trimming the value off the key.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.AndroidModel
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class PackagingOptionsProcessor: XmlProcessor, XmlProcessor.AndroidProcessor {
    override fun acceptsTag(tagName: String?): Boolean {
        return "packaging-options" == tagName
    }

    override fun generateXmlElement(document: Document, android: AndroidModel): Element? {
        val properties = android.packagingOptions
        if (properties == null || properties.isEmpty()) {
            return null
        }
        val root = document.createElement("packaging-options")
        for ((key, value) in properties) {
            // Example: the key "exclude=META-INF/LICENSE" (24 chars) with the value
            // "META-INF/LICENSE" (16 chars) gives substring(0, 7) = "exclude".
            val prop = key.substring(0, key.length - value.length - 1)
            val node = document.createElement(prop)
            node.setTextContent(value)
            root.appendChild(node)
        }
        return root
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        return bundle.android?.run {
            // This return exits buildElement itself; a null Android section yields null.
            return generateXmlElement(document, this)
        }
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        if (bundle.android == null) {
            bundle.android = AndroidModel()
        }
        bundle.android?.let {
            val nodes = node.childNodes
            for (i in 0 until nodes.length) {
                val n = nodes.item(i)
                // 一些 comment 或者换行符也会解析到
                if (n.nodeType != Node.ELEMENT_NODE) {
                    continue
                }
                // A repeated identical name/text pair produces the same key and is stored only
                // once.
                val k = n.nodeName + '=' + n.textContent
                it.packagingOptions.put(k, n.textContent)
            }
        }
    }
}
