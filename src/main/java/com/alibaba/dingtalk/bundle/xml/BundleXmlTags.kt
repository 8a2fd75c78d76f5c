/*
 * Holds the string constants that the parser, the writers and the XML processors share for bundle
 * file names, element names and attribute names, so reading and writing use the same spellings.
 * Parsing compares rootTag with the document root. The bundle writer creates its root element from
 * rootTag and builds its output path under META-INF from one of the file-name constants.
 */
package com.alibaba.dingtalk.bundle.xml

/**
 * File, tag and attribute names used in bundle xml files.
 */
object BundleXmlTags {
    /**
     * Names of bundle-related files; the shown writer uses dingtalkBundleXmlFile for its output.
     */
    const val bundleXmlFile = "bundle.xml"
    const val dingtalkBundleXmlFile = "dingtalk_bundle.xml"
    const val pluginConfigXmlFile = "dt_plugin_config.xml"
    /**
     * Matched exactly against the document root name: toBundleModel rejects any other root, and
     * BundleXmlWriter writes this name as its root element.
     */
    const val rootTag = "dingtalk-bundle"
    const val containerTag = "container"
    const val slotTag = "slot"

    /**
     * pluginTag and pluginRefTag both hold "plugin", so comparing a node name against either gives
     * the same result.
     */
    const val pluginTag = "plugin"
    const val classNameAttr = "className"

    /**
     * Several constants share a value: nameAttribute, nameAttributeKey and nameKey are all "name",
     * idAttr and idKey are both "id", and uriAttr and uriTag are both "uri".
     */
    const val nameAttribute = "name"
    const val nameAttributeKey = "name"
    const val idAttr = "id"
    const val typeAttr = "type"
    const val extensionHolderAttr = "extensionHolder"
    const val parentClassAttr = "parentClass"
    const val classAttr = "class"
    const val uriAttr = "uri"
    const val syncAttr = "sync"
    const val descriptionAttr = "description"
    const val emailTag = "email"
    const val targetAttr = "target"
    const val singleAttr = "single"
    const val sortableAttr = "sortable"
    const val idKey = "id"
    const val nameKey = "name"

    const val versionTag = "version"
    const val compileVersionTag = "compile-version"
    const val descriptionKey = "description"
    const val vendorTag = "vendor"
    const val officialTag = "official"
    const val initializerTag = "initializer"
    const val extensionsTag = "extensions"
    const val extensionTag = "extension"
    const val extensionPointsTag = "extension-points"
    const val extensionPointTag = "extension-point"
    const val extensionHolderTag = "extension-holder"
    const val extensionFragmentTag = "extension-fragment"
    const val exportUrisTag = "export-uris"
    const val uriTag = "uri"
    const val usePermissionsTag = "use-permissions"
    const val usePermissionTag = "use-permission"
    const val requirePermissionTag = "require-permission"
    const val declaredPermissionsTag = "declared-permissions"
    const val declaredPermissionTag = "declared-permission"
    const val permissionGroupTag = "permission-group"
    /**
     * levelAttr holds an attribute whose expected values follow as levelNormal, levelDanger and
     * levelPrivacy.
     */
    const val levelAttr = "level"
    const val levelNormal = "normal"
    const val levelDanger = "danger"
    const val levelPrivacy = "privacy"
    const val providedServicesTag = "provided-services"
    const val providedServiceTag = "provided-service"
    const val declaredServicesTag = "declared-services"
    const val declaredServiceTag = "declared-service"
    const val exportJsapisTag = "export-jsapis"
    const val jsapiTag = "jsapi"
    const val subjectTag = "subject"
    const val eventReceiversTag = "event-receivers"
    const val eventReceiverTag = "event-receiver"
    const val eventTag = "event"

    /**
     * Names for build settings, such as minimum SDK, repositories, dependencies, classpaths and
     * kapt, plus the path and argument attributes.
     */
    const val minSdkVersionAttr = "minSdkVersion"
    const val repositoriesTag = "repositories"
    const val mavenTag = "maven"
    const val dependenciesTag = "dependencies"
    const val implementationTag = "implementation"
    const val classpathsTag = "classpaths"
    const val classpathTag = "classpath"
    const val kaptTag = "kapt"
    const val pathAttr = "path"
    const val applyPluginsTag = "apply-plugins"
    const val pluginRefTag = "plugin"
    const val argumentTag = "argument"

    const val usedPluginsTag = "used-plugins"

    /**
     * pickFirst is camel case, unlike the hyphenated tags around it, so matching depends on exact
     * spelling.
     */
    const val supportAbi32Tag = "support-abi32"
    const val supportAbi64Tag = "support-abi64"
    const val packagingOptionsTag = "packaging-options"
    const val excludeTag = "exclude"
    const val pickFirstTag = "pickFirst"
}
