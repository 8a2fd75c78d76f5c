/*
 * Converts the provided-services section between DOM form and the bundle model's provided-service
 * list. buildElement emits one <provided-service> per model entry, with id and class plus
 * parentClass and target where present. parseNode reads those four attributes back into a
 * ServiceDefinitionModel and registers it with addProvidedService. A null list yields no element,
 * while an empty list yields an empty <provided-services>.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.ServiceDefinitionModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class ProvidedServicesProcessor : XmlProcessor {

    override fun acceptsTag(tag: String?): Boolean {
        return "provided-services" == tag
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val resources = bundle.providedServices ?: return null
        val root: Element = document.createElement("provided-services")
        // The size check only skips the loop, so root is still returned when the list is empty.
        if (resources.size > 0) {
            for (resource in resources) {
                val resourceElement = document.createElement("provided-service")
                root.appendChild(resourceElement)
                resourceElement.setAttribute("id", resource.id)
                resourceElement.setAttribute("class", resource.className)
                // parentClass and target are written only when non-empty;
                // parsing needs at least one of them.
                if (!BundleUtils.isNullOrEmpty(resource.parentClassName)) {
                    resourceElement.setAttribute("parentClass", resource.parentClassName)
                }
                if (!BundleUtils.isNullOrEmpty(resource.target)) {
                    resourceElement.setAttribute("target", resource.target)
                }
            }
        }
        return root
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        var n: Node?
        val length = node.childNodes.length
        for (j in 0 until length) {
            n = node.childNodes.item(j)
            // Non-element children such as whitespace text are passed over silently.
            if (n.nodeType == Node.ELEMENT_NODE) {
                val itemName = n.nodeName
                if ("provided-service" == itemName) {
                    val id: Node? = n.attributes.getNamedItem("id")
                    val clazz: Node? = n.attributes.getNamedItem("class")
                    val parent: Node? = n.attributes.getNamedItem("parentClass")
                    val target: Node? = n.attributes.getNamedItem("target")
                    // id, class and a parentClass or target are required. A missing one skips just
                    // this service with a warning and parsing continues.
                    if (id != null && clazz != null && (parent != null || target != null)) {
                        val resource = ServiceDefinitionModel()
                        resource.id = id.nodeValue
                        // An absent optional attribute leaves the model field null rather than an
                        // empty string.
                        resource.parentClassName = parent?.nodeValue
                        resource.target = target?.nodeValue
                        resource.className = clazz.nodeValue
                        bundle.addProvidedService(resource)
                    } else {
                        BundleUtils.log("WARNING：invalid node <provided-service>, missing attribute: ${n.nodeName}")
                    }
                } else {
                    // Unknown elements are logged and skipped, so the rest of the section still
                    // parses.
                    BundleUtils.log("unknown xml node in <provided-services>：${n.nodeName}")
                }
            }
        }
    }
}
