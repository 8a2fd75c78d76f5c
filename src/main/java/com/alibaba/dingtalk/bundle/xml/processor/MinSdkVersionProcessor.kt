/*
 * Maps the Android minimum SDK version to a <minSdkVersion> text element and back. buildElement
 * hands off to generateXmlElement when the bundle has an Android section. parseNode creates that
 * section on demand before storing the text.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.AndroidModel
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class MinSdkVersionProcessor: XmlProcessor, XmlProcessor.AndroidProcessor {

    override fun acceptsTag(tagName: String?): Boolean {
        return "minSdkVersion" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        // A bundle without an Android section produces no element.
        val android = bundle.android ?: return null
        return generateXmlElement(document, android)
    }

    override fun generateXmlElement(document: Document, android: AndroidModel): Element? {
        val minSdkVersion = android.minSdkVersion
        // A null or empty minSdkVersion omits the element.
        if (minSdkVersion.isNullOrEmpty()) {
            return null
        }
        val elMinSdkVersion = document.createElement("minSdkVersion")
        elMinSdkVersion.textContent = minSdkVersion
        return elMinSdkVersion
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // Creating the section only when it is absent lets PackagingOptionsProcessor, which makes
        // the same check, fill the same AndroidModel whichever tag is parsed first.
        if (bundle.android == null) {
            bundle.android = AndroidModel()
        }
        bundle.android?.let {
            it.minSdkVersion = node.textContent
        }
    }
}
