/*
 * Compiles small modules that each carry one mistake, and checks that the javac run fails with the
 * processor's message for it. Each test starts from module(), a bundle class plus bundle.xml that
 * compiles cleanly on its own, adds one faulty source and hands the run to failsWith. The last
 * test reuses one run: a first compile with one extension on a single point must pass before a
 * second extension makes it fail.
 */
package com.alibaba.dingtalk.extension;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The mistakes the processor stops on, each failing the javac run with its message. */
public class ProcessorErrorsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A new temporary folder on each call keeps the sources and outputs of separate runs apart.
     */
    JavacRun module() throws IOException {
        return new JavacRun(temp.newFolder().toPath()).source("demo.App", ProcessorJobsTest.BUNDLE).bundleXml(ProcessorJobsTest.BUNDLE_XML);
    }

    /**
     * The message may come from the thrown error or from a compiler diagnostic, so both are
     * searched as one string.
     */
    static void failsWith(JavacRun run, String message) {
        assertFalse(run.success);
        assertThat(run.error + run.diagnostics, containsString(message));
    }

    @Test
    public void noBundleXmlBesideTheSources() throws Exception {
        JavacRun run = module();
        // bundleXml writes the file at this path; with it deleted, the expected message ends with
        // this same absolute path.
        Files.delete(run.dir.resolve("src/main/resources/META-INF/bundle.xml"));
        failsWith(run.run(), "bundle.xml parse failed，file not exist: " + run.dir.resolve("src/main/resources/META-INF/bundle.xml"));
    }

    @Test
    public void twoExtensionsWithOneId() throws Exception {
        // Both classes use the id same, which is enough to trigger the duplicate message.
        failsWith(module()
                .source("demo.A", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"same\", target = \"chatMenu\")"
                        + " public class A implements com.alibaba.android.dingtalk.extension.action.EpSortableAction {}")
                .source("demo.B", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"same\", target = \"chatMenu\")"
                        + " public class B implements com.alibaba.android.dingtalk.extension.action.EpSortableAction {}")
                .run(), "Duplicate extension class with same id=same");
    }

    @Test
    public void serviceThatIsNotAnIService() throws Exception {
        failsWith(module()
                .source("demo.Plain", "package demo; @com.alibaba.dingtalk.extension.annotation.Service(\"plain\") public class Plain {}")
                .run(), "@Service class must be instance of IService");
    }

    @Test
    public void serviceImplementationWithNeitherParentNorTarget() throws Exception {
        // Impl implements IService directly, with no exported parent interface and no target, so
        // nothing tells the processor which service it provides.
        failsWith(module()
                .source("demo.Impl", "package demo; @com.alibaba.dingtalk.extension.annotation.Service(\"impl\")"
                        + " public class Impl implements com.alibaba.android.dingtalk.extension.service.IService {}")
                .run(), "无法识别的Service类型@demo.Impl");
    }

    @Test
    public void extensionWithNeitherKnownPointNorTarget() throws Exception {
        // The class implements only Runnable and its target is empty, so nothing names a point for
        // it.
        failsWith(module()
                .source("demo.Lost", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"lost\", target = \"\")"
                        + " public class Lost implements Runnable { public void run() {} }")
                .run(), "extension point not found @demo.Lost");
    }

    @Test
    public void emptyExportActivityUri() throws Exception {
        // Only the second uri is empty; one empty entry is enough, and the message names the class
        // by its simple name.
        failsWith(module()
                .source("demo.Screen", "package demo; @com.alibaba.dingtalk.extension.annotation.ExportActivity(uri = {\"demo://ok\", \"\"})"
                        + " public class Screen {}")
                .run(), "activity path invalid@ Screen");
    }

    @Test
    public void extensionWhosePointThePluginConfigCannotFind() throws Exception {
        // The point named by target is declared nowhere; the option turns on plugin config
        // generation, whose message is expected here.
        failsWith(module()
                .source("demo.Stray", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"stray\", target = \"nowhere\")"
                        + " public class Stray implements Runnable { public void run() {} }")
                .run("-AautoGeneratePluginConfig=true"), "Extension无法识别有效的扩展点类型@ extension::id=stray");
    }

    @Test
    public void secondExtensionOnASinglePoint() throws Exception {
        JavacRun run = module();
        // The jar added to the classpath declares point splash as single, with Splash as its type,
        // so the sources below can implement Splash.
        run.classpath.add(JavacRun.jar(temp.newFolder().toPath(),
                "<dingtalk-bundle><id>splash</id><extension-points>"
                        + "<extension-point id=\"splash\" class=\"demo.api.Splash\" single=\"true\"/></extension-points></dingtalk-bundle>",
                "demo.api.Splash", "package demo.api; public interface Splash {}"));
        run.source("demo.First", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"first\", target = \"splash\")"
                + " public class First implements demo.api.Splash {}");
        ProcessorJobsTest.succeeded(run.run("-AautoGeneratePluginConfig=true"));
        // With one extension the run passes, and the config merges it into splash, with the
        // extension id as className.
        assertThat(run.output("META-INF/dt_plugin_config.xml"), containsString("<plugin action=\"merge\" className=\"first\" id=\"splash\"/>"));

        // The same run compiles again with a second extension on splash, which the single flag
        // refuses.
        run.source("demo.Second", "package demo; @com.alibaba.dingtalk.extension.annotation.Extension(id = \"second\", target = \"splash\")"
                + " public class Second implements demo.api.Splash {}");
        failsWith(run.run("-AautoGeneratePluginConfig=true"), "扩展点(splash)仅支持配置一个Extension");
    }
}
