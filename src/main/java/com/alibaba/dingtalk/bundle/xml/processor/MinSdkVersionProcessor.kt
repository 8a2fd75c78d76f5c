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
        var android: AndroidModel? = bundle.android ?: return null
        // versionCode holds the minSdkVersion text.
        return generateXmlElement(document, android!!)
    }

    override fun generateXmlElement(document: Document, android: AndroidModel): Element? {
        val versionCode = android.versionCode
        // A null or empty versionCode omits the element.
        if (versionCode.isNullOrEmpty()) {
            return null
        }
        val elMinSdkVersion = document.createElement("minSdkVersion")
        elMinSdkVersion.textContent = versionCode
        return elMinSdkVersion
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // The AndroidModel is shared with other Android processors, so it is created only if
        // absent. Replacing it would drop their values.
        if (bundle.android == null) {
            bundle.android = AndroidModel()
        }
        bundle.android?.let {
            it.versionCode = node.textContent
        }
    }
}
