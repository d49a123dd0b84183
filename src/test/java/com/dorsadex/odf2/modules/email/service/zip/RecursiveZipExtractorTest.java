/*
 * Builds zip archives in memory, then checks how the extractor flattens nested archives into named
 * leaf entries and where it stops on depth or size.
 */
package com.dorsadex.odf2.modules.email.service.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class RecursiveZipExtractorTest {

    @Test
    void flattensNestedArchivesWithTheirParentsNames() throws Exception {
        // deeper.ZIP is still opened as an archive despite its upper-case extension.
        byte[] inner = zip("c.txt", "C".getBytes(StandardCharsets.UTF_8), "deeper.ZIP", zip("d.txt", new byte[]{'D'}));
        byte[] outer = zip("a.txt", new byte[]{'A'}, "dir/b.txt", new byte[]{'B'}, "inner.zip", inner);

        List<DataWrapper> entries = new RecursiveZipExtractor().recursiveExtract(outer, "outer.zip");

        // Each name joins the parent's name and the entry path with underscores, and a slash in
        // the path also becomes one: dir/b.txt gives outer.zip_dir_b.txt. The archives themselves
        // are not returned.
        assertEquals(List.of("outer.zip_a.txt", "outer.zip_dir_b.txt", "outer.zip_inner.zip_c.txt",
                        "outer.zip_inner.zip_deeper.ZIP_d.txt"),
                entries.stream().map(DataWrapper::getName).collect(Collectors.toList()));
        // Data comes back depth first in archive order, which spells ABCD.
        assertEquals("ABCD", entries.stream().map(entry -> new String(entry.getData(), StandardCharsets.UTF_8))
                .collect(Collectors.joining()));
    }

    @Test
    void refusesArchivesThatUnpackTooFarOrNestTooDeep() throws Exception {
        RecursiveZipExtractor extractor = new RecursiveZipExtractor();
        byte[] nested = zip("d.txt", new byte[]{'D'});
        // With a limit of 3, the d.txt archive is wrapped twice, so outer.zip holds exactly three
        // levels of archives and still extracts.
        for (int level = 1; level < RecursiveZipExtractor.MAX_NESTING_DEPTH; level++) {
            nested = zip("level" + level + ".zip", nested);
        }
        assertEquals(1, extractor.recursiveExtract(nested, "outer.zip").size());
        // One more wrapper passes the limit by a single level.
        byte[] tooDeep = zip("level0.zip", nested);
        assertTrue(assertThrows(RuntimeException.class, () -> extractor.recursiveExtract(tooDeep, "outer.zip"))
                .getMessage().contains("nested more than"));

        // The log alone fills the limit; with a.txt the archive passes it by one byte.
        byte[] tooLarge = zip("a.txt", new byte[]{'A'}, "big.log", new byte[(int) RecursiveZipExtractor.MAX_EXTRACTED_BYTES]);
        assertTrue(assertThrows(RuntimeException.class, () -> extractor.recursiveExtract(tooLarge, "logs.zip"))
                .getMessage().contains("passes"));
    }

    /**
     * Arguments alternate entry name and content; closing the stream writes the archive's
     * directory, so the bytes are read only after the try block.
     */
    private static byte[] zip(Object... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
                zip.write((byte[]) namesAndContents[i + 1]);
            }
        }
        return bytes.toByteArray();
    }
}
