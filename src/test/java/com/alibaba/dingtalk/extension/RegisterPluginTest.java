/*
 * Covers RegisterPlugin support that a caller of the processor must switch on or invoke itself.
 * The first test sets registerPluginEnabled on the context that AptContext.getInstance returns
 * before compiling; the second passes GeneratorCaller to javac beside OpenAptProcessor so that
 * ActionProxyGenerator and PluginClassCodeGenerator run during the compile. Both tests load the
 * processor classes from one processor loader, so the context they touch is the one the processor
 * sees, and then inspect the bundle xml and the generated classes.
 */
package com.alibaba.dingtalk.extension;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What a caller of the processor sets or calls: registerPluginEnabled, and the generators nothing calls. */
public class RegisterPluginTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void registerPluginClassesAreServicesExtensionsOrHolders() throws Exception {
        ClassLoader loader = JavacRun.processorLoader();
        // getInstance is static, and the flag is set on its config before the processor, created
        // from the same loader, runs.
        Object context = loader.loadClass("com.alibaba.android.dingtalk.extension.apt.AptContext").getMethod("getInstance").invoke(null);
        Object config = context.getClass().getMethod("getConfig").invoke(context);
        config.getClass().getMethod("setRegisterPluginEnabled", boolean.class).invoke(config, true);
        Processor processor = (Processor) loader.loadClass("com.alibaba.dingtalk.extension.OpenAptProcessor").getDeclaredConstructor().newInstance();

        // Three RegisterPlugin shapes: an IService interface, an EpSortableAction class, and an
        // abstract class with a Slot method.
        JavacRun run = new JavacRun(temp.newFolder().toPath())
                .source("demo.App", ProcessorJobsTest.BUNDLE).bundleXml(ProcessorJobsTest.BUNDLE_XML)
                .source("demo.LegacyService", "package demo; @com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin(\"legacy.service\")"
                        + " public interface LegacyService extends com.alibaba.android.dingtalk.extension.service.IService {}")
                .source("demo.LegacyMenu", "package demo; @com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin(value = \"legacy.menu\", description = \"menu\")"
                        + " public class LegacyMenu implements com.alibaba.android.dingtalk.extension.action.EpSortableAction {}")
                .source("demo.LegacyPage", "package demo; @com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin(\"legacy.page\")"
                        + " public abstract class LegacyPage { @com.alibaba.dingtalk.dingtalkframework.api.slot.Slot(value = \"legacy.slot\", description = \"slot\")"
                        + " public abstract Runnable slot(); }");
        // Only OpenAptProcessor is passed to javac here.
        String xml = ProcessorJobsTest.succeeded(run.run(Collections.singletonList(processor))).bundleOutput();
        // The interface becomes a declared service, the action an extension on chatMenu with its
        // description, and the Slot method an extension point of its return type under holder
        // legacy.page.
        assertThat(xml, containsString("<declared-service class=\"demo.LegacyService\" id=\"legacy.service\"/>"));
        assertThat(xml, containsString("<extension class=\"demo.LegacyMenu\" description=\"menu\" id=\"legacy.menu\""
                + " parentClass=\"com.alibaba.android.dingtalk.extension.action.EpSortableAction\" target=\"chatMenu\"/>"));
        assertThat(xml, containsString("<extension-point class=\"java.lang.Runnable\" description=\"slot\" extensionHolder=\"legacy.page\" id=\"legacy.slot\"/>"));
    }

    /** Calls the generators that nothing in the processor calls, in the first round. */
    static class GeneratorCaller extends AbstractProcessor {
        /**
         * The processor loader, so the generator and context classes are the same ones
         * OpenAptProcessor uses.
         */
        final ClassLoader loader;

        GeneratorCaller(ClassLoader loader) {
            this.loader = loader;
        }

        @Override
        public Set<String> getSupportedAnnotationTypes() {
            // Declaring RegisterPlugin makes javac call process in the rounds where that
            // annotation appears.
            return Collections.singleton("com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin");
        }

        @Override
        public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
            try {
                Class<?> contextType = loader.loadClass("com.alibaba.android.dingtalk.extension.apt.AptContext");
                Object context = contextType.getMethod("getInstance").invoke(null);
                for (TypeElement annotation : annotations) {
                    for (Element element : roundEnv.getElementsAnnotatedWith(annotation)) {
                        // getMethod matches parameter types exactly, so generate is looked up with
                        // the element's own runtime class; a new generator is created for each
                        // element.
                        Class<?> generator = loader.loadClass("com.alibaba.android.dingtalk.extension.apt.bundle.annotation.ActionProxyGenerator");
                        generator.getMethod("generate", contextType, element.getClass())
                                .invoke(generator.getDeclaredConstructor().newInstance(), context, element);
                    }
                }
                // In a round where no supported annotation is present the set is empty, so the
                // plugin class generator runs only in a round that saw RegisterPlugin.
                if (!annotations.isEmpty()) {
                    Object generator = loader.loadClass("com.alibaba.android.dingtalk.extension.apt.codegen.PluginClassCodeGenerator")
                            .getDeclaredConstructor().newInstance();
                    generator.getClass().getMethod("generate").invoke(generator);
                }
            } catch (Exception e) {
                // Any reflective failure is rethrown unchecked, which fails the compile and with
                // it the succeeded check.
                throw new IllegalStateException(e);
            }
            // Returning false leaves RegisterPlugin unclaimed, so other processors still receive
            // it.
            return false;
        }
    }

    @Test
    public void pluginClassAndActionProxyGeneratorsWriteClassesThatCompile() throws Exception {
        ClassLoader loader = JavacRun.processorLoader();
        Processor processor = (Processor) loader.loadClass("com.alibaba.dingtalk.extension.OpenAptProcessor").getDeclaredConstructor().newInstance();
        // Action's three Slot methods return a String, a Boolean and an Integer.
        JavacRun run = new JavacRun(temp.newFolder().toPath())
                .source("demo.App", ProcessorJobsTest.BUNDLE).bundleXml(ProcessorJobsTest.BUNDLE_XML)
                .source("demo.Action", "package demo; @com.alibaba.dingtalk.dingtalkframework.api.plugin.RegisterPlugin(\"demo.action\")"
                        + " public class Action { @com.alibaba.dingtalk.dingtalkframework.api.slot.Slot(\"title\") public String title() { return \"T\"; }"
                        + " @com.alibaba.dingtalk.dingtalkframework.api.slot.Slot(\"shown\") public Boolean shown() { return true; }"
                        + " @com.alibaba.dingtalk.dingtalkframework.api.slot.Slot(\"count\") public Integer count() { return 7; } }");
        ProcessorJobsTest.succeeded(run.run(Arrays.asList(processor, new GeneratorCaller(loader))));
        // Once PluginClassCodeGenerator has run, the bundle extension names the generated
        // App$$Generated instead of App.
        assertThat(run.bundleOutput(), containsString("<extension class=\"demo.App$$Generated\" description=\"demo app\" id=\"demo.App\""));
        try (URLClassLoader output = run.loadOutput()) {
            // EXTENSION_ID is a static field, read with a null target, holding the bundle class's
            // id.
            assertEquals("demo.App", output.loadClass("demo.App$$Generated").getField("EXTENSION_ID").get(null));
            Object proxy = output.loadClass("demo.Action$$ActionProxy").getDeclaredConstructor().newInstance();
            // The proxy wraps an Action instance, set through setAction before any value is read.
            proxy.getClass().getMethod("setAction", Object.class).invoke(proxy, output.loadClass("demo.Action").getDeclaredConstructor().newInstance());
            assertEquals("demo.action", proxy.getClass().getMethod("getClassId").invoke(proxy));
            // The slot names are compared as sets, so their order does not matter.
            assertEquals(new HashSet<>(Arrays.asList("title", "shown", "count")),
                    new HashSet<>((List<?>) proxy.getClass().getMethod("getSupportKeys").invoke(proxy)));
            assertEquals("T", proxy.getClass().getMethod("getStringValue", String.class).invoke(proxy, "title"));
            // A typed getter returns null for a slot of another type: count is an Integer, not a
            // String.
            assertEquals(null, proxy.getClass().getMethod("getStringValue", String.class).invoke(proxy, "count"));
            // Each getter that matches its slot's type returns the method's value: true for shown
            // and 7 for count.
            assertEquals(true, proxy.getClass().getMethod("getBoolValue", String.class).invoke(proxy, "shown"));
            assertEquals(7, proxy.getClass().getMethod("getIntValue", String.class).invoke(proxy, "count"));
        }
    }
}
