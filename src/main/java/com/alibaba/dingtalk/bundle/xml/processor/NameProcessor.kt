/*
 * Maps the bundle name to a <name> text element and back; a null or empty name writes no element.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.util.BundleUtils
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/// 单独一个 name 节点
class NameProcessor: XmlProcessor {
    override fun acceptsTag(tagName: String?): Boolean {
        return "name" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        if (BundleUtils.isNullOrEmpty(bundle.name)) {
            return null
        }
        val elName = document.createElement("name")
        elName.textContent = bundle.name
        return elName
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // The whole text content becomes the name, including any surrounding whitespace.
        bundle.name = node.textContent
    }
}
