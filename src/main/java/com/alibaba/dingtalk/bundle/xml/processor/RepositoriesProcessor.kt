/*
 * Converts the Android repositories list between a <repositories> element of <maven> children and
 * AndroidModel.repositories. It is one of the processors that read and write the bundle's android
 * part, and buildElement delegates to generateXmlElement only when that part exists.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.AndroidModel
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class RepositoriesProcessor : XmlProcessor, XmlProcessor.AndroidProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "repositories" == tag
    }

    override fun generateXmlElement(document: Document, android: AndroidModel): Element? {
        val sources = android.repositories
        // A null or empty list writes nothing, but a list that holds only empty strings still
        // writes an empty <repositories>, because those entries are skipped below.
        if (sources.isNullOrEmpty()) {
            return null
        }
        val repositories = document.createElement("repositories")
        sources.forEach {
            if (it.isNotEmpty()) {
                val maven = document.createElement("maven")
                maven.textContent = it
                repositories.appendChild(maven)
            }
        }
        return repositories
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val android = bundle.android ?: return null
        return generateXmlElement(document, android)
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // The android part is created even when the element has no <maven> children.
        if (bundle.android == null) {
            bundle.android = AndroidModel()
        }
        val length = node.childNodes.length
        for (j in 0 until length) {
            val n = node.childNodes.item(j)
            val mavenUrl: String
            if (n.nodeType == Node.ELEMENT_NODE) {
                val itemName = n.nodeName
                if ("maven" == itemName) {
                    mavenUrl = n.textContent
                    // Entries are appended with no duplicate check, and elements other than
                    // <maven> are ignored without logging.
                    bundle.android?.repositories?.add(mavenUrl)
                }
            }
        }
    }
}
