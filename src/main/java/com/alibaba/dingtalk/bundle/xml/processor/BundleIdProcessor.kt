package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * 在 Xml 中把 BundleId 保存在 id 节点的文本中
 */
class BundleIdProcessor : XmlProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "id" == tag
    }

    /**
     * An empty id leaves out the id element completely; parseNode reads that element's
     * text back into id.
     */
    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        if (BundleUtils.isNullOrEmpty(bundle.id)) {
            return null
        }

        val bundleId = document.createElement("id")
        bundleId.textContent = bundle.id
        return bundleId
    }

    /**
     * Any text inside the id element is taken as it is, with no trimming, and whitespace counts as
     * text.
     */
    override fun parseNode(node: Node, bundle: BundleModel) {
        bundle.id = node.textContent
    }
}
