package com.alibaba.android.dingtalk.extension.plugin;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the client SDK's JS bridge plugin (extension point jsBridge): keeps the modules and
 * subjects that a generated subclass registers, and answers the apis and subjects that its bundle
 * exports. The host app that drives it is not part of this repo.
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

    /** the <jsapi> entries of the bundle's <export-jsapis> */
    protected List<String> getSupportApiList() {
        return exported("jsapi");
    }

    /** the <subject> entries of the bundle's <export-jsapis> */
    protected List<String> getSupportSubjectList() {
        return exported("subject");
    }

    protected void registerJsApi(String api, Object module) {
        jsApis.put(api, module);
    }

    protected void registerSubject(JsSubject subject) {
        subjects.add(subject);
    }

    /** the registered apis and their modules, as the host looks them up */
    public Map<String, Object> getJsApis() {
        return jsApis;
    }

    public List<JsSubject> getSubjects() {
        return subjects;
    }

    public void onDestroy() {
        jsApis.clear();
        subjects.clear();
    }

    /** the texts of the given tag in the META-INF/dingtalk_bundle.xml on the class path whose <id> is getBundleId() */
    private List<String> exported(String tag) {
        List<String> values = new ArrayList<>();
        try {
            Enumeration<URL> bundles = getClass().getClassLoader().getResources("META-INF/dingtalk_bundle.xml");
            while (bundles.hasMoreElements()) {
                Document document;
                try (InputStream in = bundles.nextElement().openStream()) {
                    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                }
                NodeList ids = document.getElementsByTagName("id");
                if (ids.getLength() > 0 && ids.item(0).getTextContent().trim().equals(getBundleId())) {
                    NodeList items = document.getElementsByTagName(tag);
                    for (int i = 0; i < items.getLength(); i++) {
                        values.add(items.item(i).getTextContent().trim());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bundle xml of " + getBundleId() + " unreadable", e);
        }
        return values;
    }
}
