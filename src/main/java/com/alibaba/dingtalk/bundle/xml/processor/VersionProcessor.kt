package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class VersionProcessor : XmlProcessor {
    override fun acceptsTag(tagName: String?): Boolean {
        return "version" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        // The version tag carries packageName; an empty packageName writes no tag.
        if (!BundleUtils.isNullOrEmpty(bundle.packageName)) {
            val version = document.createElement("version")
            version.textContent = bundle.packageName
            return version
        }
        return null
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // Overwrites packageName with the tag text, even when that text is empty.
        bundle.packageName = node.textContent
    }
}
