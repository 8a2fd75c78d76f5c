/*
 * Handles @RegisterPlugin by routing each class to one of several registrations on the shared
 * bundle. A subtype of the service interface becomes a declared or provided service, and a subtype
 * of the bundle interface becomes an extension. An abstract class becomes a holder whose @Slot
 * methods are extension points, and anything else is tried as an extension and warned about if it
 * has no parent. The first three routes emit a deprecation warning naming the replacement
 * annotation when the config enables warnings. Service recognition depends on what exportedClasses
 * holds at that moment.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.alibaba.android.dingtalk.extension.apt.bundle.annotation

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.android.dingtalk.extension.apt.AptUtil
import com.alibaba.android.dingtalk.extension.apt.ExtensionTypes
import com.alibaba.android.dingtalk.extension.apt.ParentClassFilter
import com.alibaba.dingtalk.bundle.model.DeclaredServiceModel
import com.alibaba.dingtalk.bundle.model.ExtensionModel
import com.alibaba.dingtalk.bundle.model.ExtensionPointModel
import com.alibaba.dingtalk.bundle.model.ServiceDefinitionModel
import com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin
import com.alibaba.dingtalk.dingtalkframework.api.slot.Slot
import com.sun.tools.javac.code.Symbol.ClassSymbol
import com.sun.tools.javac.code.Type
import javax.lang.model.element.Element

class RegisterPluginHandler : AnnotationHandler {
    override fun handle(element: Element?, context: AptContext) {
        if (element == null) return

        element as ClassSymbol
        val plugin = element.getAnnotation(RegisterPlugin::class.java)
        val isHolder = ExtensionTypes.isAbstract(element)
        // The order of checks matters: a class that is both a service and abstract is handled as a
        // service, never as a holder.
        if (ExtensionTypes.isSubtypeOf(element.type, ExtensionTypes.serviceInterface)) {
            if (context.config.isWarningEnabled) {
                AptUtil.warn("@RegisterPlugiin已废弃，请更换使用@Service")
            }
            appendService(element, plugin, context)
        } else if (ExtensionTypes.isSubtypeOf(element.type, ExtensionTypes.bundleInterface)) {
            if (context.config.isWarningEnabled) {
                AptUtil.warn("@RegisterPlugiin已废弃，请更换使用@Extension")
            }
            appendExtension(element, plugin, context)
        } else if (isHolder) {
            if (context.config.isWarningEnabled) {
                AptUtil.warn("@RegisterPlugiin已废弃，请更换使用@ExtensionHolder")
            }
            appendExtensionPoints(element, plugin, context)
        } else if (!appendExtension(element, plugin, context)) {
            AptUtil.warn("无法识别的RegisterPlugin类型" + element.fullname.toString())
        }
    }

    /**
     * Returns true only after adding an ExtensionModel; with a null or empty parent name it adds
     * nothing and returns false.
     */
    private fun appendExtension(cs: ClassSymbol, plugin: RegisterPlugin, context: AptContext): Boolean {
        val parentClassName = getExtensionParentClassName(cs.type, context)
        if (AptUtil.isNullOrEmpty(parentClassName)) {
            return false
        }

        val model = ExtensionModel()
        model.className = cs.fullname.toString()
        model.description = plugin.description
        model.id = plugin.value
        model.parentClassName = parentClassName
        // The point id (target) comes from the point of the parent class, so the initializer and the
        // plugin config can find the point.
        model.target = context.findExtensionHolder(parentClassName!!)?.id

        context.bundle.addExtension(model)
        AptUtil.log("append Extension：$model")
        return true
    }

    private fun appendExtensionPoints(cs: ClassSymbol, plugin: RegisterPlugin, context: AptContext) {
        var foundPointFlag = false
        val methods = AptUtil.getMethods(cs)
        for (method in methods) {
            // @Slot plays the role here that @ExtensionPoint plays in ExtensionHolderHandler, and
            // the same one-point fallback applies below.
            val slot = method.getAnnotation(Slot::class.java) ?: continue
            foundPointFlag = true
            val model = ExtensionPointModel()
            model.id = slot.value
            model.description = slot.description
            model.holderId = plugin.value
            model.className = ExtensionTypes.resolveTypeName(method.returnType)

            context.bundle.addExtensionPoint(model)
            AptUtil.log("append ExtensionPoint：$model")
        }
        // Unlike the ExtensionHolderHandler fallback, this one also copies the plugin description.
        if (!foundPointFlag) {
            val model = ExtensionPointModel()
            model.id = plugin.value
            model.description = plugin.description
            model.className = cs.fullname.toString()

            context.bundle.addExtensionPoint(model)
            AptUtil.log("append ExtensionPoint：$model")
        }
    }

    private fun getExtensionParentClassName(type: Type, context: AptContext): String? {
        return ExtensionHandler.getExtensionParentClassName(type, context)
    }

    private fun appendService(cs: ClassSymbol, plugin: RegisterPlugin, context: AptContext) {
        // parent is the first supertype name the filter accepts. It may be null or empty, as the
        // check below allows, and it is computed before the declared-service check but only used
        // after it.
        val parent = ExtensionTypes.getParentClassName(cs.type, object : ParentClassFilter {
            override fun accept(type: Type): Boolean {
                // a parent is a service interface exported in this context
                return context.exportedClasses.containsKey(type.tsym.qualifiedName.toString())
            }
        })
        val fullname = cs.fullname.toString()

        // Declared services take precedence: an abstract class, or one itself listed in
        // exportedClasses, becomes a DeclaredServiceModel whatever parent was found.
        if (ExtensionTypes.isAbstract(cs) || context.exportedClasses.containsKey(fullname)) { //扩展点内部声明
            val model = DeclaredServiceModel()
            model.id = plugin.value
            model.className = fullname

            context.bundle.addDeclaredService(model)
            AptUtil.log("append ServiceInterface：$model")
            return
        }

        // A concrete, non-exported class with no exported parent interface cannot be registered,
        // so processing stops with IllegalArgumentException.
        if (AptUtil.isNullOrEmpty(parent)) {
            throw IllegalArgumentException("无法识别的Service类型@$fullname")
        }

        val model = ServiceDefinitionModel()
        model.id = plugin.value
        model.className = fullname
        model.parentClassName = parent

        context.bundle.addProvidedService(model)
        AptUtil.log("append Service：$model")
    }
}
