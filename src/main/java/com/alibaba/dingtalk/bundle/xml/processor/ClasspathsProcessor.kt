/*
 * Maps the bundle's Android classpaths list to a classpaths element with one classpath child per
 * path attribute, and back. Writing goes through buildElement, which returns null without an
 * Android model and otherwise delegates to generateXmlElement; reading fills the same list.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.AndroidModel
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * 处理 classpaths
 */
class ClasspathsProcessor : XmlProcessor, XmlProcessor.AndroidProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "classpaths" == tag
    }

    /**
     * With no classpaths nothing is written.
     */
    override fun generateXmlElement(document: Document, android: AndroidModel): Element? {
        if (android.classpaths.isNullOrEmpty()) return null
        val element = document.createElement("classpaths")
        for (path in android.classpaths) {
            // Empty paths are skipped, so they are lost on a write and read round trip.
            if (path.isNotEmpty()) {
                val plugin = document.createElement("classpath")
                plugin.setAttribute("path", path)
                element.appendChild(plugin)
            }
        }
        return element
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        return if (bundle.android == null) null else generateXmlElement(document, bundle.android!!)
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        bundle.android ?: kotlin.run { bundle.android = AndroidModel() }
        val childNodes = node.childNodes
        val len = childNodes.length
        for (i in 0 until len) {
            val item = childNodes.item(i)
            if (item.nodeType == Node.ELEMENT_NODE &&
                "classpath" == item.nodeName
            ) {
                bundle.android?.apply {
                    // Paths are appended in document order with no duplicate check. A classpath
                    // element lacking path makes getNamedItem return null and nodeValue throw.
                    classpaths.add(item.attributes.getNamedItem("path").nodeValue)
                }
            }
        }
    }
}
