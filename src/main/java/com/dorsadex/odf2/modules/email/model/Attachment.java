package com.dorsadex.odf2.modules.email.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.odf2.core.orm.OdfEntity;

/**
 * Attachment entity: one row per attachment of an email and per entry unzipped from a zip
 * attachment; the content itself lies in S3 under documentLink.
 * <p>
 * {@see com.dorsadex.dw.mail.entity.EmailAttachment}
 */
@DatabaseTable(tableName = "ec_attachment")
public class Attachment extends OdfEntity {

    public static final String EMAIL_UUID_COLUMN = "email_uuid";
    public static final String FILE_NAME_COLUMN = "file_name";
    public static final String MIME_TYPE_COLUMN = "mime_type";
    public static final String CONTENT_ID_COLUMN = "content_id";
    public static final String INLINE_COLUMN = "inline";
    public static final String DOCUMENT_LINK_COLUMN = "document_link";

    /**
     * Only the email's id is stored in email_uuid; required, so an attachment cannot be saved
     * without its email.
     */
    @DatabaseField(columnName = EMAIL_UUID_COLUMN, foreign = true, canBeNull = false)
    private Email email;

    @DatabaseField(columnName = FILE_NAME_COLUMN)
    private String fileName;

    @DatabaseField(columnName = MIME_TYPE_COLUMN)
    private String mimeType;

    // Content-ID header, by which an HTML body refers to an inline part.
    @DatabaseField(columnName = CONTENT_ID_COLUMN)
    private String contentId;

    @DatabaseField(columnName = INLINE_COLUMN)
    private boolean inline;

    // S3 key of the stored content; null until the upload is done.
    @DatabaseField(columnName = DOCUMENT_LINK_COLUMN)
    private String documentLink;

    /**
     * No-arg constructor needed by ORMLite to create instances when loading rows.
     */
    public Attachment() {
    }

    public Email getEmail() {
        return email;
    }

    public void setEmail(Email email) {
        this.email = email;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public boolean isInline() {
        return inline;
    }

    public void setInline(boolean inline) {
        this.inline = inline;
    }

    public String getDocumentLink() {
        return documentLink;
    }

    public void setDocumentLink(String documentLink) {
        this.documentLink = documentLink;
    }
}
