/*
 * Describes one bundle: identifying text, an enabled flag, vendor, entry point, its AndroidModel
 * and a set of nullable lists for extensions, extension points, components, permissions, services,
 * JS models and event receivers. Each list stays null until its add method first creates it with
 * the item inside. After that, the add method skips any item the list already contains, as judged
 * by the element's equals. overrideWith and mergeFrom combine two bundles: the first lets the
 * incoming bundle replace whole values and lists, the second adds to them item by item. The find
 * methods scan a list linearly and return the first match or null.
 */
package com.alibaba.dingtalk.bundle.model

class BundleModel {
    var name: String? = null
    var id: String? = null
    var version: String? = null
    var compileVersion: String? = null
    var description: String? = null

    /**
     * Defaults to true. mergeFrom can only turn it off, and overrideWith never changes it.
     */
    var enabled: Boolean = true

    var vendor: KeyValueModel? = null
    var entryPoint: String? = null

    var android: AndroidModel? = null
    var extensions: ArrayList<ExtensionModel>? = null
    var extensionPoints: ArrayList<ExtensionPointModel>? = null
    var components: ArrayList<PathModel>? = null
    var usePermissions: ArrayList<String>? = null
    var permissions: ArrayList<ChannelModel>? = null
    var declaredServices : ArrayList<DeclaredServiceModel>? = null
    var providedServices: ArrayList<ServiceDefinitionModel>? = null
    var jsModels: ArrayList<JsModel>? = null
    var eventReceivers: ArrayList<StatusModel>? = null

    /**
     * Returns true when the item was added, including when the list is created, and false when an
     * equal item is already present. It is the only add method that reports its result.
     */
    fun addExtension(item: ExtensionModel): Boolean {
        if (extensions == null) {
            extensions = ArrayList<ExtensionModel>().also {
                it.add(item)
            }
        } else if (extensions!!.contains(item)) {
            return false
        } else {
            extensions!!.add(item)
        }
        return true
    }

    /**
     * Follows the same pattern as addExtension but returns nothing, so a duplicate is dropped
     * silently.
     */
    fun addExtensionPoint(item: ExtensionPointModel) {
        if (extensionPoints == null) {
            extensionPoints = ArrayList<ExtensionPointModel>().also {
                it.add(item)
            }
        } else if (extensionPoints!!.contains(item)) {
            return
        } else {
            extensionPoints!!.add(item)
        }
    }

    fun addComponent(item: PathModel) {
        if (components == null) {
            components = ArrayList<PathModel>().also {
                it.add(item)
            }
        } else if (components!!.contains(item)) {
            return
        } else {
            components!!.add(item)
        }
    }

    /**
     * Permissions are plain strings compared by content, so adding "a" twice keeps a single entry.
     */
    fun addUsePermission(item: String) {
        if (usePermissions == null) {
            usePermissions = ArrayList<String>().also {
                it.add(item)
            }
        } else if (usePermissions!!.contains(item)) {
            return
        } else {
            usePermissions!!.add(item)
        }
    }

    fun addPermission(permission: ChannelModel) {
        if (permissions == null) {
            permissions = ArrayList<ChannelModel>().also {
                it.add(permission)
            }
        } else if (permissions!!.contains(permission)) {
            return
        } else {
            permissions!!.add(permission)
        }
    }

    fun addDeclaredService(item: DeclaredServiceModel) {
        if (declaredServices == null) {
            declaredServices = ArrayList<DeclaredServiceModel>().also {
                it.add(item)
            }
        } else if (declaredServices!!.contains(item)) {
            return
        } else {
            declaredServices!!.add(item)
        }
    }

    fun addProvidedService(item: ServiceDefinitionModel) {
        if (providedServices == null) {
            providedServices = ArrayList<ServiceDefinitionModel>().also {
                it.add(item)
            }
        } else if (providedServices!!.contains(item)) {
            return
        } else {
            providedServices!!.add(item)
        }
    }

    fun addJsModel(item: JsModel) {
        if (jsModels == null) {
            jsModels = ArrayList<JsModel>().also {
                it.add(item)
            }
        } else if (jsModels!!.contains(item)) {
            return
        } else {
            jsModels!!.add(item)
        }
    }

    fun addEventReceiver(item: StatusModel) {
        if (eventReceivers == null) {
            eventReceivers = ArrayList<StatusModel>().also {
                it.add(item)
            }
        } else if (eventReceivers!!.contains(item)) {
            return
        } else {
            eventReceivers!!.add(item)
        }
    }

    /**
     * Replaces rather than merges: each non-null list on the incoming bundle takes the place of
     * the local list outright, sharing the same instance. compileVersion, name and entryPoint are
     * taken only when non-empty or non-blank, so empty text never clears a set value.
     */
    fun overrideWith(bundle: BundleModel) {
        if (bundle.id != null) this.id = bundle.id
        if (bundle.version != null) this.version = bundle.version
        // Only null is skipped for id, version and description, but compileVersion is also skipped
        // when empty. For example, an incoming "" leaves a local "8" in place.
        if (!bundle.compileVersion.isNullOrEmpty()) this.compileVersion = bundle.compileVersion
        if (bundle.description != null) this.description = bundle.description

        // The incoming bundle and this one now hold the same list, so a later add on either bundle
        // shows up in both.
        if (bundle.extensions != null) this.extensions = bundle.extensions
        if (bundle.extensionPoints != null) this.extensionPoints = bundle.extensionPoints
        if (bundle.components != null) this.components = bundle.components
        if (bundle.usePermissions != null) this.usePermissions = bundle.usePermissions
        if (bundle.permissions != null) this.permissions = bundle.permissions
        if (bundle.declaredServices != null) this.declaredServices = bundle.declaredServices
        if (bundle.providedServices != null) this.providedServices = bundle.providedServices
        if (bundle.jsModels != null) this.jsModels = bundle.jsModels
        if (bundle.eventReceivers != null) this.eventReceivers = bundle.eventReceivers

        if (bundle.vendor != null) this.vendor = bundle.vendor
        if (!bundle.name.isNullOrBlank()) this.name = bundle.name
        if (!bundle.entryPoint.isNullOrBlank()) this.entryPoint = bundle.entryPoint
        // The incoming AndroidModel replaces the local one wholesale, unlike mergeFrom, which
        // calls AndroidModel.merge.
        if (bundle.android != null) this.android = bundle.android
    }

    /**
     * Merges the incoming bundle into this one. Scalars follow overrideWith except compileVersion,
     * which keeps the local value unless it is null or empty. Each list is adopted as-is when the
     * local one is null, otherwise the items are added one by one and duplicates are skipped.
     */
    fun mergeFrom(bundle: BundleModel) {
        if (bundle.id != null) this.id = bundle.id
        if (bundle.version != null) this.version = bundle.version
        // A bundle disabled by its <official> tag stays disabled.
        if (!bundle.enabled) this.enabled = false
        if (bundle.description != null) this.description = bundle.description
        // Here the local compileVersion wins; the incoming one fills only a missing value.
        if (this.compileVersion.isNullOrEmpty()) this.compileVersion = bundle.compileVersion
        // When nothing is set locally, the incoming instance is adopted as is, possibly null.
        // Later merges into this bundle then modify the object the other bundle still holds.
        if (this.android == null) {
            this.android = bundle.android
        } else {
            this.android?.merge(bundle.android)
        }

        if (bundle.extensions != null) {
            if (this.extensions == null) {
                // An adopted list keeps any duplicates it already had, because only the
                // item-by-item path below filters them. The list instance is then shared with the
                // incoming bundle.
                this.extensions = bundle.extensions
            } else {
                // Goes through addExtension so that equal items are skipped; the Boolean it
                // returns is ignored here.
                bundle.extensions!!.forEach(::addExtension)
            }
        }
        if (bundle.extensionPoints != null) {
            if (this.extensionPoints == null) {
                this.extensionPoints = bundle.extensionPoints
            } else {
                bundle.extensionPoints!!.forEach(::addExtensionPoint)
            }
        }
        if (bundle.components != null) {
            if (this.components == null) {
                this.components = bundle.components
            } else {
                bundle.components!!.forEach(::addComponent)
            }
        }
        if (bundle.usePermissions != null) {
            if (this.usePermissions == null) {
                this.usePermissions = bundle.usePermissions
            } else {
                bundle.usePermissions!!.forEach(::addUsePermission)
            }
        }
        if (bundle.permissions != null) {
            if (this.permissions == null) {
                this.permissions = bundle.permissions
            } else {
                bundle.permissions!!.forEach(::addPermission)
            }
        }
        if (bundle.declaredServices != null) {
            if (this.declaredServices == null) {
                this.declaredServices = bundle.declaredServices
            } else {
                bundle.declaredServices!!.forEach(::addDeclaredService)
            }
        }
        if (bundle.providedServices != null) {
            if (this.providedServices == null) {
                this.providedServices = bundle.providedServices
            } else {
                bundle.providedServices!!.forEach(::addProvidedService)
            }
        }
        if (bundle.jsModels != null) {
            if (this.jsModels == null) {
                this.jsModels = bundle.jsModels
            } else {
                bundle.jsModels!!.forEach(::addJsModel)
            }
        }
        if (bundle.eventReceivers != null) {
            if (this.eventReceivers == null) {
                this.eventReceivers = bundle.eventReceivers
            } else {
                bundle.eventReceivers!!.forEach(::addEventReceiver)
            }
        }

        // Vendor, name and entry point are replaced, never merged, using the same null and blank
        // rules as overrideWith.
        if (bundle.vendor != null) this.vendor = bundle.vendor
        if (!bundle.name.isNullOrBlank()) this.name = bundle.name
        if (!bundle.entryPoint.isNullOrBlank()) this.entryPoint = bundle.entryPoint
    }

    /**
     * Compares className with == and returns the first extension point that matches. A null
     * className, or no list at all, gives null.
     */
    @Deprecated(message = "see findExtensionPoint(id : String?)")
    fun findExtensionPointByClassName(className: String?): ExtensionPointModel? {
        className ?: return null
        extensionPoints?.forEach {
            if (className == it.className) return it
        }
        return null
    }

    /**
     * Returns the first extension point whose id equals the given id. A null id or a missing list
     * returns null before any scan starts.
     */
    fun findExtensionPoint(id: String?): ExtensionPointModel? {
        if (id == null || extensionPoints == null) {
            return null
        } else {
            extensionPoints?.forEach {
                if (id == it.id) return it
            }
            return null
        }
    }

    /**
     * Returns the first declared service with an equal className; null input or none gives null.
     */
    fun findDeclaredService(className: String?): DeclaredServiceModel? {
        if (className == null || declaredServices == null) {
            return null
        } else {
            declaredServices?.forEach {
                if (className == it.className) return it
            }
            return null
        }
    }

    /**
     * Returns a new model with every list null and enabled true, the same result as calling the
     * constructor directly.
     */
    companion object {
        fun create() = BundleModel()
    }
}
