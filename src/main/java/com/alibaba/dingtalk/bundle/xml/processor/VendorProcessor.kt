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
        // Without a vendor no tag is written; its key becomes the element text and the
        // value becomes the optional email attribute.
        bundle.vendor ?: return null

        val item = document.createElement("vendor")
        item.textContent = bundle.vendor!!.key
        // An empty value writes no email attribute.
        if (!BundleUtils.isNullOrEmpty(bundle.vendor!!.value)) {
            item.setAttribute("email", bundle.vendor!!.value)
        }
        return item
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        if (bundle.vendor == null) {
            bundle.vendor = KeyValueModel()
        }
        bundle.vendor!!.key = node.textContent
        // When the email attribute is absent, any email already in the vendor is kept rather than
        // cleared.
        val att = node.attributes.getNamedItem("email")
        if (att != null) {
            bundle.vendor!!.value = att.nodeValue
        }
    }
}
