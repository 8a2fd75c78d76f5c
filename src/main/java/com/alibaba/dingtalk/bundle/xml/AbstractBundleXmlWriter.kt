/*
 * Base for writers that turn a bundle model into an XML resource in the annotation processor's
 * class output. Subclasses implement generate and call writeXmlResource, which serializes a DOM
 * document with two-space indentation and writes it through the Filer. processingEnvironment must
 * be assigned before that call.
 */
package com.alibaba.dingtalk.bundle.xml

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import java.io.ByteArrayOutputStream
import javax.annotation.processing.ProcessingEnvironment
import javax.tools.StandardLocation
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document

abstract class AbstractBundleXmlWriter {

    /**
     * Must be set by the caller before any write, because writeXmlResource dereferences it with
     * !!. A null here ends up as the IllegalArgumentException thrown below.
     */
    var processingEnvironment: ProcessingEnvironment? = null

    abstract fun generate(bundle : BundleModel)

    protected open fun writeXmlResource(document: Document?, fileName: String) {
        try {
            val transformerFactory = TransformerFactory.newInstance()
            val transformer = transformerFactory.newTransformer()
            transformer.setOutputProperty(OutputKeys.INDENT, "yes")
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2")
            val baos = ByteArrayOutputStream()
            transformer.transform(DOMSource(document), StreamResult(baos))
            // The transformer writes UTF-8, which BundleUtils.writeString writes back as UTF-8.
            val content = baos.toString("UTF-8")
            // The package argument is empty, so fileName, such as META-INF/dingtalk_bundle.xml, is
            // resolved from the class output root.
            val out = processingEnvironment!!.filer
                .createResource(StandardLocation.CLASS_OUTPUT, "", fileName)
                .openOutputStream()
            BundleUtils.writeString(content, out)
            out.close()
        } catch (e: Throwable) {
            // Any failure, including a missing processingEnvironment, is printed and rethrown as
            // IllegalArgumentException naming only fileName.
            e.printStackTrace()
            throw IllegalArgumentException("generate config file failed@$fileName")
        }

    }
}
