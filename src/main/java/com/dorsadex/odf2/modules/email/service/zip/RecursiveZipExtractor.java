package com.dorsadex.odf2.modules.email.service.zip;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class RecursiveZipExtractor {

    private static final String ZIP_SUFFIX = "zip";

    public List<DataWrapper> recursiveExtract(byte[] data, String name) {
        return recursiveExtract(new DataWrapper(data, name, null, null));
    }

    public List<DataWrapper> recursiveExtract(DataWrapper dataWrapper) {
        ArrayList<String> parentsNames = new ArrayList<>();
        if (StringUtils.isNotBlank(dataWrapper.getName())) {
            parentsNames.add(dataWrapper.getName());
        }
        return recursiveExtract(dataWrapper, parentsNames);
    }

    private List<DataWrapper> recursiveExtract(DataWrapper dataWrapper, List<String> parentsNames) {
        List<DataWrapper> result = new ArrayList<>();
        List<DataWrapper> extractedDataWrappers = extract(dataWrapper);

        for (DataWrapper extractedDataWrapper : extractedDataWrappers) {
            String name = extractedDataWrapper.getName();
            if (name.toLowerCase().endsWith(".zip")) {
                List<String> newParentsNames = new ArrayList<>(parentsNames);
                newParentsNames.add(name);
                result.addAll(recursiveExtract(new DataWrapper(extractedDataWrapper.getData(), name,
                        extractedDataWrapper.getType(), extractedDataWrapper.getAttributes()), newParentsNames));
            } else {
                result.add(new DataWrapper(extractedDataWrapper.getData(), getEntryFullName(parentsNames, name),
                        extractedDataWrapper.getType(), extractedDataWrapper.getAttributes()));
            }
        }

        return result;
    }

    private List<DataWrapper> extract(DataWrapper archive) {
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(archive.getData()))) {
            List<DataWrapper> result = new ArrayList<>();

            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    byte[] bytesOfEntry = IOUtils.toByteArray(zipInputStream);
                    String entryName = entry.getName().replace("/", "_");
                    result.add(new DataWrapper(bytesOfEntry, entryName, null, null));
                }
            }

            return result;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String getEntryFullName(List<String> parentsNames, String entryName) {
        String parents = String.join("_", parentsNames);
        String delimiterAfterParents = parents.isEmpty() ? "" : "_";
        return parents + delimiterAfterParents + entryName;
    }

}
