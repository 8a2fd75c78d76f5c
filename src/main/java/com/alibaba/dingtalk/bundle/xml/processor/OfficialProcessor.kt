/*
 * Maps the bundle's enabled flag to an <official> element. Only a disabled bundle is written, as
 * <official>false</official>; an enabled bundle omits the tag.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class OfficialProcessor: XmlProcessor {
    override fun acceptsTag(tagName: String?): Boolean {
        return "official" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        // An enabled bundle relies on the tag being absent, so on reading, parseNode is not
        // reached and enabled keeps whatever value the model already holds.
        if (!bundle.enabled) {
            val elOfficial = document.createElement("official")
            elOfficial.textContent = "false"
            return elOfficial
        }
        return null
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // Only <official>true</official> keeps the bundle enabled.
        bundle.enabled = "true" == node.textContent
    }
}
