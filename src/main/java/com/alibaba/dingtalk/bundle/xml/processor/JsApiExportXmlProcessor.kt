/*
 * Serializes the bundle's exported JS entries into an <export-jsapis> element and parses them
 * back. Each JsModel is written either as a <subject> or as a <jsapi> element, with the API string
 * as text. Parsing creates a fresh JsModel per child with only the matching field set.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.JsModel

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class JsApiExportXmlProcessor : XmlProcessor {

    override fun acceptsTag(tagName: String?): Boolean {
        return "export-jsapis" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val jsModels = bundle.jsModels
        if(jsModels == null || jsModels.size <= 0) {
            return null
        }
        val jsModelsElement = document.createElement("export-jsapis")
        jsModels.forEach { jsModel ->
            val subject = jsModel.subject
            // A subject takes precedence: a model carrying both a subject and a method is written
            // as <subject> only. A model with no subject must have a method, or the !! throws.
            if (subject != null) {
                val apiElement = document.createElement("subject")
                apiElement.textContent = subject.api
                jsModelsElement.appendChild(apiElement)
            } else {
                val apiElement = document.createElement("jsapi")
                apiElement.textContent = jsModel.method!!.api
                jsModelsElement.appendChild(apiElement)
            }
        }
        return jsModelsElement
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        val childNodes = node.childNodes
        val length = childNodes.length
        for (i in 0 until length) {
            val childNode = childNodes.item(i)
            if(childNode.nodeType != Node.ELEMENT_NODE) {
                continue
            }
            if ("jsapi" == childNode.nodeName) {
                val model = JsModel()
                // Only the API text is read back, and the second constructor argument is always
                // passed as null.
                model.method = JsModel.JsMethod(childNode.textContent, null)
                bundle.addJsModel(model)
            } else if ("subject" == childNode.nodeName) {
                val model = JsModel()
                model.subject = JsModel.JsSubject(childNode.textContent)
                bundle.addJsModel(model)
            } else {
                BundleUtils.warn("unknown xml node int <export-jsapis>\uff1a${childNode.nodeName}")
            }
        }
    }

}
