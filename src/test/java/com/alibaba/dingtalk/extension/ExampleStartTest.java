/*
 * Runs javac as a child process over every example source with the processor, then checks the
 * merged dingtalk_bundle.xml, the plugin config file and four generated classes. The Chinese
 * description in the output checks that the processor does not write that text through the child's
 * non-UTF-8 default charset.
 */
package com.alibaba.dingtalk.extension;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The javac command of the README over the example module, in a child process whose charset is GBK. */
public class ExampleStartTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void javacWritesTheMergedBundleThePluginConfigAndTheGeneratedClasses() throws Exception {
        Path out = temp.newFolder("classes").toPath();
        // The -J prefix passes the option to the javac JVM itself, not to the compiler.
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "javac").toString(), "-J-Dfile.encoding=GBK"));
        for (String pkg : Arrays.asList("code", "util", "file", "processing")) {
            // The processor uses javac internals such as com.sun.tools.javac.code.Type, so these
            // four packages are opened to unnamed-module code.
            command.add("-J--add-opens=jdk.compiler/com.sun.tools.javac." + pkg + "=ALL-UNNAMED");
        }
        // The Kotlin library joins the processor path because the processor needs it, and the
        // class path gives the example the processor classes and the SDK jar. This run enables
        // autoGeneratePluginConfig, and dt_plugin_config.xml is asserted below.
        command.addAll(Arrays.asList("-processorpath", JavacRun.PROCESSOR_CLASSES + File.pathSeparator + JavacRun.KOTLIN_STDLIB,
                "-cp", JavacRun.PROCESSOR_CLASSES + File.pathSeparator + JavacRun.sdkJar(),
                "-AautoGeneratePluginConfig=true", "-encoding", "UTF-8", "-d", out.toString(), "-s", temp.newFolder("generated").toString()));
        try (Stream<Path> files = Files.walk(Paths.get("example/src/main/java"))) {
            command.addAll(files.filter(p -> p.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
        }
        // Output goes to a file rather than a pipe, so the child cannot block on a full buffer,
        // and the log becomes the failure message if javac exits nonzero.
        Process javac = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(temp.newFile("javac.log")).start();
        assertEquals(new String(Files.readAllBytes(temp.getRoot().toPath().resolve("javac.log")), StandardCharsets.UTF_8), 0, javac.waitFor());

        String xml = new String(Files.readAllBytes(out.resolve("META-INF/dingtalk_bundle.xml")), StandardCharsets.UTF_8);
        assertThat(xml, containsString("<description>示例插件：演示每一种注解与标签</description>"));
        assertThat(xml, containsString("<version>1.2.0</version>"));
        assertThat(xml, containsString("<official>false</official>"));
        assertThat(xml, containsString("<uri description=\"about page\">demo://about</uri>"));
        assertThat(xml, containsString("<extension class=\"com.example.demo.DemoBundle\" description=\"示例应用\""));
        assertThat(xml, containsString("<provided-service class=\"com.example.demo.GreetingServiceImpl\" id=\"demo.greeting.impl\" parentClass=\"com.example.demo.IGreetingService\" target=\"demo.greeting\"/>"));
        assertThat(new String(Files.readAllBytes(out.resolve("META-INF/dt_plugin_config.xml")), StandardCharsets.UTF_8),
                containsString("<plugin action=\"merge\" className=\"demo.account\" id=\"account\"/>"));
        // The check looks for compiled .class files, so the generated sources must also have
        // compiled in the same javac run.
        for (String generated : Arrays.asList("BUNDLE$Initializer", "JsServicePlugin$$Generated", "DemoJsModule$$Generated", "DemoLocationSubject$$Generated")) {
            assertTrue(generated, Files.exists(out.resolve("com/example/demo/" + generated + ".class")));
        }
    }
}
