/*
 * Writes the bundle's permissions as a declared-permissions element. Its permission-group
 * children, one per distinct group name, hold declared-permission elements that carry the level as
 * an attribute and the id as text. parseNode turns that layout back into one ChannelModel per
 * declared-permission. findOrCreateGroup merges permissions of the same group: it scans the root's
 * existing groups before adding a new one, so groups appear in order of first use.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.ChannelModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * 处理 declared-permissions
 */
class DeclaredPermissionsProcessor : XmlProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "declared-permissions" == tag
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val perms = bundle.permissions ?: return null

        // A null or empty permissions list writes no element at all.
        if (perms.size == 0) return null
        val rootElement = document.createElement("declared-permissions")

        for (permission in perms) {
            // Permissions without a group are not written, so they cannot be read back. For
            // example, A in g1, B in g2 and C in g1 give g1 holding A then C, followed by g2
            // holding B.
            val group = permission.group ?: continue
            val node = findOrCreateGroup(group, rootElement, document)
            val declaredPermission = document.createElement("declared-permission")
            declaredPermission.setAttribute("level", permission.level)
            declaredPermission.textContent = permission.id
            node.appendChild(declaredPermission)
        }

        // 总的放进 Root
        return rootElement
    }

    /**
     * 查找对应名字的 permission-group，没有则新建一个
     */
    private fun findOrCreateGroup(group: String, element: Element, document: Document): Node {
        val childNodes = element.childNodes
        val len = childNodes.length
        for (i in 0 until len) {
            val node: Node = element.childNodes.item(i)
            if (node.nodeType == Node.ELEMENT_NODE &&
                "permission-group" == node.nodeName
            ) {
                // Only groups created below are children of this root, and each gets a name
                // attribute, so name is never null here; matching is exact and case-sensitive.
                val name = node.attributes.getNamedItem("name")
                if (name.nodeValue == group) {
                    return node
                }
            }
        }
        val newGroup = document.createElement("permission-group")
        newGroup.setAttribute("name", group)
        element.appendChild(newGroup)
        return newGroup
    }

    /**
     * Each declared-permission becomes its own ChannelModel whose group is the enclosing group's
     * name. Elements directly under declared-permissions other than permission-group are only
     * logged and then ignored.
     */
    override fun parseNode(node: Node, bundle: BundleModel) {
        val childNodes = node.childNodes
        val len = childNodes.length
        for (i in 0 until len) {
            val permGroup = childNodes.item(i)
            if (permGroup.nodeType == Node.ELEMENT_NODE) {
                if ("permission-group" == permGroup.nodeName) {
                    // If a permission-group has no name attribute, groupName is null, and the
                    // nodeValue read below throws once a declared-permission is found in it.
                    val groupName = permGroup.attributes.getNamedItem("name")
                    // 对应的 permission
                    val permissions = permGroup.childNodes
                    val pLen = permissions.length
                    for (j in 0 until pLen) {
                        val perm = permGroup.childNodes.item(j)
                        if (perm.nodeType == Node.ELEMENT_NODE &&
                            "declared-permission" == perm.nodeName
                        ) {
                            // id 隶属于哪个 group，可见性是多少
                            val model = ChannelModel()
                            // The level attribute is optional; when it is absent, level keeps
                            // whatever default ChannelModel starts with.
                            if (perm.hasAttributes()) {
                                val value = perm.attributes.getNamedItem("level")
                                if (value != null) {
                                    model.level = value.nodeValue
                                }
                            }
                            model.group = groupName.nodeValue
                            // The id is the element's whole text content, including any
                            // surrounding whitespace.
                            model.id = perm.textContent
                            bundle.addPermission(model)
                            BundleUtils.log("declared-permission: " + model.id + "  " + model.level)
                        }
                    }
                } else {
                    BundleUtils.log("unknown xml node in <declared-permissions>：" + permGroup.nodeName)
                }
            }
        }
    }
}
