/*
 * Holds an ordered list of annotation classes paired with their handlers, and runs one processing
 * round over it. getCanonicalNames reports the annotation names the list covers. process hands
 * each annotated class to its handler, pair by pair in list order. Subclasses fill the list in
 * their constructors.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.bundle.annotation.AnnotationHandler
import com.sun.tools.javac.code.Symbol
import com.sun.tools.javac.util.Pair
import javax.annotation.processing.RoundEnvironment

/**
 * Handler注册表，注册各种格式的Handler处理器
 *
 */
abstract class HandlerRegistry {

    /**
     * 存放注解和对应处理器
     **/
    val handlers: MutableList<Pair<Class<out Annotation>, AnnotationHandler>> = ArrayList()

    /**
     * 获取到本注册表监听的所有注解
     */
    open fun getCanonicalNames(): Set<String> =
            LinkedHashSet<String>().apply {
                // LinkedHashSet keeps the list order and collapses a name that appears in two
                // pairs into one entry.
                handlers.forEach {
                    add(it.fst.canonicalName)
                }
            }

    /**
     * 执行处理
     */
    fun process(annotations: Set<*>?, roundEnvironment: RoundEnvironment): Boolean {
        handlers.forEach {
            val annoClass = it.fst
            val handler = it.snd
            // Only class symbols reach the handler; any other annotated element, such as a method
            // or field, is skipped without error.
            roundEnvironment.getElementsAnnotatedWith(annoClass)
                    .forEach { element ->
                        if (element is Symbol.ClassSymbol) {
                            handler.handle(element, AptContext.instance)
                        }
                    }
        }
        // Returns true whatever the handlers did, so these annotations are claimed for the round.
        return true
    }
}
