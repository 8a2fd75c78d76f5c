package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.dingtalk.bundle.model.JsModel

class JsModuleCodeGenerator : AbsCodeGenerator("__js_module") {

    private val methodsByApi = mutableMapOf<String, MutableList<JsModel.JsMethod>>()

    /**
     * Exposes the grouped map so the plugin generator can emit registrations after generate() has
     * filled it.
     */
    fun getMethodsByApi() = methodsByApi

    override fun generate() {
        /**
         * 1. parse methodsByApi
         */
        AptContext.instance.bundle.jsModels
            ?.filter { it.method != null }
            ?.forEach {
                // Methods are grouped by model name; each name becomes one module class with all
                // its methods.
                if (it.name != null) {
                    methodsByApi.getOrPut(it.name!!) { mutableListOf() }.add(it.method!!)
                } else {
                    // A method entry without a name cannot be grouped and aborts generation.
                    throw IllegalAccessException("unknown jsapi ${it.method!!.api}")
                }
            }

        /**
         * 2. generating code for js module class
         */
        methodsByApi.forEach(JsModuleGenerateCallback(this))
    }
}
