/*
 * Defines the contract for turning one XML tag into BundleModel data and back. acceptsTag picks
 * the processor for a tag name, buildElement writes its element from the model or returns null
 * when there is nothing to write, and parseNode copies a matched node into the model.
 * AndroidProcessor adds generateXmlElement for data kept in AndroidModel; in the processors shown,
 * buildElement delegates to it only when bundle.android is non-null.
 */
package com.alibaba.dingtalk.bundle.xml.processor

import com.alibaba.dingtalk.bundle.model.AndroidModel
import com.alibaba.dingtalk.bundle.model.BundleModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * 处理 xml 读取/生成的接口
 */
interface XmlProcessor {

    /**
     * PROCESSORS is a var, so the whole array can be replaced; each entry is a single instance
     * shared by every call.
     */
    companion object {

        /**
         * 目前需要处理的 XmlProcessor 都在这里预备好
         */
        var PROCESSORS =
            arrayOf<XmlProcessor>(
                BundleIdProcessor(),
                NameProcessor(),
                VersionProcessor(),
                CompileVersionProcessor(),
                DescriptionXmlProcessor(),
                OfficialProcessor(),
                VendorProcessor(),
                InitializerProcessor(),
                ExtensionsProcessor(),
                ExtensionPointsProcessor(),
                DeclaredServicesProcessor(),
                ProvidedServicesProcessor(),
                UriExportXmlProcessor(),
                UsePermissionsProcessor(),
                DeclaredPermissionsProcessor(),
                EventReceiversXmlProcessor(),
                JsApiExportXmlProcessor(),
                MinSdkVersionProcessor(),
                ApplyPluginsProcessor(),
                UsedPluginsProcessor(),
                RepositoriesProcessor(),
                ClasspathsProcessor(),
                AndroidDependencyXmlProcessor(),
                SupportAbi32Processor(),
                SupportAbi64Processor(),
                PackagingOptionsProcessor()
            )
    }

    /**
     * 判断当前 node 能否由 xmlProcessor 处理
     */
    fun acceptsTag(tag: String?): Boolean

    /**
     * 把 xmlProcessor 中对应的 tag 写出来
     */
    fun buildElement(document: Document, bundle: BundleModel): Element?

    /**
     * 把 xmlProcessor 需要处理的 node 给处理掉
     */
    fun parseNode(node: Node, bundle: BundleModel)

    /**
     * Android 节点
     */
    interface AndroidProcessor {

        /**
         * 组装 xml 到 element，只处理被当前 Processor 管理的 element
         */
        fun generateXmlElement(document: Document, android: AndroidModel): Element?
    }
}
