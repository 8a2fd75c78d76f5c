/*
 * Registers a class annotated with @Service, or one reached through @RegisterPlugin, as a service
 * on the shared bundle. It rejects any class that is not a subtype of the service interface. It
 * then follows the same declared-versus-provided split as RegisterPluginHandler.appendService,
 * with one difference: an explicit target lets a provided service be registered even when no
 * exported parent interface is found.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.android.dingtalk.extension.apt.ExtensionTypes
import com.alibaba.android.dingtalk.extension.apt.ParentClassFilter
import com.alibaba.dingtalk.bundle.model.DeclaredServiceModel
import com.alibaba.dingtalk.bundle.model.ServiceDefinitionModel
import com.alibaba.dingtalk.extension.annotation.Service
import com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin
import com.sun.tools.javac.code.Symbol.ClassSymbol
import com.sun.tools.javac.code.Type
import javax.lang.model.element.Element

class ServiceHandler : AnnotationHandler {
    override fun handle(element: Element?, context: AptContext) {
        if (element == null) return

        element as ClassSymbol
        val service: Service? = element.getAnnotation(Service::class.java)
        // A class handed in for @RegisterPlugin alone takes its id from it and has no target.
        val id = service?.value ?: element.getAnnotation(RegisterPlugin::class.java).value
        // Unlike RegisterPluginHandler, a class outside the service interface is an error here
        // rather than being tried as another kind.
        if (ExtensionTypes.isSubtypeOf(element.type, ExtensionTypes.serviceInterface)) {
            appendService(element, id, service?.target, context)
        } else {
            throw IllegalArgumentException("@Service class must be instance of IService")
        }
    }

    /**
     * [Service] 具体实现的service
     */
    private fun appendService(cs: ClassSymbol, id: String, target: String?, context: AptContext) {
        val parent = ExtensionTypes.getParentClassName(cs.type, object : ParentClassFilter {
            override fun accept(type: Type): Boolean {
                // a parent is a service interface exported in this context
                return context.exportedClasses.containsKey(type.tsym.qualifiedName.toString())
            }
        })
        val fullname = cs.fullname.toString()

        // Abstract or exported classes are declarations, so only the id is kept and any target is
        // dropped.
        if (ExtensionTypes.isAbstract(cs) || context.exportedClasses.containsKey(fullname)) { //扩展点内部声明
            val model = DeclaredServiceModel()
            model.id = id
            model.className = fullname

            context.bundle.addDeclaredService(model)
            AptUtil.log("append ServiceInterface：$model")
            return
        }

        // Registration needs at least one of parent and target; for example, an empty parent with
        // target "x" passes, while both empty throws.
        if (AptUtil.isNullOrEmpty(parent) && AptUtil.isNullOrEmpty(target)) {
            throw IllegalArgumentException("无法识别的Service类型@$fullname")
        }

        val model = ServiceDefinitionModel()
        model.id = id
        // The parent may be empty when only the target is set.
        model.target = target
        model.className = fullname
        model.parentClassName = parent

        context.bundle.addProvidedService(model)
        AptUtil.log("append Service：$model")
    }
}
