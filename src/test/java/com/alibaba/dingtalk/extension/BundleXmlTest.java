/*
 * Tests the bundle.xml model by parsing XML strings or the example file, writing the model back to
 * text and checking tags, attributes and merge rules. Most tests go through the write and parse
 * helpers, which together show that parse-then-write reaches a fixed point. The merge tests
 * contrast three rules: mergeFrom unions lists and keeps the local compile version, overrideWith
 * replaces values but skips blank text, and AndroidModel.merge keeps the higher minSdkVersion.
 */
package com.alibaba.dingtalk.extension;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.dingtalk.bundle.model.AndroidModel;
import com.alibaba.dingtalk.bundle.model.BundleModel;
import com.alibaba.dingtalk.bundle.xml.BundleXmlParser;
import com.alibaba.dingtalk.bundle.xml.BundleXmlWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/** The library calls: BundleXmlParser, BundleXmlWriter, BundleModel.mergeFrom/overrideWith, AndroidModel.merge. */
public class BundleXmlTest {
    /**
     * This is a relative path, so the tests must run with the project root as the working
     * directory.
     */
    static final File EXAMPLE_XML = new File("example/src/main/resources/META-INF/bundle.xml");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** writes the document that BundleXmlWriter builds */
    static String write(BundleModel bundle) {
        StringWriter out = new StringWriter();
        // The anonymous writer sends the DOM to this buffer instead of a resource file; fileName
        // is ignored, and transformer errors become IllegalStateException.
        new BundleXmlWriter() {
            @Override
            protected void writeXmlResource(Document document, String fileName) {
                try {
                    // A default identity transformer adds no indentation, which is why the
                    // expected strings below run elements together, as in <classpaths><classpath
                    // .../></classpaths>.
                    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }.generate(bundle);
        return out.toString();
    }

    static BundleModel parse(String xml) {
        // Without an XML declaration, the parser assumes UTF-8, which matches the bytes produced
        // here.
        return new BundleXmlParser().parseStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void everyTagSurvivesTheReadAndTheWrite() throws Exception {
        // The example file must use every tag in the list below; removing one of them from the
        // file fails this test.
        BundleModel read = new BundleXmlParser().parseFile(EXAMPLE_XML);
        String written = write(read);
        for (String tag : Arrays.asList("id", "name", "version", "compile-version", "description", "official", "vendor",
                "initializer", "extensions", "extension-points", "extension-fragment", "declared-services", "provided-services",
                "export-uris", "use-permissions", "declared-permissions", "event-receivers", "export-jsapis", "minSdkVersion",
                "apply-plugins", "used-plugins", "repositories", "classpaths", "dependencies", "support-abi32",
                "support-abi64", "packaging-options")) {
            // The tag must be followed by a space or >, so "extensions" is not satisfied by
            // "<extension " alone, and an empty element written as <tag/> would not count.
            assertTrue(tag, Pattern.compile("<" + tag + "[ >]").matcher(written).find());
        }
        assertThat(written, containsString("<description>示例插件：演示每一种注解与标签</description>"));
        assertThat(written, containsString("<uri description=\"about page\">demo://about</uri>"));
        assertThat(written, containsString("<official>false</official>"));
        assertThat(written, containsString("<plugin id=\"demo-plugin\" version=\"1.0\"/>"));
        // Here "$$" is a literal class name in the XML.
        assertThat(written, containsString("<container className=\"com.example.demo.DemoPage\"><slot name=\"panel\"><plugin className=\"$$\"/>"));
        // Parsing the written text and writing it again must give identical text.
        assertEquals(written, write(parse(written)));
    }

    @Test
    public void officialTrueKeepsTheBundleEnabledAndClasspathsNeedNoRepositories() {
        // With official true, the bundle stays enabled and the written XML has no official element
        // at all, while false is written out, as the first test shows.
        BundleModel bundle = parse("<dingtalk-bundle><official>true</official>"
                + "<classpaths><classpath path=\"a:b:1\"/></classpaths></dingtalk-bundle>");
        assertTrue(bundle.getEnabled());
        assertFalse(parse("<dingtalk-bundle><official>false</official></dingtalk-bundle>").getEnabled());
        String written = write(bundle);
        assertThat(written, not(containsString("official")));
        assertThat(written, containsString("<classpaths><classpath path=\"a:b:1\"/></classpaths>"));
    }

    @Test
    public void extensionsAndPointsKeepTheirDescriptionsAndSingleMarks() {
        String written = write(parse("<dingtalk-bundle><extensions><extension id=\"e\" class=\"a.E\" parentClass=\"a.P\" description=\"Named\"/>"
                + "</extensions><extension-points><extension-point id=\"p\" class=\"a.P\" single=\"true\"><extension-fragment>"
                + "<container className=\"a.C\"><slot name=\"s\" single=\"true\"><plugin className=\"$$\"/></slot></container>"
                + "</extension-fragment></extension-point></extension-points></dingtalk-bundle>"));
        // The attributes are expected in alphabetical order: class, description, id, parentClass.
        assertThat(written, containsString("<extension class=\"a.E\" description=\"Named\" id=\"e\" parentClass=\"a.P\"/>"));
        assertThat(written, containsString("<extension-point class=\"a.P\" id=\"p\" single=\"true\">"));
        assertThat(written, containsString("<container className=\"a.C\"><slot name=\"s\" single=\"true\"><plugin className=\"$$\"/>"));
        BundleModel read = parse(written);
        assertEquals("Named", read.getExtensions().get(0).getDescription());
        assertTrue(read.getExtensionPoints().get(0).getSingle());
        // The parser flattens the fragment: container a.C with slot s marked single becomes
        // "@container#a.C@slot|single#s".
        assertEquals("@container#a.C@slot|single#s", read.getExtensionPoints().get(0).getFragment());
    }

    @Test
    public void parsersReturnNothingForOtherRootsAndMissingEntries() throws Exception {
        // A root other than dingtalk-bundle yields null rather than an exception.
        assertNull(parse("<other><id>x</id></other>"));
        // The jar holds only META-INF/bundle.xml, yet the name "bundle.xml" finds it, while
        // "other.xml" finds nothing and gives null.
        Path jar = JavacRun.jar(temp.newFolder().toPath(), "<dingtalk-bundle><id>in.jar</id></dingtalk-bundle>");
        assertEquals("in.jar", new BundleXmlParser().parseFromJar(jar.toString(), "bundle.xml").getId());
        assertNull(new BundleXmlParser().parseFromJar(jar.toString(), "other.xml"));
        // An empty file that is not a jar also gives null instead of throwing.
        assertNull(new BundleXmlParser().parseFromJar(temp.newFile("not-a.jar").toString(), "bundle.xml"));
    }

    @Test
    public void mergeFromAddsMissingItemsAndKeepsTheLocalCompileVersion() {
        BundleModel local = parse("<dingtalk-bundle><id>local</id><compile-version>1.0</compile-version>"
                + "<use-permissions><use-permission>p.A</use-permission></use-permissions>"
                + "<export-uris><uri>u://a</uri></export-uris></dingtalk-bundle>");
        BundleModel incoming = parse("<dingtalk-bundle><id>incoming</id><name>In</name><version>2.0</version><compile-version>0.1</compile-version>"
                + "<official>false</official><use-permissions><use-permission>p.A</use-permission><use-permission>p.B</use-permission></use-permissions>"
                + "<export-uris><uri>u://a</uri><uri>u://b</uri></export-uris><minSdkVersion>21</minSdkVersion></dingtalk-bundle>");
        // Trace: id, name and version come from incoming, compile-version stays 1.0 rather than
        // 0.1, official false turns enabled off, and p.A appears once in the permission union.
        local.mergeFrom(incoming);
        assertEquals("incoming", local.getId());
        assertEquals("In", local.getName());
        assertEquals("2.0", local.getVersion());
        assertEquals("1.0", local.getCompileVersion());
        assertFalse(local.getEnabled());
        assertEquals(Arrays.asList("p.A", "p.B"), local.getUsePermissions());
        assertEquals(2, local.getComponents().size());
        // Local declares no android tags, and afterwards it holds incoming's AndroidModel instance
        // itself, so a change to one shows in the other.
        assertSame(incoming.getAndroid(), local.getAndroid());

        // An empty model likewise adopts incoming's permission list by reference.
        BundleModel empty = BundleModel.Companion.create();
        empty.mergeFrom(incoming);
        assertSame(incoming.getUsePermissions(), empty.getUsePermissions());
    }

    @Test
    public void overrideWithReplacesListsAndIgnoresBlankText() {
        BundleModel local = parse("<dingtalk-bundle><name>Local</name><use-permissions><use-permission>p.A</use-permission>"
                + "</use-permissions><minSdkVersion>21</minSdkVersion></dingtalk-bundle>");
        BundleModel incoming = parse("<dingtalk-bundle><name> </name><compile-version>0.1</compile-version>"
                + "<use-permissions><use-permission>p.B</use-permission></use-permissions><minSdkVersion>9</minSdkVersion></dingtalk-bundle>");
        local.overrideWith(incoming);
        // The blank name " " is skipped, so Local survives, while the one-item list p.B replaces
        // p.A instead of joining it.
        assertEquals("Local", local.getName());
        assertEquals("0.1", local.getCompileVersion());
        assertEquals(Collections.singletonList("p.B"), local.getUsePermissions());
        // minSdkVersion drops from 21 to 9, because overrideWith does not keep the higher value as
        // AndroidModel.merge does.
        assertEquals("9", local.getAndroid().getMinSdkVersion());
    }

    @Test
    public void androidMergeKeepsTheHigherVersionAndSkipsDuplicates() {
        AndroidModel local = parse("<dingtalk-bundle><minSdkVersion>21</minSdkVersion><repositories><maven>r1</maven></repositories>"
                + "<used-plugins><plugin id=\"p1\"/></used-plugins><classpaths><classpath path=\"c1\"/></classpaths></dingtalk-bundle>").getAndroid();
        AndroidModel other = parse("<dingtalk-bundle><minSdkVersion>x</minSdkVersion><repositories><maven>r1</maven><maven>r2</maven></repositories>"
                + "<apply-plugins><plugin id=\"kotlin\"/></apply-plugins><used-plugins><plugin id=\"p1\" v=\"2\"/><plugin id=\"p2\"/></used-plugins>"
                + "<classpaths><classpath path=\"c2\"/></classpaths><support-abi32>true</support-abi32></dingtalk-bundle>").getAndroid();
        // Trace: "x" does not beat 21, r1 is not repeated, p1 with an extra attribute counts as a
        // duplicate so the used plugins end at 2, and abi32 true is adopted while abi64 stays
        // null.
        local.merge(other);
        assertEquals("21", local.getMinSdkVersion());
        assertEquals(Arrays.asList("r1", "r2"), local.getRepositories());
        assertEquals(Collections.singletonList("kotlin"), local.getApplyPlugins());
        assertEquals(2, local.getUsedPlugins().size());
        assertEquals(Arrays.asList("c1", "c2"), local.getClasspaths());
        assertEquals(Boolean.TRUE, local.getSupportAbi32());
        assertEquals(null, local.getSupportAbi64());

        AndroidModel higher = parse("<dingtalk-bundle><minSdkVersion>26</minSdkVersion></dingtalk-bundle>").getAndroid();
        // A numeric 26 does beat 21; the repositories stay r1 and r2, compared by list equality
        // against an ArrayList.
        local.merge(higher);
        assertEquals("26", local.getMinSdkVersion());
        assertEquals(new ArrayList<>(Arrays.asList("r1", "r2")), local.getRepositories());
    }
}
