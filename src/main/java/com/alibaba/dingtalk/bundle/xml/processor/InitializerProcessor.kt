/*
 * Maps the bundle's entry point to the text of an <initializer> element and back; an empty entry
 * point writes no element.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.util.BundleUtils
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class InitializerProcessor: XmlProcessor {
    override fun acceptsTag(tagName: String?): Boolean {
        return "initializer" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        if (BundleUtils.isNullOrEmpty(bundle.entryPoint)) {
            return null
        }
        val elInitializer = document.createElement("initializer")
        elInitializer.textContent = bundle.entryPoint
        return elInitializer
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // textContent includes the text of any nested elements, and surrounding whitespace is kept
        // as-is.
        bundle.entryPoint = node.textContent
    }
}
