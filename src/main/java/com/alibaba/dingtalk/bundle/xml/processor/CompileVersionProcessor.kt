package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * 处理 compile-Version
 */
class CompileVersionProcessor : XmlProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "compile-version" == tag
    }

    /**
     * The compile-version element is written from compileVersion and read back into it, so the two
     * methods must keep using the same field.
     */
    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        return if (BundleUtils.isNullOrEmpty(bundle.compileVersion)) {
            null
        } else {
            val version = document.createElement("compile-version")
            version.textContent = bundle.compileVersion
            version
        }
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        bundle.compileVersion = node.textContent
    }
}
