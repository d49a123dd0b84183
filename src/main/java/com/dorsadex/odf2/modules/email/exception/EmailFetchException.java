/*
 * Signals a failure while fetching from a mailbox and carries that mailbox and the client that was
 * in use, so a handler can act on that connection.
 */
package com.dorsadex.odf2.modules.email.exception;

import com.dorsadex.dw.mail.Odf2EmailClient;
import com.dorsadex.odf2.modules.email.model.Mailbox;

import java.util.Objects;

public class EmailFetchException extends EmailComponentException {

    private final Mailbox mailbox;
    private final Odf2EmailClient emailClient;

    public EmailFetchException(String message, Throwable cause, Mailbox mailbox, Odf2EmailClient emailClient) {
        super(message, cause);
        // Both values must be non-null or NullPointerException is thrown here; the cause may be
        // null.
        this.mailbox = Objects.requireNonNull(mailbox);
        this.emailClient = Objects.requireNonNull(emailClient);
    }

    public Mailbox getMailbox() {
        return mailbox;
    }

    public Odf2EmailClient getEmailClient() {
        return emailClient;
    }
}
