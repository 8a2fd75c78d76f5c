/*
 * Converts the bundle's use-permission list to and from a <use-permissions> element that holds one
 * text-only <use-permission> per entry. buildElement writes the entries in list order, and
 * parseNode hands each element's text to the bundle's addUsePermission.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class UsePermissionsProcessor : XmlProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "use-permissions" == tag
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        // A null or empty list writes no element at all.
        val usedPermissions = bundle.usePermissions ?: return null
        if (usedPermissions.size > 0) {
            val root: Element = document.createElement("use-permissions")
            for (permission in usedPermissions) {
                val permissionElement = document.createElement("use-permission")
                root.appendChild(permissionElement)
                // Setting textContent stores the string as a single text node, so any markup
                // inside it is not interpreted.
                permissionElement.textContent = permission
            }
            return root
        }
        return null
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        val permissionNodes = node.childNodes
        val permissionNodeCount = permissionNodes.length
        for (i in 0 until permissionNodeCount) {
            val perNode: Node = permissionNodes.item(i)
            // Text and comment nodes between entries are skipped, and only elements are
            // considered.
            if (perNode.nodeType == Node.ELEMENT_NODE) {
                val tagName = perNode.nodeName
                if ("use-permission" == tagName) {
                    val permission = perNode.textContent
                    // Each entry is passed to addUsePermission as-is, so blank text is kept and a
                    // repeated entry is dropped there.
                    bundle.addUsePermission(permission)
                } else {
                    // Unknown child elements are logged and skipped without stopping the parse.
                    BundleUtils.log("unknown xml node in <use-permissions>：$tagName")
                }
            }
        }
    }
}
