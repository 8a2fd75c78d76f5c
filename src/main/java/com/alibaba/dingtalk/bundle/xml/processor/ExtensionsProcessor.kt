/*
 * Converts a bundle's extensions to an <extensions> XML element and back. buildElement writes one
 * <extension> per model. It always sets id, class and parentClass, and sets target and description
 * only when they are non-empty. parseNode reads the entries back in document order. It logs and
 * skips unknown tags and any entry that lacks a required attribute.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.ExtensionModel
import com.alibaba.dingtalk.bundle.util.BundleUtils
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/// extensions 节点
class ExtensionsProcessor: XmlProcessor {
    override fun acceptsTag(tagName: String?): Boolean {
        return "extensions" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val extensions = bundle.extensions
        // A null or empty list produces no element.
        if (extensions == null || extensions.size <= 0) {
            return null
        }
        val elExtensions = document.createElement("extensions")
        for (ext in extensions) {
            val elExt = document.createElement("extension")
            elExtensions.appendChild(elExt)
            elExt.setAttribute("id", ext.id)
            elExt.setAttribute("class", ext.className)
            // parentClass is written unconditionally because parseNode rejects an extension
            // without it.
            elExt.setAttribute("parentClass", ext.parentClassName)
            if (!BundleUtils.isNullOrEmpty(ext.target)) {
                elExt.setAttribute("target", ext.target)
            }
            if (!BundleUtils.isNullOrEmpty(ext.description)) {
                elExt.setAttribute("description", ext.description)
            }
        }
        return elExtensions
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        val nodes = node.childNodes
        for (i in 0 until nodes.length) {
            val nd = nodes.item(i)
            // 一些 comment 或者换行符也会解析到
            if (nd.nodeType != Node.ELEMENT_NODE) {
                continue
            }
            if ("extension" == nd.nodeName) {
                val idNode = nd.attributes.getNamedItem("id")
                val classNode = nd.attributes.getNamedItem("class")
                val parentNode = nd.attributes.getNamedItem("parentClass")
                val targetNode = nd.attributes.getNamedItem("target")
                val descriptionNode = nd.attributes.getNamedItem("description")
                // All three of id, class and parentClass must be present; otherwise the entry is
                // logged and skipped, and later entries still parse.
                if (idNode == null || classNode == null || parentNode == null) {
                    BundleUtils.log("WARNING：invalid node <extension>, missing attribute: " + nd.nodeName)
                    continue
                }
                val m = ExtensionModel()
                m.id = idNode.nodeValue
                m.parentClassName = parentNode.nodeValue
                m.className = classNode.nodeValue
                // description is null when the attribute is absent, whereas target is assigned
                // only when present, so an absent target keeps the model's default.
                m.description = descriptionNode?.nodeValue
                // target 是可选的
                if (targetNode != null) {
                    m.target = targetNode.nodeValue
                }
                // Extensions are added in the order they appear in the document.
                bundle.addExtension(m)
            } else {
                BundleUtils.log("unknown xml node in <extensions>>：" + nd.nodeName)
            }
        }
    }
}
