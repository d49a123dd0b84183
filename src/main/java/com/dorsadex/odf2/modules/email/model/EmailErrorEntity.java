/*
 * ORMLite entity for one recorded email-processing failure in ec_email_error, tied to a
 * Transaction through OdfTransactionalEntity. The severity and the failed EmailOperation are
 * required both by the constructor and by the table. The other fields describe the error, the
 * mailbox it occurred in and, optionally, the email it concerns. The nested Builder collects
 * values in any order and passes the required ones to the constructor in build.
 */
package com.dorsadex.odf2.modules.email.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.exception.ExceptionUtils;

@DatabaseTable(tableName = "ec_email_error")
public class EmailErrorEntity extends OdfTransactionalEntity {

    public static final String MESSAGE_COLUMN = "message";
    public static final String SEVERITY_COLUMN = "severity";
    public static final String CAUSE_MESSAGE_COLUMN = "cause_message";
    public static final String ROOT_CAUSE_MESSAGE_COLUMN = "root_cause_message";
    public static final String STACK_TRACE_COLUMN = "stack_trace";
    public static final String EMAIL_OPERATION_COLUMN = "email_operation";
    public static final String MAILBOX_ADDRESS_COLUMN = "mailbox_address";
    public static final String TIME_CREATED_COLUMN = "time_created";
    public static final String RELATED_EMAIL_ID_COLUMN = "related_email_id";
    public static final String RELATED_EMAIL_COLUMN = "related_email";

    @DatabaseField(columnName = MESSAGE_COLUMN, dataType = DataType.STRING)
    private String message;

    /**
     * Like email_operation, stored by enum constant name rather than ordinal, so reordering
     * constants is harmless but renaming one would leave existing rows that no longer map to a
     * value.
     */
    @DatabaseField(columnName = SEVERITY_COLUMN, dataType = DataType.ENUM_STRING, canBeNull = false)
    private Severity severity;

    @DatabaseField(columnName = CAUSE_MESSAGE_COLUMN, dataType = DataType.STRING)
    private String causeMessage;

    @DatabaseField(columnName = ROOT_CAUSE_MESSAGE_COLUMN, dataType = DataType.STRING)
    private String rootCauseMessage;

    @DatabaseField(columnName = STACK_TRACE_COLUMN, dataType = DataType.STRING)
    private String stackTrace;

    @DatabaseField(columnName = EMAIL_OPERATION_COLUMN, dataType = DataType.ENUM_STRING, canBeNull = false)
    private EmailOperation emailOperation;

    @DatabaseField(columnName = MAILBOX_ADDRESS_COLUMN, dataType = DataType.STRING)
    private String mailboxAddress;

    @DatabaseField(columnName = TIME_CREATED_COLUMN, dataType = DataType.DATE)
    private Date timeCreated;

    /**
     * Kept separately from relatedEmail so an error can name an email by id even when no Email
     * entity is linked.
     */
    @DatabaseField(columnName = RELATED_EMAIL_ID_COLUMN, dataType = DataType.STRING)
    private String relatedEmailId;

    /**
     * Foreign field: only the related Email's id is stored in this column, and it may be null.
     */
    @DatabaseField(columnName = RELATED_EMAIL_COLUMN, foreign = true)
    private Email relatedEmail;

    /**
     * No-argument constructor that ORMLite uses to create instances when it reads rows.
     */
    public EmailErrorEntity() {
    }

    /**
     * Passes the transaction to the transactional base class and rejects a null severity or
     * operation with NullPointerException; every other field starts null.
     */
    public EmailErrorEntity(Transaction transaction, Severity severity, EmailOperation emailOperation) {
        super(transaction);
        this.severity = Objects.requireNonNull(severity);
        this.emailOperation = Objects.requireNonNull(emailOperation);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public String getCauseMessage() {
        return causeMessage;
    }

    public void setCauseMessage(String causeMessage) {
        this.causeMessage = causeMessage;
    }

    public String getRootCauseMessage() {
        return rootCauseMessage;
    }

    public void setRootCauseMessage(String rootCauseMessage) {
        this.rootCauseMessage = rootCauseMessage;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public EmailOperation getEmailOperation() {
        return emailOperation;
    }

    public void setEmailOperation(EmailOperation emailOperation) {
        this.emailOperation = emailOperation;
    }

    public String getMailboxAddress() {
        return mailboxAddress;
    }

    public void setMailboxAddress(String mailboxAddress) {
        this.mailboxAddress = mailboxAddress;
    }

    public Date getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(Date timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getRelatedEmailId() {
        return relatedEmailId;
    }

    public void setRelatedEmailId(String relatedEmailId) {
        this.relatedEmailId = relatedEmailId;
    }

    /**
     * Wraps the possibly null foreign reference, so callers get an empty Optional instead of null
     * when no email is linked.
     */
    public Optional<Email> getRelatedEmail() {
        return Optional.ofNullable(relatedEmail);
    }

    public void setRelatedEmail(Email relatedEmail) {
        this.relatedEmail = relatedEmail;
    }

    public enum Severity {
        ERROR,
        WARN
    }

    /**
     * Names the step during which the failure happened; the value is stored by name in
     * email_operation.
     */
    public enum EmailOperation {
        STORE,
        MOVE_TO_IN_PROGRESS,
        MOVE_TO_FILTERED,
        MARK_AS_READ
    }

    /**
     * Mutable builder with no synchronization. Each setter overwrites the previous value and
     * returns this for chaining, and nothing is checked until build.
     */
    public static final class Builder {
        private Transaction transaction;
        private String message;
        private Severity severity;
        private String causeMessage;
        private String rootCauseMessage;
        private String stackTrace;
        private EmailOperation emailOperation;
        private String mailboxAddress;
        private Date timeCreated;
        private String relatedEmailId;
        private Email relatedEmail;

        public Builder transaction(Transaction transaction) {
            this.transaction = transaction;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder severity(Severity severity) {
            this.severity = severity;
            return this;
        }

        /**
         * Fills three fields from one Throwable. ExceptionUtils.getMessage gives the short class
         * name plus the message, so new IOException("timeout") yields "IOException: timeout". The
         * root cause message comes from the deepest cause that getRootCause finds, and the stack
         * trace is the full printed trace as a string.
         */
        public Builder cause(Throwable cause) {
            this.causeMessage = ExceptionUtils.getMessage(cause);
            this.rootCauseMessage = ExceptionUtils.getMessage(ExceptionUtils.getRootCause(cause));
            this.stackTrace = ExceptionUtils.getStackTrace(cause);
            return this;
        }

        public Builder emailOperation(EmailOperation emailOperation) {
            this.emailOperation = emailOperation;
            return this;
        }

        public Builder mailboxAddress(String mailboxAddress) {
            this.mailboxAddress = mailboxAddress;
            return this;
        }

        public Builder timeCreated(Date timeCreated) {
            this.timeCreated = timeCreated;
            return this;
        }

        /**
         * Sets only the id. A later relatedEmail call overwrites it with that email's own id,
         * while calling this after relatedEmail leaves an id that can differ from the linked
         * entity.
         */
        public Builder relatedEmailId(String relatedEmailId) {
            this.relatedEmailId = relatedEmailId;
            return this;
        }

        /**
         * Takes the id from the email itself so that both fields agree; a null email throws
         * NullPointerException.
         */
        public Builder relatedEmail(Email relatedEmail) {
            this.relatedEmailId = relatedEmail.getId();
            this.relatedEmail = relatedEmail;
            return this;
        }

        /**
         * Severity and emailOperation must have been set, or the constructor throws
         * NullPointerException. timeCreated is copied as given and stays null if it was never set,
         * because no current time is filled in here.
         */
        public EmailErrorEntity build() {
            EmailErrorEntity entity = new EmailErrorEntity(transaction, severity, emailOperation);
            entity.setMessage(message);
            entity.setCauseMessage(causeMessage);
            entity.setRootCauseMessage(rootCauseMessage);
            entity.setStackTrace(stackTrace);
            entity.setMailboxAddress(mailboxAddress);
            entity.setTimeCreated(timeCreated);
            entity.setRelatedEmailId(relatedEmailId);
            entity.setRelatedEmail(relatedEmail);
            return entity;
        }
    }
}
