/*
 * Holds a bundle's Android build settings (minimum SDK version, repositories, implementation,
 * classpath and kapt entries, applied and used plugins, ABI flags and packaging options) and folds
 * other models into it through merge. writeXml hands the model to every AndroidProcessor in
 * XmlProcessor.PROCESSORS and appends each non-null element they return to the caller's root. The
 * two lookup methods scan implementations in list order and match on a path prefix.
 */
package com.alibaba.dingtalk.bundle.model

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.xml.processor.XmlProcessor
import org.w3c.dom.Document
import org.w3c.dom.Element

class AndroidModel {
    var minSdkVersion: String? = null
    val repositories = ArrayList<String>()
    val implementations = ArrayList<Implementation>()
    val classpaths = ArrayList<String>()
    val kapts = ArrayList<Kapt>()
    val applyPlugins = ArrayList<String>()
    val usedPlugins = ArrayList<Plugin>()
    /**
     * Null means unset; merge copies only non-null flags, so an incoming model can set or flip a
     * flag but never clear it back to null.
     */
    var supportAbi32: Boolean? = null
    var supportAbi64: Boolean? = null

    val packagingOptions = HashMap<String, String>()

    /**
     * Folds another model into this one; a null argument leaves this model unchanged. A
     * minSdkVersion that fails to parse counts as 0, so a parsable one always wins.
     */
    fun merge(android: AndroidModel?) {
        android?.run {
            // keep the higher minSdkVersion of the two models
            val localCode = BundleUtils.parseVersion(this@AndroidModel.minSdkVersion, 0)
            val androidCode = BundleUtils.parseVersion(android.minSdkVersion, 0)
            if (androidCode > localCode) {
                this@AndroidModel.minSdkVersion = android.minSdkVersion
            }
            // Repositories, apply-plugins and used plugins skip items already present.
            BundleUtils.mergeDistinct(android.repositories, this@AndroidModel.repositories)
            BundleUtils.mergeDistinct(android.applyPlugins, this@AndroidModel.applyPlugins)
            BundleUtils.mergeDistinct(android.usedPlugins, this@AndroidModel.usedPlugins)
            // Packaging options from the incoming model overwrite local keys with the same name.
            this@AndroidModel.packagingOptions.putAll(android.packagingOptions)
            // Implementations, classpaths and kapts are appended with no duplicate check, so
            // merging the same model twice lists each entry twice.
            this@AndroidModel.implementations.addAll(android.implementations)
            this@AndroidModel.classpaths.addAll(android.classpaths)
            this@AndroidModel.kapts.addAll(android.kapts)
            if (android.supportAbi32 != null) this@AndroidModel.supportAbi32 = android.supportAbi32
            if (android.supportAbi64 != null) this@AndroidModel.supportAbi64 = android.supportAbi64
        }
    }

    /**
     * Processors run in PROCESSORS order, so the child elements appear in that order. Entries that
     * are not AndroidProcessor are skipped, and a null element adds nothing.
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
     * This is a prefix match, not equality. A path of "com.foo" matches an entry
     * "com.foo:bar:1.0", and an empty path matches any entry.
     */
    fun hasImplementation(path: String): Boolean {
        implementations.forEach {
            if (it.path.startsWith(path)) return true
        }
        return false
    }

    /**
     * Uses the same prefix rule as hasImplementation and returns the full path of the first
     * matching entry in list order.
     */
    fun findImplementationPath(path: String): String? {
        implementations.forEach {
            if (it.path.startsWith(path)) return it.path
        }
        return null
    }

    /**
     * equals compares only id, so two plugins with the same id but different attrs count as equal.
     */
    class Plugin(val id: String, val attrs: MutableMap<String, String>) {
        override fun equals(other: Any?): Boolean {
            return when (other) {
                is Plugin -> other.id == id
                else -> false
            }
        }
    }

    /**
     * No equals is defined here, so equality checks on implementations compare instances, not
     * paths.
     */
    class Implementation(uri: String) {
        val path: String = uri
        val excludes = ArrayList<String>()
    }

    class Kapt(uri: String) {
        val path: String = uri
        val args = HashMap<String, String>()
    }
}
