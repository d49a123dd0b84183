package com.dorsadex.dw.mail.entity;

/**
 * Stand-in for the mail library's attachment: a file name, its bytes and MIME type, and for a
 * parsed part its content id and whether it is shown inline.
 */
public class EmailAttachment {

    private final String fileName;
    private final byte[] content;
    private final String mimeType;
    private final String contentId;
    private final boolean inline;

    public EmailAttachment(String fileName, byte[] content, String mimeType) {
        this(fileName, content, mimeType, null, false);
    }

    public EmailAttachment(String fileName, byte[] content, String mimeType, String contentId, boolean inline) {
        this.fileName = fileName;
        this.content = content;
        this.mimeType = mimeType;
        this.contentId = contentId;
        this.inline = inline;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getContentId() {
        return contentId;
    }

    public boolean isInline() {
        return inline;
    }
}
