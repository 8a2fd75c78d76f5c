package com.alibaba.android.dingtalk.extension.apt

import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.xml.BundleXmlWriter
import org.w3c.dom.Document

class AptBundleXmlWriter : BundleXmlWriter() {

    override fun populateDocument(bundle: BundleModel, document: Document) {
        // APT插件打开时，把写入bundle.xml的enabled字段置为false
        if (AptContext.instance.env.aptPluginOpen) {
            // This changes the shared bundle model itself, not just the written document.
            bundle.enabled  = false
            BundleUtils.debug("build by open apt plugin.")
        }
        // Parent fills the document after the enabled change, so the file carries it.
        super.populateDocument(bundle, document)
    }
}
