/*
 * Maps the optional Boolean AndroidModel.supportAbi64 to and from a <support-abi64> element.
 * buildElement reaches generateXmlElement only when the bundle has an android part.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.AndroidModel
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class SupportAbi64Processor : XmlProcessor, XmlProcessor.AndroidProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "support-abi64" == tag
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val android = bundle.android ?: return null
        return generateXmlElement(document, android)
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // Parsing creates the android part if it is absent, so any <support-abi64> element leaves
        // bundle.android non-null.
        if (bundle.android == null) {
            bundle.android = AndroidModel()
        }
        // Only the exact text "true" gives true, so surrounding whitespace yields false.
        bundle.android?.supportAbi64 = "true" == node.textContent
    }

    override fun generateXmlElement(document: Document, android: AndroidModel): Element? {
        // A null flag writes no element, while false is still written explicitly as "false".
        val abi64 = android.supportAbi64 ?: return null
        val supportAbi64 = document.createElement("support-abi64")
        supportAbi64.textContent = if (abi64) "true" else "false"
        return supportAbi64
    }
}
