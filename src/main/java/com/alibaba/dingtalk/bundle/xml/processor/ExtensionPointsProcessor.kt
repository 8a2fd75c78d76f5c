package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.ExtensionPointModel
import com.alibaba.dingtalk.bundle.util.BundleUtils
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class ExtensionPointsProcessor: XmlProcessor {
    override fun acceptsTag(tagName: String?): Boolean {
        return "extension-points" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val extensionPoints = bundle.extensionPoints
        if (extensionPoints == null || extensionPoints.size <= 0) {
            return null
        }
        val elExtensionPoints = document.createElement("extension-points")
        for (pt in extensionPoints) {
            val elPoint = document.createElement("extension-point")
            elExtensionPoints.appendChild(elPoint)
            elPoint.setAttribute("id", pt.id)
            elPoint.setAttribute("class", pt.className)
            if (!BundleUtils.isNullOrEmpty(pt.holderId)) {
                elPoint.setAttribute("extensionHolder", pt.holderId)
            }
            if (!BundleUtils.isNullOrEmpty(pt.description)) {
                elPoint.setAttribute("description", pt.description)
            }
            if (pt.single) {
                elPoint.setAttribute("single", "true")
            }
            val fragment = pt.fragment
            if (!fragment.isNullOrEmpty()) {
                elPoint.appendChild(buildFragmentElement(document, fragment))
            }
        }
        return elExtensionPoints
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        val nodes = node.getChildNodes()
        for (i in 0 until nodes.getLength()) {
            val nd = nodes.item(i)
            // 一些 comment 或者换行符也会解析到
            if (nd.nodeType != Node.ELEMENT_NODE) {
                continue
            }
            if ("extension-point" == nd.nodeName) {
                val idNode = nd.getAttributes().getNamedItem("id")
                val classNode = nd.getAttributes().getNamedItem("class")
                val holderNode = nd.getAttributes().getNamedItem("extensionHolder")
                val singleNode = nd.getAttributes().getNamedItem("single")
                val descriptionNode = nd.getAttributes().getNamedItem("description")
                if (idNode == null || classNode == null) { // 其他都是可选
                    BundleUtils.log("WARNING：invalid node <extension-point>, missing attribute: " + nd.nodeName)
                    continue
                }
                val pt = ExtensionPointModel()
                pt.id = idNode.nodeValue
                pt.holderId = holderNode?.nodeValue
                pt.className = classNode.nodeValue
                pt.description = descriptionNode?.nodeValue
                pt.single = singleNode != null && "true" == singleNode.nodeValue //默认为 false
                if (nd.hasChildNodes()) {
                    var fragment: String? = ""
                    for (j in 0 until nd.getChildNodes().getLength()) {
                        val item = nd.getChildNodes().item(j)
                        if (item.nodeType == Node.ELEMENT_NODE && "extension-fragment" == item.nodeName) {
                            fragment = buildFragmentPath(item, "")
                            break
                        }
                    }
                    if (!BundleUtils.isNullOrEmpty(fragment)) {
                        pt.fragment = fragment
                    }
                }
                BundleUtils.log(pt.toString())
                bundle.addExtensionPoint(pt)
            } else {
                BundleUtils.log("unknown xml node in <extension-points>：" + nd.nodeName)
            }
        }
    }

    /**
     * 把 fragment 节点转换成路径。如果存在 id 则取 id，否则：
     * 如果是 slot 或者 extension-point 则取 name 属性，如果是 extension-holder、container、plugin 则取 className 属性
     */
    fun buildFragmentPath(node: Node, parentFragment: String): String {
        var flag = node.getAttributes().getNamedItem("id")
        var single =  ""
        val singleNode = node.getAttributes().getNamedItem("single")
        if (singleNode != null && "true" == singleNode.nodeValue) {
            single = "|single"
        }
        var name = ""
        if (node.getNodeName() == "extension-fragment") {
            name = ""
        } else if (node.getNodeName() == "extension-point" || node.getNodeName() == "slot") {
            if (flag == null) {
                flag = node.getAttributes().getNamedItem("name")
            }
            name = "@slot" + single + '#' + flag.getNodeValue()
        } else if (node.getNodeName() == "extension-holder" || node.getNodeName() == "container" || node.getNodeName() == "plugin") {
            if (flag == null) {
                flag = node.getAttributes().getNamedItem("className")
            }
            val v = flag.getNodeValue()
            if (v.startsWith("\$\$") || flag.getNodeValue() == "$") {
                return parentFragment
            }
            name = if (node.getNodeName() == "container") "@container#" + flag.getNodeValue() else "@plugin" + single + '#' + flag.getNodeValue()
        } else if (node.getNodeName() == "extension") {
            return parentFragment
        } else {
            throw IllegalAccessException("invalid node key:" + node.getNodeName())
        }
        if (!node.hasChildNodes()) {
            return parentFragment + name
        }
        var next: Node? = null
        for (i in 0 until node.getChildNodes().getLength()) {
            val item = node.getChildNodes().item(i)
            if (item.nodeType == Node.ELEMENT_NODE) {
                if (next != null) {
                    throw IllegalAccessException("invalid fragment, should only one child is allowed.")
                }
                next = item
            }
        }
        return if (next != null) buildFragmentPath(next, parentFragment + name) else parentFragment + name
    }

    fun buildFragmentElement(document: Document, fragment: String): Element {
        val fragments = fragment.split("@")
        val elFragment = document.createElement("extension-fragment")
        var fatherNode: Element = elFragment
        for (child in fragments) {
            if (BundleUtils.isNullOrEmpty(child)) {
                continue
            }
            val f = child.split("#")
            // the type part may carry a "|single" suffix, written back as single="true"
            val type = f[0].substringBefore("|")
            val prop = if ("slot" == type) "name" else "className"
            val name = f[1]
            val curNode = document.createElement(type)
            curNode.setAttribute(prop, name)
            if (f[0].endsWith("|single")) {
                curNode.setAttribute("single", "true")
            }
            fatherNode.appendChild(curNode)
            fatherNode = curNode
        }
        val endNode = document.createElement("plugin")
        endNode.setAttribute("className", "\$\$")
        fatherNode.appendChild(endNode)
        return elFragment
    }
}
