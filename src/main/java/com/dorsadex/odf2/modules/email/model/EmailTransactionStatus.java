package com.dorsadex.odf2.modules.email.model;

/**
 * Transaction statuses used by the Email component
 */
public class EmailTransactionStatus {

    /**
     * Holder for status strings only; cannot be instantiated.
     */
    public static final String NEW = "NEW";
    public static final String HAS_ERROR = "HAS_ERROR";

    private EmailTransactionStatus() {
        // should not be created
    }

}
