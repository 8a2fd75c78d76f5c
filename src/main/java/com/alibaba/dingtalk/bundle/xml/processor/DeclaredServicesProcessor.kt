/*
 * Converts the declared-services section of a bundle XML between DOM form and the bundle model's
 * declared-service list. buildElement writes one <declared-service> per model entry, with id and
 * class attributes and one <require-permission> child per permission. parseNode reads the same
 * shape back and adds each entry to the bundle through addDeclaredService. acceptsTag matches only
 * the exact tag name, so this processor handles only a <declared-services> node.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.DeclaredServiceModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class DeclaredServicesProcessor : XmlProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "declared-services" == tag
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        // A null list omits the element, but an empty list still writes an empty
        // <declared-services>.
        val features = bundle.declaredServices ?: return null
        val root: Element = document.createElement("declared-services")
        if (features.size > 0) {
            for (feature in features) {
                val featureElement = document.createElement("declared-service")
                root.appendChild(featureElement)
                featureElement.setAttribute("id", feature.id)
                featureElement.setAttribute("class", feature.className)

                val permissions = feature.permissions
                // Permissions are optional, so a null or empty list writes the service with no
                // child elements.
                if (permissions != null && permissions.isNotEmpty()) {
                    for (permission in permissions) {
                        val requirePermissionElement = document.createElement("require-permission")
                        requirePermissionElement.textContent = permission
                        featureElement.appendChild(requirePermissionElement)
                    }
                }
            }
        }
        return root
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        val length = node.childNodes.length
        // Only element children are handled; the nodeType check skips whitespace text and comment
        // nodes between services.
        for (j in 0 until length) {
            val n = node.childNodes.item(j)
            var itemName: String
            if (n.nodeType == Node.ELEMENT_NODE) {
                itemName = n.nodeName
                if ("declared-service" == itemName) {
                    val id = n.attributes.getNamedItem("id")
                    val clazz = n.attributes.getNamedItem("class")
                    // A bad provided-service is skipped, but a missing id or class here throws and
                    // ends the whole parse instead of dropping one entry.
                    if (id == null || clazz == null) {
                        throw IllegalArgumentException("异常：不合法的bundle.xml，serviceInterface 属性不合法，节点 ${n.nodeName}")
                    }
                    val feature = DeclaredServiceModel()
                    feature.id = id.nodeValue
                    feature.className = clazz.nodeValue
                    val perNodes = n.childNodes
                    val perNodeCount = perNodes.length
                    for (k in 0 until perNodeCount) {
                        val m = n.childNodes.item(k)
                        // Other children of a service, unknown elements included, are ignored
                        // without a log message; textContent takes the whole text of each
                        // require-permission, nested text included.
                        if (m.nodeType == Node.ELEMENT_NODE && "require-permission" == m.nodeName) {
                            val permission = m.textContent
                            feature.permissions.add(permission)
                        }
                    }
                    bundle.addDeclaredService(feature)
                } else {
                    BundleUtils.log("unknown xml node in <declared-services>：${n.nodeName}")
                }
            }
        }
    }
}
