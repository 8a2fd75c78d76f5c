/*
 * Generates a Java source file for the bundle initializer, whose body is built from the
 * BundleModel held in AptContext. generate() writes nothing when the bundle has no entry point;
 * otherwise it passes the bundle to BundleInitializerGenerateCallback. The public generate*
 * helpers each turn one list of the model into Java statements: declared permissions, used
 * permissions, JS APIs, extensions and event receivers. Each helper returns an empty string when
 * its list is null or empty. Each numbers its emitted local variables from 1, so names stay unique
 * within one block.
 */
package com.alibaba.android.dingtalk.extension.apt.codegen

import com.alibaba.android.dingtalk.extension.apt.AptContext
import com.alibaba.dingtalk.bundle.util.BundleUtils
import com.alibaba.dingtalk.bundle.model.BundleModel

class BundleInitializerCodeGenerator : AbsCodeGenerator("__bundle_initializer") {
    override fun generate() {
        val bundle: BundleModel = AptContext.instance.bundle
        val entry = bundle.entryPoint
        // A null, empty or whitespace-only entry point means no initializer class is written at
        // all.
        if (entry.isNullOrBlank()) {
            return
        }
        val packageName = AptContext.instance.packageName!!
        val className: String = BundleUtils.initializerClassName
        generateSourceFile(packageName, className, BundleInitializerGenerateCallback(this, bundle))
    }

    /**
     * The emitted statements add to a variable named declaredPermissions, which the surrounding
     * generated code has to declare. For id "a", level "b" and no group, the first permission
     * yields permission1 with permission = "a" and level = "b"; groupName is set only when a group
     * is present.
     */
    fun generatePermissions(bundle: BundleModel): String {
        val sb = StringBuilder()
        var index = 0
        bundle.permissions?.forEach {
            index++
            sb.append("com.alibaba.android.dingtalk.bundle.BundleInitializer.Permission permission" + index + " = new com.alibaba.android.dingtalk.bundle.BundleInitializer.Permission();\n")
            sb.append("declaredPermissions.add(permission" + index + ");\n")
            sb.append("permission" + index + ".permission = \"" + it.id + "\";\n")
            sb.append("permission" + index + ".level = \"" + it.level + "\";\n")
            if (it.group != null) {
                sb.append("permission" + index + ".groupName = \"" + it.group + "\";\n")
            }
        }
        return sb.toString()
    }

    fun generateUsedPermissions(bundle: BundleModel): String {
        val sb = StringBuilder()
        bundle.usePermissions?.forEach {
            sb.append("usedPermissions.add(\"" + it + "\");\n")
        }
        return sb.toString()
    }

    /**
     * longReq is true whenever the model has a subject. The API name comes from the method if
     * there is one, otherwise from the subject, so a model with method api "x" and no subject
     * emits api1 = new JsApi("x", false).
     */
    fun generateJsApis(bundle: BundleModel): String {
        val sb = StringBuilder()
        var index = 0
        bundle.jsModels?.forEach {
            index++
            val longReq = if (it.subject != null) "true" else "false"
            val api = if (it.method != null) it.method?.api else it.subject?.api
            sb.append("JsApi api" + index + " = new JsApi(\"" + api + "\", " + longReq + ");\n")
                    .append("list.add(api" + index + ");\n")
        }
        return sb.toString()
    }

    /**
     * Every extension must resolve to an extension point, even one without a class name, or
     * generation fails. Only extensions with a class name are emitted and counted.
     */
    fun generateExtensions(bundle: BundleModel): String {
        val sb = StringBuilder()
        var index = 0
        bundle.extensions?.forEach {
            val point = AptContext.instance.findExtensionPoint(it)
            ?: throw IllegalArgumentException("Extension无法识别有效的扩展点类型@ $it")
            if (it.className != null) {
                index++
                sb.append("Extension ext" + index + " = new Extension();\n")
                        .append("list.add(ext" + index + ");\n")
                        .append("ext" + index + ".clazz = " + it.className + ".class;\n")
                        .append("ext" + index + ".id = \"" + it.id + "\";\n")
                        .append("ext" + index + ".extensionPointId = \"" + it.target + "\";\n")
                // Container and slot ids are emitted only when the point has a holder id or a
                // fragment.
                if (!BundleUtils.isNullOrEmpty(point.holderId) || !BundleUtils.isNullOrEmpty(point.fragment)) {
                    // Without a fragment, the holder id becomes the container and the point's own
                    // id becomes the slot.
                    if (point.fragment.isNullOrBlank()) {
                        sb.append("ext" + index + ".containerId = \"" + point.holderId + "\";\n")
                        sb.append("ext" + index + ".slotId = \"" + point.id + "\";\n")
                    } else {
                        var container: String? = null
                        var slot: String? = null
                        // The fragment is read as "@"-separated key#value entries, and any text
                        // after "|" in a key is ignored. For "container|x#main@slot#top",
                        // container is "main" and slot is "top"; a "plugin" key also sets the
                        // container.
                        point.fragment?.split("@")?.forEach { s ->
                            val parts = s.split("#")
                            when (parts[0].substringBefore("|")) {
                                "container" -> container = parts[1]
                                "slot" -> slot = parts[1]
                                "plugin" -> container = parts[1]
                            }
                        }
                        // Both a container and a slot must be found, otherwise the fragment is
                        // rejected.
                        if (container.isNullOrBlank() || slot.isNullOrBlank()) {
                            throw IllegalArgumentException("generate intializer failed, not support fragment")
                        }
                        sb.append("ext" + index + ".containerId = \"" + container + "\";\n")
                        sb.append("ext" + index + ".slotId = \"" + slot + "\";\n")
                    }
                }
            }
        }
        return sb.toString()
    }

    /**
     * Each receiver becomes a holder added to the list, followed by one events.add call per event
     * id.
     */
    fun generateEventHolders(bundle: BundleModel): String {
        val sb = StringBuilder()
        var index = 0
        bundle.eventReceivers?.forEach {
            index++
            sb.append("EventHolder holder" + index + " = new EventHolder();\n")
            sb.append("list.add(holder" + index + ");\n")
            // sync is upper-cased into a Boolean constant name, so only "true" or "false" in any
            // case yields valid Java.
            sb.append("holder" + index + ".sync = Boolean." + it.sync.toUpperCase() + ";\n")
            // className is emitted as a class literal and must be a fully qualified or imported
            // class name.
            sb.append("holder" + index + ".receiverCls = " + it.className + ".class;\n")
            it.events?.forEach { eventId ->
                sb.append("holder" + index + ".events.add(\"" + eventId + "\");\n")
            }
        }
        return sb.toString()
    }
}
