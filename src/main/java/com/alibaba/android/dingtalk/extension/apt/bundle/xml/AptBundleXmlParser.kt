/*
 * Collects the bundle models of an annotation-processing run into context.bundles: first the
 * META-INF/bundle.xml on this class's own classpath, then the bundle.xml inside each jar that
 * ExtensionJarFinder returns. Parsing is done by the inherited parseStream and parseFromJar, and
 * loading fails when no bundle is found at all. The instance field of the companion object holds
 * the one object the private constructor allows, and its initialized flag stops repeat loads.
 */
package com.alibaba.android.dingtalk.extension.apt.bundle.xml

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.ExtensionJarFinder
import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.xml.BundleXmlParser
import java.io.File

class AptBundleXmlParser private constructor() : BundleXmlParser() {

    private var initialized = false

    fun loadBundles(context: AptContext) {
        // Reloading is skipped only after an earlier successful load while the context still holds
        // bundles, so a cleared list is loaded again.
        if (initialized && context.bundles.size > 0) {
            return
        }

        BundleUtils.log("init interface bundles ...")
        //查找module下的bundle.xml
        var inputStream = this.javaClass.getResourceAsStream(File.separator + "META-INF" + File.separator + "bundle.xml")
        if (inputStream != null) {
            val bundle = parseStream(inputStream)
            if (bundle != null) {
                context.bundles.add(bundle)
            }
        }

        val finder = ExtensionJarFinder()
        val jarFiles = finder.findJars(context)
        jarFiles.forEach {
            // Entries that are not File objects are skipped.
            if (it is File) {
                val bundleFile = "bundle.xml"
                val bundle = parseFromJar(it.absolutePath, bundleFile)
                if (bundle != null) {
                    context.bundles.add(bundle)
                }
            }
        }

        // On this failure initialized stays false, so the next call tries the whole search again.
        if (context.bundles.isEmpty()) {
            throw IllegalArgumentException("ERROR:: not found a valid bundle with extension-point defined")
        } else {
            BundleUtils.log("init interface bundles success.")
            initialized = true
        }
    }

    companion object {
        val instance = AptBundleXmlParser()
    }
}
