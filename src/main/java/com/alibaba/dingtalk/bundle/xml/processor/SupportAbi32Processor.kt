/*
 * Maps the optional Boolean AndroidModel.supportAbi32 to and from a <support-abi32> element whose
 * text is "true" or "false".
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.AndroidModel
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class SupportAbi32Processor : XmlProcessor, XmlProcessor.AndroidProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "support-abi32" == tag
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val android = bundle.android ?: return null
        return generateXmlElement(document, android)
    }

    override fun generateXmlElement(document: Document, android: AndroidModel): Element? {
        // Null means unset and writes no element, so the flag has three states in the model but
        // only two once parsed.
        val abi32 = android.supportAbi32 ?: return null
        val supportAbi32 = document.createElement("support-abi32")
        supportAbi32.textContent = if (abi32) "true" else "false"
        return supportAbi32
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        if (bundle.android == null) {
            bundle.android = AndroidModel()
        }
        // The comparison is exact and case-sensitive, so "TRUE" and "1" both parse as false.
        bundle.android?.supportAbi32 = "true" == node.textContent
    }
}
