/*
 * Accepts a supertype name as a service parent only when AptContext finds an extension holder for
 * it, answering with that holder's className. It returns null otherwise, the same logic as
 * RegisterPluginParentClass.
 */
package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.ParentClassCallback

class ServiceParentClass(private val mContext: AptContext) : ParentClassCallback {

    override fun find(className: String): String? {
        val extensionHolderModel = mContext.findExtensionHolder(className)
        if (extensionHolderModel != null) {
            return extensionHolderModel.className
        }
        return null
    }
}
