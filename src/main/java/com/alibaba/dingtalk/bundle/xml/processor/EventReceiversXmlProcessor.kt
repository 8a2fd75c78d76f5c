/*
 * Converts the bundle's event receivers to and from an <event-receivers> element. Each receiver
 * becomes an <event-receiver> with class and sync attributes and one <event> child per event name.
 * Parsing rebuilds a StatusModel for each such element and registers it through addEventReceiver.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.StatusModel

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class EventReceiversXmlProcessor : XmlProcessor {

    override fun acceptsTag(tagName: String?): Boolean {
        return "event-receivers" == tagName
    }

    override fun buildElement(document: Document, bundle: BundleModel): Element? {
        val providers = bundle.eventReceivers
        // A null or empty list means no element, but a list whose receivers all lack events still
        // yields an empty <event-receivers> element.
        if(providers.isNullOrEmpty()) {
            return null
        }
        val eventReceivers = document.createElement("event-receivers")
        providers.forEach { provider ->
            if(provider.events.isNullOrEmpty()) {
                return@forEach
            }
            val eventReceiver = document.createElement("event-receiver")
            eventReceivers.appendChild(eventReceiver)
            eventReceiver.setAttribute("class", provider.className)
            // sync is written as its string form and read back from the same attribute in
            // parseNode.
            eventReceiver.setAttribute("sync", "${provider.sync}")
            provider.events?.forEach {
                val eventItem = document.createElement("event")
                eventItem.textContent = it
                eventReceiver.appendChild(eventItem)
            }
        }
        return eventReceivers
    }

    override fun parseNode(node: Node, bundle: BundleModel) {
        val childNodes = node.childNodes
        val length = childNodes.length
        for (i in 0 until length) {
            val childNode = childNodes.item(i)
            if(childNode.nodeType != Node.ELEMENT_NODE) {
                continue
            }
            if("event-receiver" == childNode.nodeName) {
                val statusModel = StatusModel()
                statusModel.className = childNode.attributes.getNamedItem("class").nodeValue
                statusModel.sync = childNode.attributes.getNamedItem("sync").nodeValue
                val childElements = childNode.childNodes
                val size = childElements.length
                for (j in 0 until size) {
                    val eventNode = childNode.childNodes.item(j)
                    // Every element child counts as an event regardless of its tag name; only
                    // non-element nodes such as whitespace are skipped.
                    if(eventNode.nodeType != Node.ELEMENT_NODE) {
                        continue
                    }
                    val event = eventNode.textContent
                    statusModel.addEvent(event)
                }
                bundle.addEventReceiver(statusModel)
            } else {
                // Unknown children only produce a warning, and parsing continues with the next
                // sibling.
                BundleUtils.warn("unknown xml node in <event-receivers>\uff1a${childNode.nodeName}")
            }
        }
    }
}
