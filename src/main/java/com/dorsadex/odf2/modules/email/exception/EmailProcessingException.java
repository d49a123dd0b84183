/*
 * Unchecked exception that wraps an EmailErrorEntity together with the mailbox and client that
 * were in use. Its message comes from the entity. The detail getters read straight from that same
 * entity reference, so changes made to the entity after construction show through them.
 */
package com.dorsadex.odf2.modules.email.exception;

import com.dorsadex.dw.mail.Odf2EmailClient;
import com.dorsadex.odf2.modules.email.model.Email;
import com.dorsadex.odf2.modules.email.model.EmailErrorEntity;
import com.dorsadex.odf2.modules.email.model.Mailbox;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;

public class EmailProcessingException extends EmailComponentException {

    private final EmailErrorEntity errorEntity;
    private final Mailbox mailbox;
    private final Odf2EmailClient emailClient;

    public EmailProcessingException(EmailErrorEntity errorEntity, Mailbox mailbox, Odf2EmailClient emailClient) {
        // The entity is dereferenced here before any check, so a null entity throws
        // NullPointerException. An entity whose message is null gives the exception a null
        // message.
        super(errorEntity.getMessage());
        this.errorEntity = errorEntity;
        this.mailbox = Objects.requireNonNull(mailbox);
        this.emailClient = Objects.requireNonNull(emailClient);
    }

    public EmailErrorEntity getErrorEntity() {
        return errorEntity;
    }

    public Mailbox getMailbox() {
        return mailbox;
    }

    public Odf2EmailClient getEmailClient() {
        return emailClient;
    }

    public EmailErrorEntity.Severity getSeverity() {
        return errorEntity.getSeverity();
    }

    public String getCauseMessage() {
        return errorEntity.getCauseMessage();
    }

    public String getRootCauseMessage() {
        return errorEntity.getRootCauseMessage();
    }

    public String getStackTraceAsString() {
        return errorEntity.getStackTrace();
    }

    public EmailErrorEntity.EmailOperation getOperation() {
        return errorEntity.getEmailOperation();
    }

    public String getMailboxAddress() {
        return errorEntity.getMailboxAddress();
    }

    public Date getTimeCreated() {
        return errorEntity.getTimeCreated();
    }

    public String getRelatedEmailId() {
        return errorEntity.getRelatedEmailId();
    }

    /**
     * Empty when the entity has no linked Email object, even if a related email id is set.
     */
    public Optional<Email> getRelatedEmail() {
        return errorEntity.getRelatedEmail();
    }
}
