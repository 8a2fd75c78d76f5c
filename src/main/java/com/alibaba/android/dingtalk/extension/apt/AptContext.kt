/*
 * Holds the shared state of an annotation processing run. Because the constructor is private and
 * the companion builds one instance, every processor reads and writes the same bundle model,
 * options and lookup data. The lookups scan the loaded bundles in list order and return the first
 * match, or null when nothing matches or the list is empty.
 */
package com.alibaba.android.dingtalk.extension.apt

import com.alibaba.dingtalk.bundle.model.BundleModel
import com.alibaba.dingtalk.bundle.model.DeclaredServiceModel
import com.alibaba.dingtalk.bundle.model.ExtensionModel
import com.alibaba.dingtalk.bundle.model.ExtensionPointModel
import javax.annotation.processing.ProcessingEnvironment

/**
 * APT流程的上下文
 */
class AptContext private constructor(){
    var bundle: BundleModel
    var extras: java.util.HashMap<String, String>

    /**
     * 已加载的 bundle 列表，用于查找扩展点与服务
     */
    var bundles: ArrayList<BundleModel> = arrayListOf()
    /**
     * 源码输出目录，其上级目录下的 resources/META-INF 中存放 bundle.xml
     */
    var sourcePath: String? = null
    /**
     * Built once; because applyOptions only overwrites keys that are present, a later init keeps
     * flags an earlier one set.
     */
    val env: AptEnv
    /**
     * Set by AbsAptProcessor.init; ExtensionJarFinder fails with a NullPointerException while it
     * is still null.
     */
    var processingEnvironment: ProcessingEnvironment? = null
    var compileVersion: String? = null
    /**
     * 处理器开关，由启动处理的 processor 设置
     */
    val config = AptConfig()
    /**
     * @Bundle 类所在的包，生成的类都放在这个包下
     */
    var packageName: String? = null
    /**
     * @Export 类的全名，值不使用
     */
    val exportedClasses = HashMap<String, String>()

    init {
        bundle = BundleModel.create()
        env = AptEnv()
        extras = HashMap()
    }
    fun applyOptions(options: Map<String, String>?) {
        env.applyOptions(options)
    }

    /**
     * 查找以 className 为类型的已加载扩展点
     */
    fun findExtensionHolder(className: String): ExtensionPointModel? {
        for (bundle in bundles) {
            bundle.findExtensionPointByClassName(className)?.let { return it }
        }
        return null
    }

    /**
     * @return true代表找到，false代表没有找到
     */
    fun hasExtensionPoint(className: String): Boolean {
        return findExtensionHolder(className) != null
    }

    /**
     * 查找与 extension 对应的扩展点
     */
    fun findExtensionPoint(
        extension: ExtensionModel
    ): ExtensionPointModel? {
        // A point matches only when its id equals the extension's target and its className equals
        // the extension's parentClassName; the return inside forEach leaves the whole method.
        bundles.forEach { model ->
            if (model.extensionPoints != null) {
                for (point in model.extensionPoints!!) {
                    if (point.id == extension.target &&
                        point.className == extension.parentClassName
                    ) {
                        return point
                    }
                }
            }
        }
        return null
    }

    /**
     * 根据类名查找DeclaredServiceModel
     */
    fun findDeclaredService(className: String?): DeclaredServiceModel? {
        bundles.forEach { model ->
            val service = model.findDeclaredService(className)
            if (null != service) {
                return service
            }
        }
        return null
    }

    companion object {
        @JvmStatic
        val instance: AptContext = AptContext()
    }

}
