package com.alibaba.android.dingtalk.extension.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the client SDK's JS bridge plugin (extension point jsBridge): keeps the modules and
 * subjects that a generated subclass registers. The host app that drives it is not part of this repo.
 */
public class JsServicePlugin {
    private final Map<String, Object> jsApis = new LinkedHashMap<>();
    private final List<JsSubject> subjects = new ArrayList<>();

    public String getExtensionId() {
        return null;
    }

    public String getBundleId() {
        return null;
    }

    protected void initJsModules() {
    }

    protected void initJsSubjects() {
    }

    /** apis registered so far */
    protected List<String> getSupportApiList() {
        return new ArrayList<>(jsApis.keySet());
    }

    /** subject ids registered so far */
    protected List<String> getSupportSubjectList() {
        List<String> ids = new ArrayList<>();
        for (JsSubject subject : subjects) {
            ids.add(subject.getSubjectId());
        }
        return ids;
    }

    protected void registerJsApi(String api, Object module) {
        jsApis.put(api, module);
    }

    protected void registerSubject(JsSubject subject) {
        subjects.add(subject);
    }

    public void onDestroy() {
        jsApis.clear();
        subjects.clear();
    }
}
