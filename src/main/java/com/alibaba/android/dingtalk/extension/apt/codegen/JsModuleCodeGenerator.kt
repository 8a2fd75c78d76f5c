package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.dingtalk.bundle.model.JsModel

class JsModuleCodeGenerator : AbsCodeGenerator("__js_module") {

    private val methodsByModule = mutableMapOf<String, MutableList<JsModel.JsMethod>>()

    /**
     * Exposes the grouped map so the plugin generator can emit registrations after generate() has
     * filled it.
     */
    fun getMethodsByModule() = methodsByModule

    override fun generate() {
        /**
         * 1. parse methodsByModule
         */
        AptContext.instance.bundle.jsModels
            ?.filter { it.method != null }
            ?.forEach {
                // Methods are grouped by class name; each class becomes one module class with all
                // its methods.
                if (it.className != null) {
                    methodsByModule.getOrPut(it.className!!) { mutableListOf() }.add(it.method!!)
                } else {
                    // A method entry without a name cannot be grouped and aborts generation.
                    throw IllegalAccessException("unknown jsapi ${it.method!!.api}")
                }
            }

        /**
         * 2. generating code for js module class
         */
        methodsByModule.forEach(JsModuleGenerateCallback(this))
    }
}
