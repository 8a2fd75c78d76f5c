/*
 * Builds a fresh DOM from a BundleModel and writes it to META-INF/dingtalk_bundle.xml through the
 * base class. generate creates the document and runs populateDocument, then appends the root
 * element. Next, each XmlProcessor adds its element in PROCESSORS order, and finally
 * onRootElementReady is called. Subclasses can change the file name or override the two hooks.
 */
package com.alibaba.dingtalk.bundle.xml

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.xml.BundleXmlTags.dingtalkBundleXmlFile
import com.alibaba.dingtalk.bundle.xml.BundleXmlTags.rootTag
import com.alibaba.dingtalk.bundle.xml.processor.XmlProcessor
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * 输出bundle
 */
open class BundleXmlWriter : AbstractBundleXmlWriter() {

    override fun generate(bundle : BundleModel) {
        try {
            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            val documentBuilder = documentBuilderFactory.newDocumentBuilder()
            val document = documentBuilder.newDocument()
            // Sets the document's standalone flag before any node is added.
            document.xmlStandalone = true
            buildDocument(bundle, document)
            writeXmlResource(document, getBundleFileName())
            BundleUtils.log("DONE@ ${getBundleFileName()}")
        } catch (e: Exception) {
            e.printStackTrace()
            // Errors from building or writing are rewrapped with the cause kept, including the
            // IllegalArgumentException from writeXmlResource.
            throw IllegalArgumentException("generate ${getBundleFileName()} exception", e)
        }
    }

    protected open fun getBundleFileName() = "META-INF/$dingtalkBundleXmlFile"

    /**
     * Runs on the empty document before the root exists, and does nothing by default. A document
     * may hold only one element, so adding an element here makes the later appendChild of root
     * fail.
     */
    protected open fun populateDocument(bundle : BundleModel, document : Document) {

    }

    /**
     * Called after all processor elements are in place, so subclasses can add or adjust children
     * of root. Does nothing by default.
     */
    protected open fun onRootElementReady(document: Document, root: Element) {

    }

    private fun buildDocument(bundle: BundleModel, document: Document) {
        populateDocument(bundle, document)
        //<dingtalk-bundle>
        val root = document.createElement(rootTag)
        document.appendChild(root)

        // A processor that returns null adds nothing. Elements follow PROCESSORS order, the same
        // order in which parsing tries the processors.
        XmlProcessor.PROCESSORS.forEach { processor ->
            processor.buildElement(document, bundle)?.let { element ->
                root.appendChild(element)
            }
        }

        onRootElementReady(document, root)
    }

}
