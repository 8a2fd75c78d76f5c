/*
 * Turns a class carrying @Event into a StatusModel holding its fully qualified name, the sync flag
 * as text and each listed event, then registers it on the shared bundle as an event receiver.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.dingtalk.bundle.model.StatusModel
import com.alibaba.dingtalk.extension.annotation.Event
import com.sun.tools.javac.code.Symbol.ClassSymbol
import javax.lang.model.element.Element

class EventHandler : AnnotationHandler {
    override fun handle(element: Element?, context: AptContext) {
        // The cast lets null through, so the !! on the next line is what throws
        // NullPointerException when no element is given.
        element as ClassSymbol?
        val event = element!!.getAnnotation(Event::class.java)
        val model = StatusModel()
        model.className = element.fullname.toString()
        // sync is kept as its string form, so true becomes "true".
        model.sync = event.sync.toString()
        for (item in event.event) {
            model.addEvent(item)
        }
        context.bundle.addEventReceiver(model)
        AptUtil.log("@event: ${model.className}")
    }
}
