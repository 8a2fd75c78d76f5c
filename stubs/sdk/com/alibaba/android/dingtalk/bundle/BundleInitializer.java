package com.alibaba.android.dingtalk.bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the client SDK's bundle initializer, the base of the generated BUNDLE$Initializer:
 * the host hands it lists to fill with the bundle's permissions, js apis, extensions and event
 * receivers.
 */
public abstract class BundleInitializer {

    public static class Permission {
        public String permission;
        public String level;
        public String groupName;
    }

    public static class JsApi {
        public final String api;
        /** true for a subject, which stays subscribed */
        public final boolean longRequest;

        public JsApi(String api, boolean longRequest) {
            this.api = api;
            this.longRequest = longRequest;
        }
    }

    public static class Extension {
        public Class<?> clazz;
        public String id;
        public String extensionPointId;
        public String containerId;
        public String slotId;
    }

    public static class EventHolder {
        public Boolean sync;
        public Class<?> receiverCls;
        public final List<String> events = new ArrayList<>();
    }

    public abstract void initPermissions(List<Permission> declaredPermissions, List<String> usedPermissions);

    public abstract void initJsApis(List<JsApi> list);

    public abstract void initExtensions(List<Extension> list);

    public abstract void initEventHolders(List<EventHolder> list);
}
