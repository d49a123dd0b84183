package com.dorsadex.odf2.core;

/**
 * Stand-in for the framework's unchecked exception.
 */
public class OdfFrameworkException extends RuntimeException {

    public OdfFrameworkException(String message) {
        super(message);
    }

    public OdfFrameworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
