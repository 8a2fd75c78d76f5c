/*
 * Reads bundle XML from a stream, a file or an entry inside a jar and turns it into a BundleModel.
 * Each source builds a DOM through a factory with external entities and DTD loading turned off,
 * then passes it to toBundleModel. toBundleModel checks the root tag and hands each child element
 * to the first XmlProcessor in PROCESSORS that accepts its tag. parseStream and parseFile wrap
 * parser, SAX and IO errors in IllegalStateException, while parseFromJar logs failures and returns
 * null.
 */
package com.alibaba.dingtalk.bundle.xml

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.xml.BundleXmlTags.rootTag
import com.alibaba.dingtalk.bundle.xml.processor.XmlProcessor
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.xml.sax.SAXException

/**
 * 解析bundle.xml文件
 */
open class BundleXmlParser {

    /**
     * Returns null when the root element is not rootTag. Malformed XML throws
     * IllegalStateException instead.
     */
    fun parseStream(bundleStream: InputStream): BundleModel? {
        try {
            val documentBuilderFactory = newSecureDocumentBuilderFactory()
            val documentBuilder = documentBuilderFactory.newDocumentBuilder()
            val document = documentBuilder.parse(bundleStream)
            return toBundleModel(document)
        } catch (e: ParserConfigurationException) {
            throw IllegalStateException(e)
        } catch (e: SAXException) {
            throw IllegalStateException(e)
        } catch (e: IOException) {
            throw IllegalStateException(e)
        }
    }

    /**
     * Same as parseStream, except that the file name is logged before parsing.
     */
    fun parseFile(bundleFile: File): BundleModel? {
        try {
            BundleUtils.log("parse ${bundleFile.name}")
            val documentBuilderFactory = newSecureDocumentBuilderFactory()
            val documentBuilder = documentBuilderFactory.newDocumentBuilder()
            val document = documentBuilder.parse(bundleFile)
            return toBundleModel(document)
        } catch (e: ParserConfigurationException) {
            throw IllegalStateException(e)
        } catch (e: SAXException) {
            throw IllegalStateException(e)
        } catch (e: IOException) {
            throw IllegalStateException(e)
        }
    }

    /**
     * Scans the archive entries for META-INF/bundleFileName, with either a slash or a backslash as
     * separator, and parses the first match. It returns null when nothing matches. It also returns
     * null when opening or parsing fails, since catching Exception covers the
     * IllegalStateException from parseStream.
     */
    fun parseFromJar(jarPath : String, bundleFileName : String) : BundleModel?{
        var file : ZipFile? = null
        try {
            file = ZipFile(jarPath)
            val entries = file.entries() ?: return null
            while (entries.hasMoreElements()){
                var zipEntry = entries.nextElement() ?: continue
                val name = zipEntry.name ?: continue
                if (("META-INF/$bundleFileName" == name
                                || "META-INF\\$bundleFileName" == name)) {
                    // parseStream finishes reading the entry before the finally block closes the
                    // zip file.
                    return parseStream(file.getInputStream(zipEntry))
                } else {
                    continue
                }
            }
        } catch (e: Exception) {
            BundleUtils.log("$jarPath parser $bundleFileName failed!!")
        } finally {
            try {
                // A close failure is ignored, so it cannot replace a result that has already been
                // computed.
                file?.close()
            } catch (e: IOException) {
            }
        }
        return null
    }

    // External entities and external DTDs are not resolved while parsing bundle files
    private fun newSecureDocumentBuilderFactory(): DocumentBuilderFactory {
        val factory = DocumentBuilderFactory.newInstance()
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        factory.isXIncludeAware = false
        factory.isExpandEntityReferences = false
        return factory
    }

    private fun toBundleModel(document: Document): BundleModel? {
        // Merges adjacent text nodes and drops empty ones, so processors see each run of text as
        // one Text node.
        document.documentElement.normalize()
        val rootElement = document.documentElement
        // 不是bundle xml
        if (rootElement == null || rootTag != rootElement.nodeName) {
            BundleUtils.log("bundle file invalid, root is not <$rootTag>.")
            return null
        }
        val bundle = BundleModel.create()
        val childNodes = rootElement.childNodes
        // Only element children are handled; whitespace, text and comments between tags are
        // skipped. A child such as <foo/> that no processor accepts is logged and skipped, not
        // treated as an error.
        for (i in 0 until childNodes.length) {
            val node = childNodes.item(i)
            if (node.nodeType == Node.ELEMENT_NODE) {
                val nodeName = node.nodeName
                var found = false
                // The first processor that accepts the tag wins, so the order of PROCESSORS
                // decides who handles a tag that several accept.
                for (processor in XmlProcessor.PROCESSORS) {
                    if (processor.acceptsTag(nodeName)) {
                        processor.parseNode(node, bundle)
                        found = true
                        break
                    }
                }
                if (!found) {
                    BundleUtils.log("unknown xml node：$nodeName")
                }
            }
        }
        return bundle
    }
}
