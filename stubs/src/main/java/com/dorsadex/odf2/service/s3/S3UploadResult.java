package com.dorsadex.odf2.service.s3;

/**
 * Stand-in for the result of an S3 upload: the key the data was stored under.
 */
public class S3UploadResult {

    private final String filename;

    public S3UploadResult(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }
}
