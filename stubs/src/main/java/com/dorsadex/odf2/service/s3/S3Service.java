package com.dorsadex.odf2.service.s3;

import java.nio.file.Path;

/**
 * Stand-in for the framework's S3 service: S3 can't be had here, so each bucket is a folder
 * under a local root folder.
 */
public class S3Service {

    private final Path root;

    public S3Service(Path root) {
        this.root = root;
    }

    public S3Bucket getBucket(String name) {
        return new S3Bucket(root.resolve(name));
    }
}
