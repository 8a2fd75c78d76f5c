/*
 * Builds a DOM document with a root configs element, fills it with plugin elements for every
 * extension of the given bundle and every service provided by the bundle held in
 * AptContext.instance, and writes it through the inherited writeXmlResource to
 * META-INF/dt_plugin_config.xml. Each extension is placed by its extension point in one of three
 * ways: as a top-level plugin, inside a slot of a holder plugin, or at the end of the path
 * described by the point's fragment. findOrCreateChild reuses elements that already match, so
 * extensions that share a holder or path share the same parent nodes. Validation errors and XML
 * errors both leave generate as one IllegalArgumentException.
 */
package com.alibaba.android.dingtalk.extension.apt.bundle.xml

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.ExtensionModel
import com.alibaba.dingtalk.bundle.model.ExtensionPointModel
import com.alibaba.dingtalk.bundle.xml.AbstractBundleXmlWriter
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * META-INF/dt_plugin_config.xml的生成器
 */
object PluginConfigXmlGenerator : AbstractBundleXmlWriter() {

    override fun generate(bundle: BundleModel) {
        try {
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
            document.xmlStandalone = true
            val configsNode = document.createElement("configs")
            appendPlugins(bundle, document, configsNode)
            document.appendChild(configsNode)
            writeXmlResource(document, "META-INF/dt_plugin_config.xml")
            AptUtil.log("DONE@ dt_plugin_config.xml")
        } catch (e: Exception) {
            // The validation exceptions thrown from appendPlugins are also wrapped here, so
            // callers see this message and the specific reason only in the cause.
            throw IllegalArgumentException("生成dt_plugin_config.xml异常", e)
        }
    }

    /**
     * Looks only at direct children and matches any element whose attrKey attribute equals
     * attrVal, whatever its tag; if several match, the last one wins. For example, with a child
     * <plugin className="A">, a lookup of className A returns it, while a lookup of B appends
     * <plugin action="merge" className="B">.
     */
    private fun findOrCreateChild(
        document: Document,
        element: Element,
        tag: String,
        attrKey: String,
        attrVal: String,
    ): Node {
        var exist: Node? = null
        val nodeList = element.childNodes
        var i = 0
        while (i < nodeList.length) {
            val node = nodeList.item(i)
            if (node.nodeType == Node.ELEMENT_NODE && node.attributes.getNamedItem(attrKey) != null) {
                val value = node.attributes.getNamedItem(attrKey).nodeValue
                if (value == attrVal) {
                    exist = node
                }
            }
            i++
        }
        if (exist == null) {
            val newElement = document.createElement(tag)
            newElement.setAttribute("action", "merge")
            newElement.setAttribute(attrKey, attrVal)
            element.appendChild(newElement)
            return newElement
        }
        return exist
    }

    private fun appendPlugins(
        bundle: BundleModel,
        document: Document,
        configsNode: Element,
    ) {
        if (bundle.extensions != null) {
            // Counts the extensions placed so far for each extension point id, and only within
            // this one call.
            val pointUsingMap = HashMap<String?, Int>()
            for (ext in bundle.extensions!!) {
                val point = AptContext.instance.findExtensionPoint(ext) ?: throw IllegalArgumentException("生成插件配置异常，Extension无法识别有效的扩展点类型@ $ext")
                val pointId: String? = point.id
                var pointUsing = pointUsingMap[pointId]
                if (pointUsing == null) {
                    pointUsing = 0
                }
                // A single-extension point takes one extension; the second one fails.
                if (point.single && pointUsing > 0) {
                    throw IllegalArgumentException("扩展点(" + point.id + ")仅支持配置一个Extension，请确认扩展类是否合法：" + ext.className)
                }
                pointUsingMap[point.id!!] = pointUsing + 1
                //1. 配置自身和其他xml中的节点
                if (BundleUtils.isNullOrEmpty(point.holderId) && BundleUtils.isNullOrEmpty(point.fragment)) {
                    val pluginEle = document.createElement("plugin")
                    pluginEle.setAttribute("action", "merge")
                    pluginEle.setAttribute("id", point.id)
                    pluginEle.setAttribute("className", ext.id)
                    configsNode.appendChild(pluginEle)
                    //配置在单个节点下
                } else if (BundleUtils.isNullOrEmpty(point.fragment)) {
                    // The holder plugin is found by className and the slot by the point id. So two
                    // extensions of point P with holder H end up as two plugins inside one <plugin
                    // className="H"><slot name="P">.
                    val pluginNode = findOrCreateChild(document, configsNode, "plugin", "className", point.holderId!!)
                    val slotNode = findOrCreateChild(document, pluginNode as Element, "slot", "name", point.id!!)
                    val extNode = document.createElement("plugin")
                    extNode.setAttribute("className", ext.id)
                    extNode.setAttribute("id", ext.id)
                    slotNode.appendChild(extNode)
                    // An order of Int.MAX_VALUE means no sort child. Any smaller order, such as 5,
                    // adds <slot name="sort">5</slot> under the extension's plugin.
                    if (ext.order < Int.MAX_VALUE) {
                        val sortNode = document.createElement("slot")
                        sortNode.setAttribute("name", "sort")
                        sortNode.textContent = ext.order.toString()
                        extNode.appendChild(sortNode)
                    }
                } else {
                    //配置在某个节点下的某个slot节点下
                    appendExtensionPath(configsNode = configsNode, point = point, ext = ext, document = document)
                }
            }
        }
        //2. 配置Service
        if (AptContext.instance.bundle.providedServices != null) {
            for (res in AptContext.instance.bundle.providedServices!!) {
                // A service is matched to a declared service through its parent class name, and
                // the result may be null.
                val point = AptContext.instance.findDeclaredService(res.parentClassName)
                // A service needs either a known parent service or a target to use as its id.
                if (point == null && BundleUtils.isNullOrEmpty(res.target)) {
                    throw IllegalArgumentException("生成插件配置异常，无法识别有效的Service@ " + res.className)
                }
                // When both exist, the target must equal the found service id.
                if (point != null && !BundleUtils.isNullOrEmpty(res.target)) {
                    if (point.id != res.target) {
                        throw IllegalArgumentException("target属性配置错误，@ " + res.className)
                    }
                }

                val pluginEle = document.createElement("plugin")
                pluginEle.setAttribute("action", "merge")
                // The id comes from the matched service when there is one, otherwise from target;
                // the checks above make sure one of the two exists.
                if (point != null) {
                    pluginEle.setAttribute("id", point.id)
                } else {
                    pluginEle.setAttribute("id", res.target)
                }
                pluginEle.setAttribute("className", res.id)
                configsNode.appendChild(pluginEle)
            }
        }
    }

    /**
     * Walks the @-separated fragment from configs downward, one element per part, and then appends
     * the extension's plugin to the last element. For example, "plugin#H@slot#S" finds or creates
     * <plugin className="H"> and then <slot name="S"> inside it, while "slot#$S" always appends a
     * new <slot name="S">.
     */
    private fun appendExtensionPath(
        configsNode: Element,
        point: ExtensionPointModel,
        ext: ExtensionModel,
        document: Document,
    ) {
        var parentNode: Element = configsNode
        if (point.fragment != null) {
            val patchList = point.fragment!!.split("@")
            for (patch in patchList) {
                // each patch is tag[|...]#value; a value starting with $ always gets a new element
                if (patch.isEmpty()) {
                    continue
                }
                val parts = patch.split("#")
                // Only the text between the first and second # is used as the value; a part with
                // no # at all is rejected.
                if (parts.size < 2) {
                    throw IllegalStateException("invalid fragment: " + point.id + ", " + point.fragment)
                }
                var key = parts[0]
                // In a tag such as "plugin|x", only the part before the first | is used as the
                // element name.
                val tagParts = parts[0].split("|")
                if (tagParts.size > 1) {
                    key = tagParts[0]
                }
                // Slot elements are keyed by name; every other tag is keyed by className.
                val attr = if (key == "slot") "name" else "className"
                val value = parts[1]
                val isSlotNode = value.startsWith("$")
                if (isSlotNode) {
                    val slotEle = document.createElement(key)
                    slotEle.setAttribute("action", "merge")
                    slotEle.setAttribute(attr, value.substring(1))
                    parentNode.appendChild(slotEle)
                    parentNode = slotEle
                } else {
                    // The cast holds because findOrCreateChild returns only element nodes it
                    // matched or created.
                    parentNode = findOrCreateChild(document, parentNode, key, attr, value) as Element
                }
            }
            val pluginNode = document.createElement("plugin")
            pluginNode.setAttribute("className", ext.id)
            pluginNode.setAttribute("id", ext.id)
            if (ext.order < Int.MAX_VALUE) {
                val sortNode = document.createElement("slot")
                sortNode.setAttribute("name", "sort")
                sortNode.textContent = ext.order.toString()
                pluginNode.appendChild(sortNode)
            }
            parentNode.appendChild(pluginNode)
        }
    }
}
