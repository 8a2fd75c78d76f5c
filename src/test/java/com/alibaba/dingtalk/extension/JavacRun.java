/*
 * Test harness that lays out a module in a directory, compiles it in-process with javac and
 * exposes the outcome. A test writes its sources and bundle.xml, calls one run method, then reads
 * success, diagnostics, error and the files under out. The source, bundleXml and write methods
 * return this so that calls chain, and the SDK jar is built once per JVM and shared by every
 * instance.
 */
package com.alibaba.dingtalk.extension;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.processing.Processor;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * One javac run over a module that a test writes: its sources under src/main/java, its
 * src/main/resources/META-INF/bundle.xml, the processor on the processor path and the client SDK
 * stand-in on the class path.
 */
final class JavacRun {
    /**
     * Gives the directory or jar holding the processor classes, found from the code source of
     * OpenAptProcessor; KOTLIN_STDLIB is found the same way from kotlin.Unit.
     */
    static final Path PROCESSOR_CLASSES = location(OpenAptProcessor.class);
    static final Path KOTLIN_STDLIB = location(kotlin.Unit.class);
    /**
     * Built lazily by sdkJar and never rebuilt within a JVM.
     */
    private static Path sdkJar;

    final Path dir;
    final Path out;
    final Path generated;
    /**
     * Starts with the processor classes and the SDK jar; a test may add entries before calling
     * run.
     */
    final List<Path> classpath = new ArrayList<>();
    boolean success;
    /**
     * Set by compile: a second run overwrites success and diagnostics but appends to error.
     */
    String diagnostics = "";
    /** messages of the exception javac ended with, causes included */
    String error = "";

    JavacRun(Path dir) throws IOException {
        this.dir = dir;
        this.out = Files.createDirectories(dir.resolve("build/classes"));
        this.generated = Files.createDirectories(dir.resolve("build/generated"));
        classpath.add(PROCESSOR_CLASSES);
        classpath.add(sdkJar());
    }

    JavacRun source(String className, String code) throws IOException {
        // For example, a.b.C is written to src/main/java/a/b/C.java under dir.
        return write("src/main/java/" + className.replace('.', '/') + ".java", code);
    }

    JavacRun bundleXml(String xml) throws IOException {
        return write("src/main/resources/META-INF/bundle.xml", xml);
    }

    JavacRun write(String path, String text) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        // Overwrites any existing file, always as UTF-8, which compile also assumes.
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** the processors that META-INF/services registers, each run loading them afresh */
    JavacRun run(String... options) throws IOException {
        List<Processor> processors = new ArrayList<>();
        ServiceLoader.load(Processor.class, processorLoader()).forEach(processors::add);
        return run(processors, options);
    }

    /** javac runs the given processor instances */
    JavacRun run(List<Processor> processors, String... options) throws IOException {
        return compile(Arrays.asList(options), processors);
    }

    private JavacRun compile(List<String> options, List<Processor> processors) throws IOException {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> collector = new DiagnosticCollector<>();
        List<File> sources;
        // Every .java file under src/main/java is compiled; if no source was ever written, that
        // directory is missing and Files.walk throws.
        try (Stream<Path> files = Files.walk(dir.resolve("src/main/java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        }
        try (StandardJavaFileManager fileManager = javac.getStandardFileManager(collector, null, StandardCharsets.UTF_8)) {
            List<String> args = new ArrayList<>(Arrays.asList("-d", out.toString(), "-s", generated.toString(),
                    "-cp", classpath.stream().map(Path::toString).collect(Collectors.joining(File.pathSeparator))));
            // Test options come after the fixed -d, -s and -cp arguments.
            args.addAll(options);
            JavaCompiler.CompilationTask task = javac.getTask(null, fileManager, collector, args, null,
                    fileManager.getJavaFileObjectsFromFiles(sources));
            // Setting the processors explicitly turns off javac's own discovery, so only the given
            // instances run.
            task.setProcessors(processors);
            try {
                success = task.call();
            } catch (RuntimeException e) {
                success = false;
                for (Throwable t = e; t != null; t = t.getCause()) {
                    error += t + "\n";
                }
            }
        }
        // Read after the file manager closes; it holds every diagnostic reported during the task.
        diagnostics = collector.getDiagnostics().toString();
        return this;
    }

    boolean exists(String outputPath) {
        return Files.exists(out.resolve(outputPath));
    }

    String output(String outputPath) throws IOException {
        return new String(Files.readAllBytes(out.resolve(outputPath)), StandardCharsets.UTF_8);
    }

    String bundleOutput() throws IOException {
        return output("META-INF/dingtalk_bundle.xml");
    }

    /** the compiled module, its generated classes and the SDK stand-in */
    URLClassLoader loadOutput() throws IOException {
        // The parent is the test's class loader, so the loaded classes can be checked against
        // types the test sees.
        return new URLClassLoader(new URL[]{out.toUri().toURL(), sdkJar().toUri().toURL()}, JavacRun.class.getClassLoader());
    }

    /**
     * A class loader of its own for the processor and Kotlin, so that every run starts from a new
     * AptContext; javac's own classes come from the system class loader.
     */
    static URLClassLoader processorLoader() throws IOException {
        return new URLClassLoader(new URL[]{PROCESSOR_CLASSES.toUri().toURL(), KOTLIN_STDLIB.toUri().toURL()},
                ClassLoader.getSystemClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> type = findLoadedClass(name);
                    // Loads child-first for com.alibaba. and kotlin. names: those come from this
                    // loader's URLs, and any such name missing there throws ClassNotFoundException
                    // from findClass instead of reaching the parent. Other names, javac's
                    // included, go to the system loader.
                    if (type == null && (name.startsWith("com.alibaba.") || name.startsWith("kotlin."))) {
                        type = findClass(name);
                    }
                    return type != null ? type : super.loadClass(name, resolve);
                }
            }
        };
    }

    /** a jar holding META-INF/bundle.xml and the compiled sources, an interface bundle on the class path */
    static Path jar(Path dir, String bundleXml, String... classNamesAndSources) throws IOException {
        Path src = Files.createDirectories(dir.resolve("src"));
        List<Path> sources = new ArrayList<>();
        // The arguments come in name and source pairs; an odd count fails on index i + 1.
        for (int i = 0; i < classNamesAndSources.length; i += 2) {
            Path file = src.resolve(classNamesAndSources[i].replace('.', '/') + ".java");
            Files.createDirectories(file.getParent());
            Files.write(file, classNamesAndSources[i + 1].getBytes(StandardCharsets.UTF_8));
            sources.add(file);
        }
        // The sources compile against the SDK jar.
        return jar(dir, sdkJar().toString(), bundleXml, sources);
    }

    private static Path jar(Path dir, String classpath, String bundleXml, List<Path> sources) throws IOException {
        Path classes = Files.createDirectories(dir.resolve("classes"));
        // -proc:none keeps annotation processors out of this compile.
        List<String> args = new ArrayList<>(Arrays.asList("-proc:none", "-d", classes.toString(), "-cp", classpath));
        sources.forEach(source -> args.add(source.toString()));
        // With no sources, javac is skipped and the jar holds only META-INF/bundle.xml.
        if (!sources.isEmpty() && ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("interface jar does not compile");
        }
        Files.createDirectories(classes.resolve("META-INF"));
        Files.write(classes.resolve("META-INF/bundle.xml"), bundleXml.getBytes(StandardCharsets.UTF_8));
        // The jar is always named interface.jar, so a second call with the same dir replaces the
        // first jar.
        Path jar = dir.resolve("interface.jar");
        try (OutputStream os = Files.newOutputStream(jar); JarOutputStream jos = new JarOutputStream(os);
             Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names use / whatever the platform separator is, as jar entries require.
                jos.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                jos.write(Files.readAllBytes(file));
                jos.closeEntry();
            }
        }
        return jar;
    }

    /** the client SDK stand-in of stubs/sdk, compiled and jarred once */
    static synchronized Path sdkJar() throws IOException {
        // The first call compiles every .java under stubs/sdk with an empty class path and jars
        // the result with that directory's META-INF/bundle.xml; later calls return the same path.
        if (sdkJar == null) {
            Path sdk = Paths.get("stubs/sdk").toAbsolutePath();
            List<Path> sources;
            try (Stream<Path> files = Files.walk(sdk)) {
                sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
            }
            sdkJar = jar(Files.createTempDirectory("client-sdk"), "",
                    new String(Files.readAllBytes(sdk.resolve("META-INF/bundle.xml")), StandardCharsets.UTF_8), sources);
        }
        return sdkJar;
    }

    private static Path location(Class<?> type) {
        try {
            // The code source URL is turned into a path through its URI, and any failure becomes
            // IllegalStateException.
            return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
