/*
 * Maps the bundle's Android dependency list to and from a <dependencies> element. buildElement
 * hands the bundle's AndroidModel to generateXmlElement. That method writes one <implementation>
 * per non-empty path, with nested <exclude> entries, and one <kapt> per non-empty path, with
 * nested <argument> entries; it yields null when nothing was written. parseNode goes the other
 * way: it creates the AndroidModel if the bundle has none and appends to its implementations and
 * kapts lists. Implementation paths must pass validateImplementationPath before they are stored,
 * so a malformed coordinate stops parsing with an exception.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.AndroidModel
import com.alibaba.dingtalk.bundle.model.BundleModel

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class AndroidDependencyXmlProcessor: XmlProcessor, XmlProcessor.AndroidProcessor {
    override fun acceptsTag(tagName: String?): Boolean {
        return "dependencies" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        // A bundle with no Android section produces no element at all, so the tag is left out of
        // the output.
        val android = bundle.android ?: return null
        return generateXmlElement(document, android)
    }

    override fun generateXmlElement(document: Document, android: AndroidModel): Element? {
        val dependencies = document.createElement("dependencies")
        // Set only when an implementation or kapt entry is actually written. Entries with an empty
        // path are skipped and do not count, so a model holding only empty paths still yields
        // null.
        var hasDependOn = false
        android.implementations.forEach { implementation ->
            if(implementation.path.isNotEmpty()) {
                val implementationElement = document.createElement("implementation")
                implementationElement.setAttribute("path", implementation.path)
                dependencies.appendChild(implementationElement)
                hasDependOn = true
                implementation.excludes.forEach { exclude ->
                    val excludeElement = document.createElement("exclude")
                    excludeElement.setAttribute("path", exclude)
                    implementationElement.appendChild(excludeElement)
                }
            }
        }
        android.kapts.forEach { kapt ->
            if(kapt.path.isNotEmpty()) {
                val kaptElement = document.createElement("kapt")
                kaptElement.setAttribute("path", kapt.path)
                dependencies.appendChild(kaptElement)
                hasDependOn = true
                // Each map entry becomes an <argument> whose name is an attribute and whose value
                // is the element text, e.g. name a with value b gives <argument
                // name="a">b</argument>.
                kapt.args.forEach{ (name, value) ->
                    val argumentElement = document.createElement("argument")
                    argumentElement.setAttribute("name", name)
                    argumentElement.textContent = value
                    kaptElement.appendChild(argumentElement)
                }
            }
        }
        if (!hasDependOn) {
            return null
        }
        return dependencies
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        // Created only when absent, so repeated <dependencies> blocks append to the same model
        // instead of replacing earlier entries.
        if (bundle.android == null) {
            bundle.android = AndroidModel()
        }
        val childNodes = node.childNodes
        val length = childNodes.length
        for (i in 0 until length) {
            val childNode = childNodes.item(i)
            // Whitespace text and comments between tags are skipped.
            if(childNode.nodeType != Node.ELEMENT_NODE) {
                continue
            }
            // Any element other than implementation or kapt is ignored here without a warning.
            if("implementation" == childNode.nodeName) {
                val path = childNode.attributes.getNamedItem("path").nodeValue
                validateImplementationPath(path)
                val implementation = AndroidModel.Implementation(path)
                val childElements = childNode.childNodes
                val size = childElements.length
                for (j in 0 until size) {
                    // Only children named exclude are read, and blank exclude paths are dropped.
                    val exclude = childNode.childNodes.item(j)
                    if("exclude" == exclude.nodeName) {
                        val excludePath = exclude.attributes.getNamedItem("path").nodeValue
                        if(excludePath.isNotBlank()) {
                            implementation.excludes.add(excludePath)
                        }
                    }
                }
                bundle.android?.implementations?.add(implementation)
            } else if("kapt" == childNode.nodeName) {
                val path = childNode.attributes.getNamedItem("path").nodeValue
                val kapt = AndroidModel.Kapt(path)
                val childElements = childNode.childNodes
                val size = childElements.length
                for (j in 0 until size) {
                    val argument = childNode.childNodes.item(j)
                    if("argument" == argument.nodeName) {
                        val name = argument.attributes.getNamedItem("name").nodeValue
                        val value = argument.textContent
                        // A repeated argument name overwrites the earlier value in the map.
                        kapt.args[name] = value
                    }
                }
                bundle.android?.kapts?.add(kapt)
            }
        }
    }

    fun validateImplementationPath(path: String) {
        // Counts colon-separated segments: group:name:version@aar splits into three and passes,
        // while group:name splits into two and throws.
        val size = path.split(":").size
        if(size < 3) {
            throw IllegalArgumentException("<implementation path='$path'> invalid, " +
                    "path format: 'xxx.xxx:name:version@aar/jar'")
        }
        if(path.startsWith("org.json")
            || path.startsWith("com.android.support")
            || path.startsWith("com.android.databinding")
            || path.startsWith("android.arch.")
            || path.startsWith("org.jetbrains.kotlin")
            || path.startsWith("com.google.")
            || path.startsWith("androidx.")) {
        }
    }
}
