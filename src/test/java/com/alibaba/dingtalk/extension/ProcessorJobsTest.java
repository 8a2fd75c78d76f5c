/*
 * Runs OpenAptProcessor through javac over small modules, one test per job, and checks the
 * generated dingtalk_bundle.xml, the plugin config and the generated classes. Each test builds on
 * module(), adds sources, runs and asserts on the output text. Where behaviour matters, the
 * compiled output is loaded in its own class loader and driven by reflection through call, invoke
 * and fields, since the generated types are not on the test's classpath. assertRegistered is
 * shared by the two JS bridge tests, and bothProcessors adds BundleHookProcessor for the
 * RegisterPlugin case.
 */
package com.alibaba.dingtalk.extension;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.dingtalk.bundle.model.ServiceDefinitionModel;
import com.alibaba.dingtalk.bundle.xml.BundleXmlParser;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each job of OpenAptProcessor, run by javac over a small module. */
public class ProcessorJobsTest {
    static final String BUNDLE = "package demo; @com.alibaba.dingtalk.extension.annotation.Bundle(description = \"demo app\")"
            + " public class App implements com.alibaba.android.dingtalk.bundle.base.IBundle {}";
    /**
     * The hand-written bundle.xml the processor reads; its id and name reappear in the generated
     * output.
     */
    static final String BUNDLE_XML = "<dingtalk-bundle><id>demo.bundle</id><name>Demo</name></dingtalk-bundle>";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Each call takes a fresh folder, so one test can build several independent modules.
     */
    JavacRun module() throws IOException {
        return new JavacRun(temp.newFolder().toPath()).source("demo.App", BUNDLE).bundleXml(BUNDLE_XML);
    }

    /**
     * On failure the assert message shows the diagnostics and the error, and returning the run
     * lets callers chain bundleOutput or output.
     */
    static JavacRun succeeded(JavacRun run) {
        assertTrue(run.diagnostics + run.error, run.success);
        return run;
    }

    @Test
    public void bundleClassIsAnApplicationAndTheEntryPoint() throws Exception {
        String xml = succeeded(module().run()).bundleOutput();
        assertThat(xml, containsString("<id>demo.bundle</id>"));
        assertThat(xml, containsString("<name>Demo</name>"));
        // compile-version is absent from BUNDLE_XML, so the processor adds it.
        assertThat(xml, containsString("<compile-version>1.0.0</compile-version>"));
        // The initializer class name is the bundle class's package, demo, followed by
        // BUNDLE$Initializer.
        assertThat(xml, containsString("<initializer>demo.BUNDLE$Initializer</initializer>"));
        // The bundle class itself becomes an extension whose id is its own qualified name, on
        // target getApplications with IBundle as parent.
        assertThat(xml, containsString("<extension class=\"demo.App\" description=\"demo app\" id=\"demo.App\""
                + " parentClass=\"com.alibaba.android.dingtalk.bundle.base.IBundle\" target=\"getApplications\"/>"));
    }

    @Test
    public void servicesAreDeclaredOrProvidedWithTheirExportedParentOrTarget() throws Exception {
        // IGreeting is an exported interface and AbstractTool an abstract class, both expected as
        // declared services; Greeting finds its parent through the exported interface, while Tool
        // extends an unexported class and so names its target explicitly.
        JavacRun run = succeeded(module()
                .source("demo.IGreeting", "package demo; @com.alibaba.dingtalk.extension.annotation.Export"
                        + " @com.alibaba.dingtalk.extension.annotation.Service(\"greeting\")"
                        + " public interface IGreeting extends com.alibaba.android.dingtalk.extension.service.IService {}")
                .source("demo.AbstractTool", "package demo; @com.alibaba.dingtalk.extension.annotation.Service(\"tool\")"
                        + " public abstract class AbstractTool implements com.alibaba.android.dingtalk.extension.service.IService {}")
                .source("demo.Greeting", "package demo; @com.alibaba.dingtalk.extension.annotation.Service(\"greeting.impl\")"
                        + " public class Greeting implements IGreeting {}")
                .source("demo.Tool", "package demo; @com.alibaba.dingtalk.extension.annotation.Service(value = \"tool.impl\", target = \"tool\")"
                        + " public class Tool extends AbstractTool {}")
                .run());
        String xml = run.bundleOutput();
        assertThat(xml, containsString("<declared-service class=\"demo.IGreeting\" id=\"greeting\"/>"));
        assertThat(xml, containsString("<declared-service class=\"demo.AbstractTool\" id=\"tool\"/>"));
        assertThat(xml, containsString("<provided-service class=\"demo.Greeting\" id=\"greeting.impl\" parentClass=\"demo.IGreeting\"/>"));
        assertThat(xml, containsString("<provided-service class=\"demo.Tool\" id=\"tool.impl\" target=\"tool\"/>"));
        // Reading the written file back with BundleXmlParser checks that the output parses and
        // keeps Tool's target.
        List<ServiceDefinitionModel> read = new BundleXmlParser().parseFile(run.out.resolve("META-INF/dingtalk_bundle.xml").toFile()).getProvidedServices();
        // Only the two concrete classes count as provided services.
        assertEquals(2, read.size());
        assertEquals("tool", read.stream().filter(m -> m.getClassName().equals("demo.Tool")).findFirst().get().getTarget());
    }

    @Test
    public void extensionHoldersDeclareOnePointPerMethodOrThemselves() throws Exception {
        // Page has two annotated point methods and one plain method; Widget is a holder with no
        // methods at all.
        String xml = succeeded(module()
                .source("demo.Page", "package demo; @com.alibaba.dingtalk.extension.annotation.ExtensionHolder(\"demo.page\")"
                        + " public abstract class Page {"
                        + " @com.alibaba.dingtalk.extension.annotation.ExtensionPoint(value = \"menu\", description = \"menus\")"
                        + " public abstract java.util.List<? extends Runnable> menus();"
                        + " @com.alibaba.dingtalk.extension.annotation.ExtensionPoint(\"title\") public abstract CharSequence title();"
                        + " public abstract String ignored(); }")
                .source("demo.Widget", "package demo; @com.alibaba.dingtalk.extension.annotation.ExtensionHolder(\"demo.widget\")"
                        + " public interface Widget {}")
                .run()).bundleOutput();
        // For a List of ? extends Runnable the point class is the wildcard bound, Runnable, and
        // the description is carried over.
        assertThat(xml, containsString("<extension-point class=\"java.lang.Runnable\" description=\"menus\" extensionHolder=\"demo.page\" id=\"menu\"/>"));
        // A plain return type, CharSequence, is itself the point class, and no description
        // attribute is written when none is given.
        assertThat(xml, containsString("<extension-point class=\"java.lang.CharSequence\" extensionHolder=\"demo.page\" id=\"title\"/>"));
        // A holder without point methods becomes one point: its own type as class, the holder
        // value as id, and no extensionHolder attribute.
        assertThat(xml, containsString("<extension-point class=\"demo.Widget\" id=\"demo.widget\"/>"));
        // The unannotated method leaves no trace in the output.
        assertThat(xml, not(containsString("ignored")));
    }

    @Test
    public void extensionsFindTheirPointInInterfaceBundlesAndSortableOnesKeepTheirSort() throws Exception {
        // Neither chatMenu nor homeTab is declared in this module, yet both resolve, with the
        // implemented interface written as parentClass.
        JavacRun run = succeeded(module()
                .source("demo.Menu", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"demo.menu\", target = \"chatMenu\", sort = 5)"
                        + " public class Menu implements com.alibaba.android.dingtalk.extension.action.EpSortableAction {}")
                .source("demo.Tab", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"demo.tab\", target = \"homeTab\", sort = 3)"
                        + " public class Tab implements com.alibaba.android.dingtalk.extension.action.IHomeTab { public String title() { return \"t\"; } }")
                .run("-AautoGeneratePluginConfig=true"));
        String xml = run.bundleOutput();
        assertThat(xml, containsString("<extension class=\"demo.Menu\" id=\"demo.menu\" parentClass=\"com.alibaba.android.dingtalk.extension.action.EpSortableAction\" target=\"chatMenu\"/>"));
        assertThat(xml, containsString("<extension class=\"demo.Tab\" id=\"demo.tab\" parentClass=\"com.alibaba.android.dingtalk.extension.action.IHomeTab\" target=\"homeTab\"/>"));
        String config = run.output("META-INF/dt_plugin_config.xml");
        // The sort value reaches the config only for the sortable Menu, as a sort slot holding 5;
        // Tab's sort of 3 is dropped and its plugin element is empty.
        assertThat(config, containsString("<plugin className=\"demo.menu\" id=\"demo.menu\">\n        <slot name=\"sort\">5</slot>"));
        assertThat(config, containsString("<plugin className=\"demo.tab\" id=\"demo.tab\"/>"));
    }

    /**
     * Two JS methods: demo.echo returns the parameter prefixed with echo, and demo.size returns
     * its length.
     */
    static final String JS_MODULE = "package demo; @com.alibaba.dingtalk.extension.annotation.JSModule public class Js {"
            + " @com.alibaba.dingtalk.extension.annotation.JSMethod(\"demo.echo\") public Object echo(String p) { return \"echo \" + p; }"
            + " @com.alibaba.dingtalk.extension.annotation.JSMethod(\"demo.size\") public Object size(String p) { return p.length(); } }";
    static final String JS_SUBJECT = "package demo; @com.alibaba.dingtalk.extension.annotation.JSSubject(\"demo.place\") public class Place {}";

    @Test
    public void jsModulesAndSubjectsAreGeneratedAndRegisteredByAGeneratedPlugin() throws Exception {
        // The module has no jsBridge extension of its own, so the processor adds a generated
        // JsServicePlugin subclass in package demo and registers it on jsBridge.
        JavacRun run = succeeded(module().source("demo.Js", JS_MODULE).source("demo.Place", JS_SUBJECT).run());
        String xml = run.bundleOutput();
        assertThat(xml, containsString("<jsapi>demo.echo</jsapi>"));
        assertThat(xml, containsString("<jsapi>demo.size</jsapi>\n"));
        assertThat(xml, containsString("<subject>demo.place</subject>"));
        assertThat(xml, containsString("<extension class=\"demo.JsServicePlugin$$Generated\""));
        assertThat(xml, containsString("parentClass=\"com.alibaba.android.dingtalk.extension.plugin.JsServicePlugin\" target=\"jsBridge\"/>"));
        // The compiled output is loaded in a separate class loader, which the try block closes.
        try (URLClassLoader loader = run.loadOutput()) {
            Object module = loader.loadClass("demo.Js$$Generated").getDeclaredConstructor().newInstance();
            // The generated module dispatches on the api name: invoke with demo.echo and x gives
            // echo x, and with demo.size and abc gives 3, the length.
            Method invoke = module.getClass().getMethod("invoke", String.class, String.class);
            assertEquals("echo x", invoke.invoke(module, "demo.echo", "x"));
            assertEquals(3, invoke.invoke(module, "demo.size", "abc"));
            Object subject = loader.loadClass("demo.Place$$Generated").getDeclaredConstructor().newInstance();
            // The generated subject returns the id given in @JSSubject.
            assertEquals("demo.place", subject.getClass().getMethod("getSubjectId").invoke(subject));
            assertRegistered(loader.loadClass("demo.JsServicePlugin$$Generated").getDeclaredConstructor().newInstance());
        }
    }

    /** after its init methods, the plugin holds each api with the generated module and the generated subject */
    static void assertRegistered(Object plugin) throws Exception {
        // Both init methods run before anything is read, since the asserts rely on them to fill
        // the api map and the subject list.
        call(plugin, "initJsModules");
        call(plugin, "initJsSubjects");
        Map<?, ?> apis = (Map<?, ?>) call(plugin, "getJsApis");
        // Both api names must be keys, compared as a set so map order does not matter, and each
        // value must be the generated module class.
        assertEquals(new HashSet<>(Arrays.asList("demo.echo", "demo.size")), apis.keySet());
        for (Object module : apis.values()) {
            assertEquals("demo.Js$$Generated", module.getClass().getName());
        }
        List<?> subjects = (List<?>) call(plugin, "getSubjects");
        assertEquals(1, subjects.size());
        assertEquals("demo.Place$$Generated", subjects.get(0).getClass().getName());
    }

    @Test
    public void theModulesOwnJsBridgeExtensionIsSubclassed() throws Exception {
        // Here the module declares its own jsBridge extension, Bridge, which extends
        // JsServicePlugin.
        JavacRun run = succeeded(module().source("demo.Js", JS_MODULE).source("demo.Place", JS_SUBJECT)
                .source("demo.Bridge", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"demo.bridge\", target = \"jsBridge\")"
                        + " public class Bridge extends com.alibaba.android.dingtalk.extension.plugin.JsServicePlugin {}")
                .run());
        // The processor subclasses Bridge as Bridge$$Generated, registers that under Bridge's id,
        // and writes no JsServicePlugin$$Generated.
        assertThat(run.bundleOutput(), containsString("<extension class=\"demo.Bridge$$Generated\" id=\"demo.bridge\""));
        assertFalse(run.exists("demo/JsServicePlugin$$Generated.class"));
        try (URLClassLoader loader = run.loadOutput()) {
            Object plugin = loader.loadClass("demo.Bridge$$Generated").getDeclaredConstructor().newInstance();
            assertEquals("demo.bridge", call(plugin, "getExtensionId"));
            // The bundle id comes from BUNDLE_XML.
            assertEquals("demo.bundle", call(plugin, "getBundleId"));
            assertRegistered(plugin);
        }
    }

    /**
     * Walks from the object's class up through its superclasses and runs the first zero-argument
     * declared method with this name; setAccessible lets it reach non-public inherited methods
     * that getMethods would miss. A subclass's declaration is found before one it overrides, and
     * with no match anywhere it throws NoSuchMethodException.
     */
    static Object call(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 0) {
                    method.setAccessible(true);
                    return method.invoke(target);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void activitiesExportTheirUrisAndEventReceiversTheirEvents() throws Exception {
        String xml = succeeded(module()
                .source("demo.Home", "package demo; @com.alibaba.dingtalk.extension.annotation.ExportActivity(uri = {\"demo://a\", \"demo://b\"}, description = \"home\")"
                        + " public class Home {}")
                .source("demo.Receiver", "package demo; @com.alibaba.dingtalk.extension.annotation.Event(event = {\"login\", \"logout\"}, sync = true)"
                        + " public class Receiver {}")
                .run()).bundleOutput();
        // Each uri gets its own element carrying the activity's description, in annotation order;
        // the exact newlines and indents pin the layout.
        assertThat(xml, containsString("<export-uris>\n    <uri description=\"home\">demo://a</uri>\n    <uri description=\"home\">demo://b</uri>"));
        // sync=true is copied across, and each event becomes its own element.
        assertThat(xml, containsString("<event-receiver class=\"demo.Receiver\" sync=\"true\">\n      <event>login</event>\n      <event>logout</event>"));
    }

    @Test
    public void theGeneratedInitializerRegistersWhatTheBundleHolds() throws Exception {
        JavacRun run = module();
        // The jar declares point banner of type Runnable with a fragment placing it in container
        // com.host.Home, slot top, where Ad is expected to land.
        run.classpath.add(JavacRun.jar(temp.newFolder().toPath(), "<dingtalk-bundle><id>banner</id><extension-points>"
                        + "<extension-point id=\"banner\" class=\"java.lang.Runnable\"><extension-fragment><container className=\"com.host.Home\">"
                        + "<slot name=\"top\" single=\"true\"><plugin className=\"$$\"/></slot></container></extension-fragment>"
                        + "</extension-point></extension-points></dingtalk-bundle>"));
        succeeded(run
                .bundleXml("<dingtalk-bundle><id>demo.bundle</id><use-permissions><use-permission>p.CAMERA</use-permission></use-permissions>"
                        + "<declared-permissions><permission-group name=\"g\"><declared-permission level=\"danger\">p.ADMIN</declared-permission>"
                        + "</permission-group></declared-permissions></dingtalk-bundle>")
                .source("demo.Menu", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"demo.menu\", target = \"chatMenu\")"
                        + " public class Menu implements com.alibaba.android.dingtalk.extension.action.EpSortableAction {}")
                .source("demo.Tab", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"demo.tab\", target = \"homeTab\")"
                        + " public class Tab implements com.alibaba.android.dingtalk.extension.action.IHomeTab { public String title() { return \"t\"; } }")
                .source("demo.Ad", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"demo.ad\", target = \"banner\")"
                        + " public class Ad implements Runnable { public void run() {} }")
                .source("demo.Receiver", "package demo; @com.alibaba.dingtalk.extension.annotation.Event(event = \"login\") public class Receiver {}")
                .source("demo.Place", JS_SUBJECT)
                .run());
        try (URLClassLoader loader = run.loadOutput()) {
            Object initializer = loader.loadClass("demo.BUNDLE$Initializer").getDeclaredConstructor().newInstance();
            List<Object> permissions = new ArrayList<>();
            List<Object> used = new ArrayList<>();
            // initPermissions fills the first list with declared permission objects and the second
            // with used permission names.
            invoke(initializer, "initPermissions", permissions, used);
            assertEquals(Arrays.asList("p.CAMERA"), used);
            // fields joins the public field values with slashes: p.ADMIN, danger and g give
            // p.ADMIN/danger/g.
            assertEquals("p.ADMIN/danger/g", fields(permissions.get(0), "permission", "level", "groupName"));

            List<Object> extensions = new ArrayList<>();
            invoke(initializer, "initExtensions", extensions);
            List<String> described = new ArrayList<>();
            for (Object extension : extensions) {
                described.add(fields(extension, "id", "extensionPointId", "containerId", "slotId"));
            }
            // The bundle class has no container or slot, and fields prints null for both, giving
            // demo.App/getApplications/null/null; Ad takes its container and slot from the jar's
            // fragment.
            assertTrue(described.toString(), described.containsAll(Arrays.asList(
                    "demo.menu/chatMenu/com.host.ChatPage/chatMenu",
                    "demo.tab/homeTab/com.host.HomeContainer/tabs",
                    "demo.ad/banner/com.host.Home/top",
                    "demo.App/getApplications/null/null")));
            // Five in all, so exactly one extension beyond the four checked is registered.
            assertEquals(5, extensions.size());

            List<Object> apis = new ArrayList<>();
            invoke(initializer, "initJsApis", apis);
            // The JS subject becomes an api entry under its id, with longRequest true.
            assertEquals("demo.place/true", fields(apis.get(0), "api", "longRequest"));

            List<Object> holders = new ArrayList<>();
            invoke(initializer, "initEventHolders", holders);
            // sync is false because the annotation leaves it out, and the events list prints as
            // [login].
            assertEquals("false/[login]", fields(holders.get(0), "sync", "events"));
            // receiverCls holds the receiver's Class, checked by name because it comes from the
            // output loader.
            assertEquals("demo.Receiver", ((Class<?>) holders.get(0).getClass().getField("receiverCls").get(holders.get(0))).getName());
        }
    }

    /**
     * Runs the first public method, inherited ones included, that has this name, whatever its
     * parameter count, passing the lists as its arguments, so their number must match its
     * parameters. It throws NoSuchMethodException when no method has the name.
     */
    static void invoke(Object target, String name, Object... lists) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.invoke(target, lists);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Reads each named public field and joins the values with a slash between them; a null field
     * prints as null, as StringBuilder.append does for a null Object.
     */
    static String fields(Object object, String... names) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() == 0 ? "" : "/").append(object.getClass().getField(name).get(object));
        }
        return sb.toString();
    }

    @Test
    public void optionsSwitchThePluginConfigOnAndTheBundleXmlOff() throws Exception {
        JavacRun withConfig = succeeded(module().run("-AautoGeneratePluginConfig=true"));
        // With the option on, the plugin config appears and merges the bundle class into
        // getApplications, while the bundle xml is still written.
        assertThat(withConfig.output("META-INF/dt_plugin_config.xml"),
                containsString("<plugin action=\"merge\" className=\"demo.App\" id=\"getApplications\"/>"));
        assertTrue(withConfig.exists("META-INF/dingtalk_bundle.xml"));

        // Turning the bundle xml off also suppresses the plugin config, yet the initializer class
        // is still generated and compiled.
        JavacRun withoutXml = succeeded(module().run("-AautoGenerateBundleXml=false"));
        assertFalse(withoutXml.exists("META-INF/dingtalk_bundle.xml"));
        assertFalse(withoutXml.exists("META-INF/dt_plugin_config.xml"));
        assertTrue(withoutXml.exists("demo/BUNDLE$Initializer.class"));
    }

    /** -processor OpenAptProcessor,BundleHookProcessor */
    static List<javax.annotation.processing.Processor> bothProcessors() throws Exception {
        // Both classes are loaded from the processor loader and created anew on each call, in the
        // order listed.
        ClassLoader loader = JavacRun.processorLoader();
        List<javax.annotation.processing.Processor> processors = new ArrayList<>();
        for (String name : Arrays.asList("com.alibaba.dingtalk.extension.OpenAptProcessor",
                "com.alibaba.android.dingtalk.extension.apt.BundleHookProcessor")) {
            processors.add((javax.annotation.processing.Processor) loader.loadClass(name).getDeclaredConstructor().newInstance());
        }
        return processors;
    }

    @Test
    public void bundleHookProcessorTakesRegisterPluginClassesAsServices() throws Exception {
        // With both processors, RegisterPlugin on an exported IService interface yields a declared
        // service, and on its implementation a provided service whose parent is that interface.
        String xml = succeeded(module()
                .source("demo.Legacy", "package demo; @com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin(\"legacy\")"
                        + " @com.alibaba.dingtalk.extension.annotation.Export"
                        + " public interface Legacy extends com.alibaba.android.dingtalk.extension.service.IService {}")
                .source("demo.LegacyImpl", "package demo; @com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin(\"legacy.impl\")"
                        + " public class LegacyImpl implements Legacy {}")
                .run(bothProcessors())).bundleOutput();
        assertThat(xml, containsString("<declared-service class=\"demo.Legacy\" id=\"legacy\"/>"));
        assertThat(xml, containsString("<provided-service class=\"demo.LegacyImpl\" id=\"legacy.impl\" parentClass=\"demo.Legacy\"/>"));
    }
}
