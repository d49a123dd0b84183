/*
 * Unchecked base type for the email component's exceptions, so callers can catch all of them with
 * one type.
 */
package com.dorsadex.odf2.modules.email.exception;

public abstract class EmailComponentException extends RuntimeException {

    public EmailComponentException(String message) {
        super(message);
    }

    public EmailComponentException(String message, Throwable cause) {
        super(message, cause);
    }
}
