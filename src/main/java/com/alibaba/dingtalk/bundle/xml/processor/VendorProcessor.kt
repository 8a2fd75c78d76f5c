package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.KeyValueModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class VendorProcessor : XmlProcessor {
    override fun acceptsTag(tagName: String?) = "vendor" == tagName

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        // Without a config no vendor tag is written; the key becomes the element text and the
        // value becomes the optional email attribute.
        bundle.config ?: return null

        val item = document.createElement("vendor")
        item.textContent = bundle.config!!.key
        // An empty value writes no email attribute.
        if (!BundleUtils.isNullOrEmpty(bundle.config!!.value)) {
            item.setAttribute("email", bundle.config!!.value)
        }
        return item
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        if (bundle.config == null) {
            bundle.config = KeyValueModel()
        }
        bundle.config!!.key = node.textContent
        // When the email attribute is absent, any value already in the config is kept rather than
        // cleared.
        val att = node.attributes.getNamedItem("email")
        if (att != null) {
            bundle.config!!.value = att.nodeValue
        }
    }
}
