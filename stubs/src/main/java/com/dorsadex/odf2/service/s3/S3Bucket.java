package com.dorsadex.odf2.service.s3;

import com.dorsadex.odf2.core.OdfFrameworkException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for an S3 bucket: a local folder; a key is a path below it, "/" separating folders.
 */
public class S3Bucket {

    private final Path folder;

    S3Bucket(Path folder) {
        this.folder = folder;
    }

    public S3UploadResult put(byte[] data, String key) {
        try {
            Path file = folder.resolve(key);
            Files.createDirectories(file.getParent());
            Files.write(file, data);
            return new S3UploadResult(key);
        } catch (IOException e) {
            throw new OdfFrameworkException(String.format("Unable to upload key='%s' to bucket='%s'", key, folder), e);
        }
    }

    /**
     * As in S3, deleting a key that is not there is not an error.
     */
    public void delete(String key) {
        try {
            Files.deleteIfExists(folder.resolve(key));
        } catch (IOException e) {
            throw new OdfFrameworkException(String.format("Unable to delete key='%s' from bucket='%s'", key, folder), e);
        }
    }
}
