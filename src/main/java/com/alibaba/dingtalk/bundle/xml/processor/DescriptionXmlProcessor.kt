/*
 * Copies the bundle's description into a <description> element and back: parsing takes the
 * element's whole text content, while writing skips an empty description.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class DescriptionXmlProcessor : XmlProcessor {
    override fun acceptsTag(tagName: String?): Boolean {
        return "description" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        // No element is written when the description is empty, so a bundle without one leaves out
        // <description>.
        if(BundleUtils.isNullOrEmpty(bundle.description)) {
            return null
        }
        val descriptionElement = document.createElement("description")
        descriptionElement.textContent = bundle.description
        return descriptionElement
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // Text content joins all descendant text, so any nested markup is flattened into one
        // string.
        bundle.description = node.textContent
    }
}
