package com.alibaba.dingtalk.bundle.model

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.xml.processor.XmlProcessor
import org.w3c.dom.Document
import org.w3c.dom.Element

class AndroidModel {
    var versionCode: String? = null
    val sources = ArrayList<String>()
    val implementations = ArrayList<Implementation>()
    val plugins = ArrayList<String>()
    val kapts = ArrayList<Kapt>()
    val resources = ArrayList<String>()
    val excludes = ArrayList<Plugin>()
    var enabled: Boolean? = null
    var debuggable: Boolean? = null

    val properties = HashMap<String, String>()

    /**
     * Folds another model into this one; a null argument leaves this model unchanged. Version
     * codes that fail to parse count as 0, so a parsable code always wins over an unparsable one.
     */
    fun merge(android: AndroidModel?) {
        android?.run {
            // keep the higher version code of the two models
            val localCode = BundleUtils.parseVersion(this@AndroidModel.versionCode, 0)
            val androidCode = BundleUtils.parseVersion(android.versionCode, 0)
            if (androidCode > localCode) {
                this@AndroidModel.versionCode = android.versionCode
            }
            // Sources, resources and excludes skip items already present.
            BundleUtils.mergeDistinct(android.sources, this@AndroidModel.sources)
            BundleUtils.mergeDistinct(android.resources, this@AndroidModel.resources)
            BundleUtils.mergeDistinct(android.excludes, this@AndroidModel.excludes)
            // Properties from the incoming model overwrite local keys with the same name.
            this@AndroidModel.properties.putAll(android.properties)
            this@AndroidModel.implementations.addAll(android.implementations)
            this@AndroidModel.plugins.addAll(android.plugins)
            this@AndroidModel.kapts.addAll(android.kapts)
            // Null means unset, so a flag from the incoming model replaces the local one only when
            // it was given.
            if (android.enabled != null) this@AndroidModel.enabled = android.enabled
            if (android.debuggable != null) this@AndroidModel.debuggable = android.debuggable
        }
    }

    /**
     * Only AndroidProcessor entries contribute, in PROCESSORS order; a processor that returns null
     * adds nothing.
     */
    fun writeXml(document: Document, root: Element) {
        XmlProcessor.PROCESSORS.forEach {
            if (it is XmlProcessor.AndroidProcessor) {
                val element = it.generateXmlElement(document, this)
                if (element != null) {
                    root.appendChild(element)
                }
            }
        }
    }

    /**
     * Prefix match, so a path also matches any longer implementation path that starts with it.
     */
    fun hasImplementation(path: String): Boolean {
        implementations.forEach {
            if (it.path.startsWith(path)) return true
        }
        return false
    }

    fun findImplementationPath(path: String): String? {
        implementations.forEach {
            if (it.path.startsWith(path)) return it.path
        }
        return null
    }

    /**
     * Equality looks at id alone, so two plugins with different attrs compare equal; hashCode is
     * not overridden to match.
     */
    class Plugin(val id: String, val attrs: MutableMap<String, String>) {
        override fun equals(other: Any?): Boolean {
            return when (other) {
                is Plugin -> other.id == id
                else -> false
            }
        }
    }

    class Implementation(uri: String) {
        val path: String = uri
        val excludes = ArrayList<String>()
    }

    class Kapt(uri: String) {
        val path: String = uri
        val args = HashMap<String, String>()
    }
}
