package com.alibaba.dingtalk.bundle.model

class BundleModel {
    var name: String? = null
    var versionName: String? = null
    var packageName: String? = null
    var displayName: String? = null
    var sourceUrl: String? = null

    var enabled: Boolean = true

    var config: KeyValueModel? = null
    var entryPoint: String? = null

    var android: AndroidModel? = null
    var extensions: ArrayList<ExtensionModel>? = null
    var extensionPoints: ArrayList<ExtensionPointModel>? = null
    var components: ArrayList<PathModel>? = null
    var modules: ArrayList<String>? = null
    var permissions: ArrayList<ChannelModel>? = null
    var features : ArrayList<DeclaredServiceModel>? = null
    var resources: ArrayList<ServiceDefinitionModel>? = null
    var jsModels: ArrayList<JsModel>? = null
    var providers: ArrayList<StatusModel>? = null

    /**
     * Returns false when an equal item is already present, true when it was added. The list is
     * created on first use, so a null list means nothing was ever added.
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

    fun addModule(item: String) {
        if (modules == null) {
            modules = ArrayList<String>().also {
                it.add(item)
            }
        } else if (modules!!.contains(item)) {
            return
        } else {
            modules!!.add(item)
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

    fun addFeature(item: DeclaredServiceModel) {
        if (features == null) {
            features = ArrayList<DeclaredServiceModel>().also {
                it.add(item)
            }
        } else if (features!!.contains(item)) {
            return
        } else {
            features!!.add(item)
        }
    }

    fun addResource(item: ServiceDefinitionModel) {
        if (resources == null) {
            resources = ArrayList<ServiceDefinitionModel>().also {
                it.add(item)
            }
        } else if (resources!!.contains(item)) {
            return
        } else {
            resources!!.add(item)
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

    fun addProvider(item: StatusModel) {
        if (providers == null) {
            providers = ArrayList<StatusModel>().also {
                it.add(item)
            }
        } else if (providers!!.contains(item)) {
            return
        } else {
            providers!!.add(item)
        }
    }

    /**
     * Replaces rather than merges: each non-null list on the incoming bundle takes the place of
     * the local list outright, sharing the same instance. displayName, name and entryPoint are
     * taken only when non-empty or non-blank, so empty text never clears a set value.
     */
    fun overrideWith(bundle: BundleModel) {
        if (bundle.versionName != null) this.versionName = bundle.versionName
        if (bundle.packageName != null) this.packageName = bundle.packageName
        if (!bundle.displayName.isNullOrEmpty()) this.displayName = bundle.displayName
        if (bundle.sourceUrl != null) this.sourceUrl = bundle.sourceUrl

        if (bundle.extensions != null) this.extensions = bundle.extensions
        if (bundle.extensionPoints != null) this.extensionPoints = bundle.extensionPoints
        if (bundle.components != null) this.components = bundle.components
        if (bundle.modules != null) this.modules = bundle.modules
        if (bundle.permissions != null) this.permissions = bundle.permissions
        if (bundle.features != null) this.features = bundle.features
        if (bundle.resources != null) this.resources = bundle.resources
        if (bundle.jsModels != null) this.jsModels = bundle.jsModels
        if (bundle.providers != null) this.providers = bundle.providers

        if (bundle.config != null) this.config = bundle.config
        if (!bundle.name.isNullOrBlank()) this.name = bundle.name
        if (!bundle.entryPoint.isNullOrBlank()) this.entryPoint = bundle.entryPoint
        // The android model is replaced whole here, unlike mergeFrom, which merges the two.
        if (bundle.android != null) this.android = bundle.android
    }

    /**
     * Merges the incoming bundle into this one. Scalars follow overrideWith except displayName,
     * which keeps the local value unless it is null or empty. Each list is adopted as-is when the
     * local one is null, otherwise the items are added one by one and duplicates are skipped.
     */
    fun mergeFrom(bundle: BundleModel) {
        if (bundle.versionName != null) this.versionName = bundle.versionName
        if (bundle.packageName != null) this.packageName = bundle.packageName
        // A bundle disabled by its <official> tag stays disabled.
        if (!bundle.enabled) this.enabled = false
        if (bundle.sourceUrl != null) this.sourceUrl = bundle.sourceUrl
        // Here the local displayName wins; the incoming one fills only a missing value.
        if (this.displayName.isNullOrEmpty()) this.displayName = bundle.displayName
        // Taking the incoming android model shares that instance, so later merges into this bundle
        // also change the incoming bundle's android model.
        if (this.android == null) {
            this.android = bundle.android
        } else {
            this.android?.merge(bundle.android)
        }

        if (bundle.extensions != null) {
            if (this.extensions == null) {
                // Adopting the incoming list shares it, so later add calls on this bundle also
                // change the incoming bundle's list.
                this.extensions = bundle.extensions
            } else {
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
        if (bundle.modules != null) {
            if (this.modules == null) {
                this.modules = bundle.modules
            } else {
                bundle.modules!!.forEach(::addModule)
            }
        }
        if (bundle.permissions != null) {
            if (this.permissions == null) {
                this.permissions = bundle.permissions
            } else {
                bundle.permissions!!.forEach(::addPermission)
            }
        }
        if (bundle.features != null) {
            if (this.features == null) {
                this.features = bundle.features
            } else {
                bundle.features!!.forEach(::addFeature)
            }
        }
        if (bundle.resources != null) {
            if (this.resources == null) {
                this.resources = bundle.resources
            } else {
                bundle.resources!!.forEach(::addResource)
            }
        }
        if (bundle.jsModels != null) {
            if (this.jsModels == null) {
                this.jsModels = bundle.jsModels
            } else {
                bundle.jsModels!!.forEach(::addJsModel)
            }
        }
        if (bundle.providers != null) {
            if (this.providers == null) {
                this.providers = bundle.providers
            } else {
                bundle.providers!!.forEach(::addProvider)
            }
        }

        if (bundle.config != null) this.config = bundle.config
        if (!bundle.name.isNullOrBlank()) this.name = bundle.name
        if (!bundle.entryPoint.isNullOrBlank()) this.entryPoint = bundle.entryPoint
    }

    /**
     * Matches on className, not id; findExtensionPoint compares against id instead.
     */
    @Deprecated(message = "see getExtensionPointById(id : String?)")
    fun findExtensionPointById(id: String?): ExtensionPointModel? {
        id ?: return null
        extensionPoints?.forEach {
            if (id == it.className) return it
        }
        return null
    }

    /**
     * Returns the first extension point whose id equals the given id, or null when id is null or
     * no list exists.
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
     * Returns the first feature with an equal className; null input or no features gives null.
     */
    fun findFeature(className: String?): DeclaredServiceModel? {
        if (className == null || features == null) {
            return null
        } else {
            features?.forEach {
                if (className == it.className) return it
            }
            return null
        }
    }

    companion object {
        fun create() = BundleModel()
    }
}
