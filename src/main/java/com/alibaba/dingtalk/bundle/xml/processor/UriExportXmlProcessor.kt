/*
 * Writes each component PathModel of the bundle as a <uri> element under <export-uris> and reads
 * them back through addComponent. The path is the element text, and the optional description
 * travels as an attribute.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.PathModel

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * 导出的组件xml解析处理
 * <export-uris>
 *      <uri>path</uri>
 * </export-uris>
 */
class UriExportXmlProcessor : XmlProcessor {

    override fun acceptsTag(tagName: String?): Boolean {
        return "export-uris" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val components = bundle.components
        // A null or empty component list yields no element, so the tag is left out.
        if(components == null || components.size <= 0) {
            return null
        }
        val uriSet = document.createElement("export-uris")
        components.forEach {
            val uriElement = document.createElement("uri")
            uriSet.appendChild(uriElement)
            uriElement.textContent = it.path
            // The description attribute is written only when non-empty, so a null or empty
            // description comes back as null after a round trip.
            if (!BundleUtils.isNullOrEmpty(it.description)) {
                uriElement.setAttribute("description", it.description)
            }
        }
        return uriSet
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        val childNodes = node.childNodes
        val length = childNodes.length
        for (i in 0 until length) {
            val childNode = childNodes.item(i)
            if(childNode.nodeType != Node.ELEMENT_NODE) {
                continue
            }
            if ("uri" == childNode.nodeName) {
                val model = PathModel()
                model.path = childNode.textContent
                // getNamedItem returns null when the attribute is absent, and the safe call turns
                // that into a null description.
                model.description = childNode.attributes.getNamedItem("description")?.nodeValue
                bundle.addComponent(model)
            } else {
                // Other child elements are reported through a warning and skipped.
                BundleUtils.warn("unknown xml node in <export-uris>\uff1a${childNode.nodeName}")
            }
        }
    }
}
