/*
 * Checks that the moban bundle parser reads plugin and container entries, each with its slots in
 * document order, from a named XML entry of a jar, and that truncated XML read from a stream ends
 * in an exception. After parsing, the jar test reads the process's open descriptors to check that
 * the jar file was closed.
 */
package com.alibaba.dingtalk.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.dingtalk.bundle.moban.BundleParser;
import com.alibaba.dingtalk.bundle.moban.model.MobanModel;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** moban BundleParser: plugins and containers with their slots, from a jar or a stream. */
public class MobanBundleParserTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void parseJarReadsPluginsAndContainersWithTheirSlots() throws Exception {
        // Between the two slots sits an unknown element, and after the plugin come a comment and a
        // stray element; the asserts below expect all three skipped, so the slots land at indexes
        // 0 and 1.
        Path jar = JavacRun.jar(temp.newFolder().toPath(), "<moban><plugin className=\"p.Plugin\"><slot name=\"a\"/><unknown/><slot name=\"b\"/>"
                + "</plugin><!-- note --><container className=\"c.Container\"><slot name=\"tabs\"/></container><other/></moban>");
        MobanModel model = new BundleParser("bundle.xml").parseJar(jar.toString());
        assertEquals(1, model.getPlugins().size());
        assertEquals("p.Plugin", model.getPlugins().get(0).getClassName());
        assertEquals("a", model.getPlugins().get(0).getSlots().get(0).getName());
        assertEquals("b", model.getPlugins().get(0).getSlots().get(1).getName());
        assertEquals("c.Container", model.getContainers().get(0).getClassName());
        assertEquals("tabs", model.getContainers().get(0).getSlots().get(0).getName());
        // Parsing the same jar for an entry name it lacks yields null rather than an empty model.
        assertNull(new BundleParser("moban.xml").parseJar(jar.toString()));
        // On Linux each entry under /proc/self/fd is a symbolic link to a file the process holds
        // open, so a link resolving to the jar would mean parseJar left it open.
        try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse("the jar is left open", open.anyMatch(fd -> jar.equals(target(fd))));
        }
    }

    /**
     * A descriptor that cannot be read as a link gives null, which never equals the jar path and
     * so counts as no match.
     */
    static Path target(Path fd) {
        try {
            return Files.readSymbolicLink(fd);
        } catch (Exception e) {
            return null;
        }
    }

    @Test(expected = IllegalStateException.class)
    public void parseStreamRejectsMalformedXml() {
        // Neither the plugin nor the moban element is closed, and the parser is expected to turn
        // that into an IllegalStateException.
        new BundleParser("bundle.xml").parseStream(new ByteArrayInputStream("<moban><plugin>".getBytes(StandardCharsets.UTF_8)));
    }
}
