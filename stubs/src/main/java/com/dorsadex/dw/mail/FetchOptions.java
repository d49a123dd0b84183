package com.dorsadex.dw.mail;

/**
 * Stand-in for the mail library's fetch options; a batch size of zero or less means no limit.
 */
public class FetchOptions {

    private int batchSize;

    public FetchOptions batchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public int getBatchSize() {
        return batchSize;
    }
}
