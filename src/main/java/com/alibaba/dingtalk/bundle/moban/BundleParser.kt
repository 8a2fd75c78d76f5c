/*
 * Reads a named XML configuration file from a jar's META-INF entries and turns it into a
 * MobanModel. parseJar first calls openBundleStream, which buffers the entry in memory and closes
 * the jar. It then calls parseStream, which builds a DOM with external entities and DTD loading
 * turned off. parseDocument hands each top-level element to the first NodeParser in nodeHandlers
 * whose accepts returns true, and logs names that no parser takes. A missing jar or entry makes
 * parseJar return null, while a malformed file throws IllegalStateException.
 */
package com.alibaba.dingtalk.bundle.moban

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.moban.model.MobanModel
import com.alibaba.dingtalk.bundle.moban.parser.ContainerParser
import com.alibaba.dingtalk.bundle.moban.parser.NodeParser
import com.alibaba.dingtalk.bundle.moban.parser.PluginParser
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.SAXException

/**
 * 配置文件分析器
 */
class BundleParser(
    private val fileName: String
) {
    /**
     * Order matters because the first parser that accepts a name wins, so PluginParser is asked
     * before ContainerParser.
     */
    private val nodeHandlers: List<NodeParser> = listOf(
        PluginParser(), ContainerParser()
    )

    fun parseJar(jarPath: String): MobanModel? {
        // The result is null when the jar cannot be opened or has no matching entry, and in that
        // case no parsing happens.
        val inputStream = openBundleStream(jarPath) ?: return null
        return parseStream(inputStream)
    }

    /**
     * 分析配置文件
     */
    fun parseStream(bundleStream: InputStream): MobanModel {
        try {
            val dbFactory = DocumentBuilderFactory.newInstance()
            // keep external entities and DTDs out of the parse
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            dbFactory.isExpandEntityReferences = false
            val dBuilder = dbFactory.newDocumentBuilder()
            val doc: Document = dBuilder.parse(bundleStream)
            return parseDocument(doc)
        } catch (e: ParserConfigurationException) {
            // Each of the three parser failures is rethrown as IllegalStateException with the
            // cause kept, so callers handle a single unchecked type.
            throw IllegalStateException(e)
        } catch (e: SAXException) {
            throw IllegalStateException(e)
        } catch (e: IOException) {
            throw IllegalStateException(e)
        }
    }

    /**
     * 从jar中打开配置文件
     */
    fun openBundleStream(jarPath: String): InputStream? {
        var file: ZipFile? = null
        try {
            file = ZipFile(jarPath)
            val entries = file.entries() ?: return null
            while (entries.hasMoreElements()) {
                val entry =
                    entries.nextElement() ?: continue
                val name = entry.name ?: continue
                // Both separators are accepted, so fileName "a.xml" matches "META-INF/a.xml" or
                // "META-INF\a.xml", but not a file in a subfolder of META-INF.
                if (name == "META-INF\\$fileName" || name == "META-INF/$fileName") {
                    // read whole, so that the jar is closed before the stream is handed on
                    return ByteArrayInputStream(file.getInputStream(entry).use { it.readBytes() })
                }
            }
        } catch (ignore: Exception) {
        } finally {
            // Any exception while opening or reading has already been swallowed at this point; the
            // jar is still closed here whether or not an entry was returned.
            try {
                file?.close()
            } catch (ignore: IOException) {
            }
        }
        // The method reaches this line when no entry matched or reading failed.
        return null
    }

    /**
     * 分析配置文件
     */
    private fun parseDocument(doc: Document): MobanModel {
        // Normalizing merges adjacent text nodes, so the node parsers see one text node per run of
        // text.
        doc.documentElement.normalize()
        val root = doc.documentElement
        val model = MobanModel()
        val nl: NodeList = root.childNodes
        for (i in 0 until nl.length) {
            val node: Node = nl.item(i)
            // Only top-level elements are dispatched; text and comments between them are skipped,
            // and any nested elements are left to the chosen parser.
            if (node.nodeType == Node.ELEMENT_NODE) {
                val nodeName = node.nodeName
                var handled = false
                for (parser in nodeHandlers) {
                    if (parser.accepts(nodeName)) {
                        parser.parse(node, model)
                        handled = true
                        break
                    }
                }
                if (!handled) BundleUtils.log("unknown xml node：$nodeName")
            }
        }
        return model
    }
}
