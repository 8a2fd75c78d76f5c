/*
 * Holds string constants that name resource types, so users of the interface share the same
 * identifiers.
 */
package com.alibaba.dingtalk.bundle.moban.model;

public interface ResourceType {
    String STRING_TYPE = "string";
    String MANIFEST_STRING_TYPE = "string.android.manifest";
    String ASSETS_FILE_TYPE = "file.android.assets";
    String IMAGE_FILE_TYPE = "file.all.image";
}
