package com.dorsadex.odf2.modules.email.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;

/**
 * Email entity, one row per fetched message, tied to the transaction that processes it.
 * <p>
 * {@see com.dorsadex.dw.mail.OdfEmailMessage}
 */
@DatabaseTable(tableName = "ec_email")
public class Email extends OdfTransactionalEntity {

    public static final String ID_COLUMN = "email_id";
    public static final String MAILBOX_COLUMN = "mailbox";
    public static final String FROM_COLUMN = "from_address";
    public static final String SUBJECT_COLUMN = "subject";
    public static final String TEXT_COLUMN = "body_text";
    public static final String HTML_COLUMN = "body_html";
    public static final String SENT_AT_COLUMN = "sent_at";
    public static final String RECEIVED_AT_COLUMN = "received_at";
    public static final String CREATED_AT_COLUMN = "created_at";
    public static final String MESSAGE_ID_COLUMN = "message_id";
    public static final String EML_FILE_NAME_COLUMN = "eml_file_name";

    // Id of the message in the mail store; it can change when the message is moved.
    @DatabaseField(columnName = ID_COLUMN)
    private String id;

    // Address of the configured mailbox the message was fetched from.
    @DatabaseField(columnName = MAILBOX_COLUMN)
    private String mailbox;

    // Sender in RFC 822 form.
    @DatabaseField(columnName = FROM_COLUMN)
    private String from;

    @DatabaseField(columnName = SUBJECT_COLUMN)
    private String subject;

    @DatabaseField(columnName = TEXT_COLUMN)
    private String text;

    @DatabaseField(columnName = HTML_COLUMN)
    private String html;

    /**
     * Timestamps are kept as the ISO-8601 text that EmailConverter writes.
     */
    @DatabaseField(columnName = SENT_AT_COLUMN)
    private String sentAt;

    @DatabaseField(columnName = RECEIVED_AT_COLUMN)
    private String receivedAt;

    @DatabaseField(columnName = CREATED_AT_COLUMN)
    private String createdAt;

    // Internet Message-ID header; stays the same when the message is moved between folders.
    @DatabaseField(columnName = MESSAGE_ID_COLUMN)
    private String messageId;

    // S3 key of the stored .eml file.
    @DatabaseField(columnName = EML_FILE_NAME_COLUMN)
    private String emlFileName;

    /**
     * Loaded with the email; null on an email that was never read from the database.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "email")
    private ForeignCollection<Attachment> attachments;

    /**
     * No-arg constructor needed by ORMLite to create instances when loading rows.
     */
    public Email() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getSentAt() {
        return sentAt;
    }

    public void setSentAt(String sentAt) {
        this.sentAt = sentAt;
    }

    public String getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(String receivedAt) {
        this.receivedAt = receivedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getEmlFileName() {
        return emlFileName;
    }

    public void setEmlFileName(String emlFileName) {
        this.emlFileName = emlFileName;
    }

    public ForeignCollection<Attachment> getAttachments() {
        return attachments;
    }

    @Override
    public String toString() {
        return String.format("Email{uuid=%s, id='%s', mailbox='%s', messageId='%s'}", getUuid(), id, mailbox, messageId);
    }
}
