/*
 * Base annotation processor that gathers annotation data over the rounds and writes the bundle's
 * outputs once, at the very end. init counts the processor in the shared COUNT, then stores the -A
 * options and the processing environment in the AptContext singleton, stamps the compile version
 * on its bundle and loads bundles into it. Each ordinary round hands the annotations to the
 * subclass's HandlerRegistry. In the final round, the processor whose decrement takes COUNT to
 * zero merges bundle.xml into the context bundle and runs the generators. Errors in init are only
 * printed, while any error in process fails the build.
 */
package com.alibaba.android.dingtalk.extension.apt

import com.alibaba.android.dingtalk.extension.apt.bundle.HandlerRegistry
import com.alibaba.android.dingtalk.extension.apt.bundle.xml.AptBundleXmlParser
import com.alibaba.android.dingtalk.extension.apt.bundle.xml.PluginConfigXmlGenerator
import com.alibaba.android.dingtalk.extension.apt.codegen.BundleInitializerCodeGenerator
import com.alibaba.android.dingtalk.extension.apt.codegen.JsServicePluginCodeGenerator
import com.alibaba.android.dingtalk.extension.apt.codegen.JsSubjectCodeGenerator
import com.alibaba.dingtalk.bundle.util.BundleUtils
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import javax.annotation.processing.AbstractProcessor
import javax.annotation.processing.ProcessingEnvironment
import javax.annotation.processing.RoundEnvironment
import javax.lang.model.element.TypeElement

/**
 * 注解预处理processor
 */
abstract class AbsAptProcessor : AbstractProcessor() {


    /**
     * 使用 COUNT 来统计所有运行的 processor ，并且在最后一个 processor 执行完成时才进行最后的收尾工作
     */
    companion object {
        /**
         * Raised once in each init and lowered once in each final round; with two processors it
         * reaches 2, the first to finish drops it to 1 and skips generation, and the second drops
         * it to 0 and generates.
         */
        val COUNT = AtomicInteger(0)
    }

    /**
     * Every processor shares this singleton, so annotations from all of them land in one bundle
     * model.
     */
    private val aptContext = AptContext.instance
    /**
     * bundle.xml的解析工具类
     */
    private val bundleXmlParser = AptBundleXmlParser.instance
    /**
     * dt_plugin_config.xml的生成类
     */
    private val pluginConfigXmlGenerator = PluginConfigXmlGenerator
    /**
     * bundle.xml的生成工具类
     */
    private val bundleXmlWriter = AptBundleXmlWriter()

    /**
     * 对不同类型注解的处理器
     */
    abstract val annotationParser: HandlerRegistry


    override fun init(processingEnvironment: ProcessingEnvironment?) {
        super.init(processingEnvironment)
        try {
            // Counted before anything that can throw, so the matching decrement in process still
            // happens if a later step here fails.
            COUNT.incrementAndGet()
            BundleUtils.info("@BundleApt")
            // 重置apt内部参数
            aptContext.applyOptions(processingEnv.options)
            // Kept in the context because other code, such as ExtensionJarFinder, reads the
            // environment from there.
            aptContext.processingEnvironment = this.processingEnv
            // 记录当前构件的版本
            aptContext.bundle.compileVersion =
                BundleUtils.getProperty("version", AbsAptProcessor::class.java)
            BundleUtils.debug("java.version=${AptUtil.getJavaVersion()}, compileVersion=${aptContext.bundle.compileVersion}")
            // 将 bundle 信息加载到上下文中
            bundleXmlParser.loadBundles(aptContext)

            // 重置一坨对于生成工具类的上下文
            pluginConfigXmlGenerator.processingEnvironment = this.processingEnv
            bundleXmlWriter.processingEnvironment = this.processingEnv
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 这里还要把处理什么类型的注解，告诉给JavaAPT去处理
     */
    override fun getSupportedAnnotationTypes(): Set<String> {
        // Only annotations named in this set are delivered to process.
        return annotationParser.getCanonicalNames();
    }

    override fun process(
        annotations: Set<TypeElement?>?,
        roundEnvironment: RoundEnvironment?
    ): Boolean {
        try {
            // Inside apply, this is the RoundEnvironment, which ordinary rounds pass to the
            // registry along with the annotations; a null environment skips everything.
            roundEnvironment?.apply{
                if (processingOver()) {
                    //只有当最后一个processor执行完成的时候，才生成文件
                    if (COUNT.decrementAndGet() <= 0) {
                        BundleUtils.debug("all process done.")
                        // bundleXml 位于 sourcePath 上级目录下的 resources/META-INF/bundle.xml
                        val bundleXml = File(
                            File(aptContext.sourcePath).getParent()
                                    + File.separator +
                                    "resources" + File.separator + "META-INF" +
                                    File.separator + "bundle.xml"
                        )
                        // A missing file throws, and the catch below wraps it so compilation
                        // fails; for a sourcePath of a/b/java the file checked is
                        // a/b/resources/META-INF/bundle.xml.
                        if (!bundleXml.exists()) {
                            throw IllegalStateException("bundle.xml parse failed，file not exist: ${bundleXml.path}")
                        }
                        // A null parse result skips the merge, and the generators then run on the
                        // bundle as built so far.
                        bundleXmlParser.parseFile(bundleXml)?.run {
                            aptContext.bundle.mergeFrom(this)
                        }
                        // 生成js subject subscriber 代理类
                        JsSubjectCodeGenerator().generate()
                        // 生成js service plugin 代理类
                        JsServicePluginCodeGenerator().generate()
                        // 生成 plugin config
                        generatePluginConfig()
                        // 生成 bundle.xml
                        generateBundleXml()
                        // 生成 Bundle 初始化类
                        BundleInitializerCodeGenerator().generate()
                    }
                } else {
                    // 解析注解
                    annotationParser.process(annotations, this)
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            throw RuntimeException(throwable.message, throwable)
        }
        // Returning true claims the supported annotations, also when the round environment was
        // null.
        return true
    }

    private fun generateBundleXml() {
        // On by default; AptBundleXmlWriter also marks the bundle disabled when aptPluginOpen is
        // set.
        if (aptContext.env.autoGenerateBundleXml) {
            bundleXmlWriter.generate(aptContext.bundle)
        } else {
            AptUtil.log("config not generate bundle.xml")
        }
    }

    private fun generatePluginConfig() {
        // Off unless the autoGeneratePluginConfig option is exactly true.
        if (aptContext.env.autoGeneratePluginConfig) {
            pluginConfigXmlGenerator.generate(aptContext.bundle)
        } else {
            AptUtil.log("config not generate dt_plugin_config.xml")
        }
    }
}
