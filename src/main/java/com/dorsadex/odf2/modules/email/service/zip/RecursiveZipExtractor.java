/*
 * Unpacks a zip archive held in memory into a flat list of its non-directory entries, descending
 * into any entry whose name ends in ".zip" and replacing it with that archive's own contents. The
 * public entry points seed a list of enclosing archive names and a byte budget shared by every
 * level. The private recursion extracts one level, recurses into nested archives and renames leaf
 * entries by joining their ancestor names with underscores. Nesting depth and total unpacked size
 * are both checked during the walk, and a breach of either aborts the whole extraction with an
 * exception.
 */
package com.dorsadex.odf2.modules.email.service.zip;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.lang3.StringUtils;

public class RecursiveZipExtractor {

    // One archive, with every archive nested in it, may unpack to this much and nest this deep
    // (counting the archive's own name); past either, it is refused rather than exhausting memory
    // or the stack.
    static final long MAX_EXTRACTED_BYTES = 256L * 1024 * 1024;
    static final int MAX_NESTING_DEPTH = 10;

    public List<DataWrapper> recursiveExtract(byte[] data, String name) {
        // Type and attributes start out null, and the name becomes the first prefix of every
        // result name unless it is blank.
        return recursiveExtract(new DataWrapper(data, name, null, null));
    }

    public List<DataWrapper> recursiveExtract(DataWrapper dataWrapper) {
        // A blank top-level name is left out, so results carry only their entry path, for example
        // "a.txt" rather than "_a.txt".
        ArrayList<String> parentsNames = new ArrayList<>();
        if (StringUtils.isNotBlank(dataWrapper.getName())) {
            parentsNames.add(dataWrapper.getName());
        }
        // A single AtomicLong is passed down through every recursive call, so nested archives draw
        // on the same 256 MiB budget as their parent.
        return recursiveExtract(dataWrapper, parentsNames, new AtomicLong(MAX_EXTRACTED_BYTES));
    }

    private List<DataWrapper> recursiveExtract(DataWrapper dataWrapper, List<String> parentsNames, AtomicLong bytesLeft) {
        List<DataWrapper> result = new ArrayList<>();
        List<DataWrapper> extractedDataWrappers = extract(dataWrapper, bytesLeft);

        for (DataWrapper extractedDataWrapper : extractedDataWrappers) {
            String name = extractedDataWrapper.getName();
            if (name.toLowerCase().endsWith(".zip")) {
                List<String> newParentsNames = new ArrayList<>(parentsNames);
                newParentsNames.add(name);
                // A named top archive counts as one level, so the tenth archive nested below it
                // brings the list to 11 entries and is refused.
                if (newParentsNames.size() > MAX_NESTING_DEPTH) {
                    throw new IllegalStateException(String.format("Archive %s is nested more than %d levels deep",
                            getEntryFullName(parentsNames, name), MAX_NESTING_DEPTH));
                }
                result.addAll(recursiveExtract(extractedDataWrapper, newParentsNames, bytesLeft));
            } else {
                // Leaf names carry all their ancestors: parents ["mail.zip","docs.zip"] and the
                // flattened entry "a_b.txt" give "mail.zip_docs.zip_a_b.txt".
                result.add(new DataWrapper(extractedDataWrapper.getData(), getEntryFullName(parentsNames, name),
                        extractedDataWrapper.getType(), extractedDataWrapper.getAttributes()));
            }
        }

        return result;
    }

    private List<DataWrapper> extract(DataWrapper archive, AtomicLong bytesLeft) {
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(archive.getData()))) {
            List<DataWrapper> result = new ArrayList<>();

            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // Reading one byte past what is left tells an entry that would overrun it.
                    byte[] bytesOfEntry = IOUtils.toByteArray(BoundedInputStream.builder()
                            .setInputStream(zipInputStream).setMaxCount(bytesLeft.get() + 1).get());
                    // Budget arithmetic: with 100 bytes left, at most 101 bytes are read, and
                    // reading all 101 takes the counter to -1 and throws.
                    if (bytesLeft.addAndGet(-bytesOfEntry.length) < 0) {
                        throw new IllegalStateException(String.format("Unpacking archive %s passes %d bytes",
                                archive.getName(), MAX_EXTRACTED_BYTES));
                    }
                    // Slashes become underscores, so a nested path such as "dir/x.zip" is still
                    // recognised as an archive and ends up as a single flat name segment.
                    String entryName = entry.getName().replace("/", "_");
                    result.add(new DataWrapper(bytesOfEntry, entryName, null, null));
                }
            }

            return result;

        } catch (Exception e) {
            // Every failure in this method, including the size-limit IllegalStateException above,
            // surfaces wrapped in a RuntimeException, while the depth error thrown by the caller
            // is not wrapped.
            throw new RuntimeException(e);
        }
    }

    private String getEntryFullName(List<String> parentsNames, String entryName) {
        String parents = String.join("_", parentsNames);
        String delimiterAfterParents = parents.isEmpty() ? "" : "_";
        return parents + delimiterAfterParents + entryName;
    }

}
