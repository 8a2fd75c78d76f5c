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
        // An empty version writes no tag.
        if (!BundleUtils.isNullOrEmpty(bundle.version)) {
            val version = document.createElement("version")
            version.textContent = bundle.version
            return version
        }
        return null
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // Overwrites the version with the tag text, even when that text is empty.
        bundle.version = node.textContent
    }
}
