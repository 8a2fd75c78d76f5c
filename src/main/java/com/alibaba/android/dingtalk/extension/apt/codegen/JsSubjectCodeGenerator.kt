package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.dingtalk.bundle.model.JsModel

class JsSubjectCodeGenerator() : AbsCodeGenerator("__js_subject") {

    private val subjectsByClass = mutableMapOf<String, JsModel.JsSubject>()

    fun getSubjectsByClass() = subjectsByClass

    override fun generate() {
        /**
         * 1. parse subjectsByClass
         */
        AptContext.instance.bundle.jsModels
            ?.filter { it.subject != null }
            ?.forEach {
                // Subjects are keyed by class name; a later model with the same name replaces the
                // earlier subject.
                if (it.className != null) {
                    subjectsByClass[it.className!!] = it.subject!!
                } else {
                    // A subject entry without a name aborts generation.
                    throw IllegalAccessException("unknown jssubject ${it.subject!!.api}")
                }
            }

        /**
         * 2. generating code for js subject class
         */
        subjectsByClass.forEach(JsSubjectGenerateCallback(this))
    }
}
