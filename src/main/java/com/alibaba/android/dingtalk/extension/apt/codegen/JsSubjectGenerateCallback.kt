/*
 * Called once per subject class; it writes a same-package subclass named after the class plus TAG,
 * whose getSubjectId returns the subject's api string. The class name needs a package, because
 * lastIndexOf gives -1 without a dot and substring(0, -1) then throws.
 */
package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.dingtalk.bundle.model.JsModel
import java.util.function.BiConsumer

/**
 * 为 @JSSubject 类生成子类，给出其 subject api
 */
class JsSubjectGenerateCallback(
    private val generator: JsSubjectCodeGenerator
) : BiConsumer<String, JsModel.JsSubject> {

    override fun accept(subjectClass: String, subject: JsModel.JsSubject) {
        val index = subjectClass.lastIndexOf(".")
        val packageName = subjectClass.substring(0, index)
        generator.generateSourceFile(packageName, subjectClass.substring(index + 1) + AbsCodeGenerator.TAG) { _, className ->
            """package $packageName;

/** Generated for the js subject $subjectClass. */
public class $className extends $subjectClass implements com.alibaba.android.dingtalk.extension.plugin.JsSubject {

    @Override
    public String getSubjectId() {
        return "${subject.api}";
    }
}
"""
        }
    }
}
