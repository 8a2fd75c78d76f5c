/*
 * Produces the JS bridge plugin classes for a bundle. It first runs the JS module and JS subject
 * generators, which write their own classes and collect maps from class name to methods and to
 * subject. Each extension targeting "jsBridge" with a class name gets a generated subclass in the
 * same package, named after its class plus TAG, and the extension's className is then rewritten to
 * that subclass. When no such extension exists, a JsServicePlugin subclass is generated in the app
 * package and added as a new extension. The bundle model in AptContext is changed in place, so
 * code that reads its extensions afterwards sees the generated classes.
 */
package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.dingtalk.bundle.model.ExtensionModel
import com.alibaba.dingtalk.bundle.model.JsModel

class JsServicePluginCodeGenerator : AbsCodeGenerator("__jsservice_plugin") {

    override fun generate() {
        val bundle = AptContext.instance.bundle

        /**
         * 1. generate jsmodule classes
         */
        val jsModuleCodeGenerator = JsModuleCodeGenerator()
        // Runs here so that its methods map is filled before the generator is passed to
        // generatePluginClass below.
        jsModuleCodeGenerator.generate()

        /**
         * 2. generate jssubject classes
         */
        val jsSubjectCodeGenerator = JsSubjectCodeGenerator()
        jsSubjectCodeGenerator.generate()

        /**
         * 4. traverse extension, find javascript plugin exists
         */
        var isJsServicePluginExists = false
        bundle.extensions
            ?.filter { it.target == "jsBridge" }
            ?.forEach {
                // Extensions without a class name are skipped and do not count as an existing
                // plugin.
                val className = it.className
                if (className != null) {
                    isJsServicePluginExists = true

                    // The class name is expected to be fully qualified: for "a.b.MyPlugin" the
                    // package is "a.b" and the base name is "MyPlugin".
                    val lastIndex: Int = className.lastIndexOf(".")
                    val packageName: String = className.substring(0, lastIndex)
                    val baseClassName = className.substring(lastIndex + 1)

                    val newClassName = "${baseClassName}$TAG"

                    /**
                     * 5. generate new classes for each js service plugins
                     */
                    generatePluginClass(
                        packageName,
                        newClassName,
                        baseClassName,
                        it.id!!,
                        bundle.id!!,
                        jsModuleCodeGenerator,
                        jsSubjectCodeGenerator,
                        false
                    )

                    /**
                     * 6. change plugin class name to newClassName
                     */
                    it.className = "$packageName.$newClassName"
                }
            }


        /**
         * 3. generate JsService class if not exist
         */
        if (!isJsServicePluginExists) {
            // The id comes from the clock, so it differs between builds. The generated class and
            // the added ExtensionModel share it.
            val extId = "generate_${System.currentTimeMillis()}"

            val pkgName = AptContext.instance.packageName!!
            val clazzName = "JsServicePlugin${TAG}"
            val bundleId = bundle.id!!
            // The fallback plugin is generated with callSuperMethods true, so its registration
            // code first calls the parent's methods and then filters against the supported lists.
            generatePluginClass(
                pkgName,
                clazzName,
                "JsServicePlugin",
                extId,
                bundleId,
                jsModuleCodeGenerator,
                jsSubjectCodeGenerator,
                true
            )

            /**
             * 3. add the generated extension to the bundle model
             */
            val extModel = ExtensionModel()

            extModel.className = "$pkgName.JsServicePlugin$TAG"
            extModel.id = extId
            extModel.target = "jsBridge"
            extModel.parentClassName = "com.alibaba.android.dingtalk.extension.plugin.JsServicePlugin"

            // If the bundle has no extensions list, the generated plugin is written but not
            // recorded as an extension.
            bundle.extensions?.add(extModel)
        }
    }

    fun generatePluginClass(
        packageName: String,
        className: String,
        parentClass: String,
        extensionId: String,
        bundleId: String,
        moduleGenerator: JsModuleCodeGenerator,
        subjectGenerator: JsSubjectCodeGenerator,
        callSuperMethods: Boolean
    ) {
        generateSourceFile(
            packageName,
            className,
            JsServicePluginGenPluginCallback(
                this,                           // 代码生成器
                parentClass,                    // 父类
                extensionId,                    // 扩展 id
                bundleId,                       // bundle id
                subjectGenerator,               // js subject
                callSuperMethods,               // 是否调用父类的方法
                moduleGenerator                 // js module
            )
        )
    }

    /**
     * Each map entry becomes a moduleN instance of the class name plus TAG, and each of its
     * methods is registered under its api. With {"a.B": [api "x"]} and no super calls, the result
     * creates module1 and calls registerJsApi("x", module1). With super calls, only APIs listed by
     * getSupportApiList() are registered.
     */
    fun generateJsModuleRegistrations(
        jsMap: Map<String, List<JsModel.JsMethod>>,
        callSuperMethods: Boolean
    ): String {
        return buildString {
            if (callSuperMethods) {
                append("super.initJsModules();\n\t\t")
                append("List<String> apis = getSupportApiList();\n\t\t")
            }
            var index = 0
            jsMap.forEach { entry ->
                val className = entry.key
                val methods = entry.value

                index++
                append("$className module$index = new $className$TAG();\n\t\t")

                methods.forEach { method ->
                    if (callSuperMethods) {
                        append("if (apis.contains(\"${method.api}\")) {" +
                                "registerJsApi(\"${method.api}\", module$index);" +
                                "}\n\t\t")
                    } else {
                        append("registerJsApi(\"${method.api}\", module$index);\n\t\t")
                    }
                }
            }
        }
    }

    /**
     * Each subject class is instantiated with the TAG suffix and registered. With super calls, it
     * is registered only if its api is in getSupportSubjectList().
     */
    fun generateSubjectRegistrations(jsMap: Map<String, JsModel.JsSubject>, callSuperMethods: Boolean): String {
        return buildString {
            if (callSuperMethods) {
                append("super.initJsSubjects();\n\t\t")
                append("List<String> subjectIds = getSupportSubjectList();\n\t\t")
            }

            jsMap.forEach { entry ->
                val className = entry.key
                val subject = entry.value
                if (callSuperMethods) {
                    append("if (subjectIds.contains(\"${subject.api}\")) { registerSubject(new $className$TAG());}\n\t\t")
                } else {
                    append("registerSubject(new $className$TAG());\n\t\t")
                }
            }
        }
    }

    /**
     * Returns an empty body unless super calls are requested.
     */
    fun generateOnDestroy(callSuperMethods: Boolean): String {
        return buildString {
            if (callSuperMethods) {
                append("super.onDestroy();\n\t\t")
            }
        }
    }


}
