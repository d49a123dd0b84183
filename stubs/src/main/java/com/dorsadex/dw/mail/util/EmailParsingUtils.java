package com.dorsadex.dw.mail.util;

import com.dorsadex.dw.mail.OdfEmailMessage;
import com.dorsadex.dw.mail.entity.EmailAttachment;

import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimePart;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the mail library's .eml parser, over Jakarta Mail.
 */
public final class EmailParsingUtils {

    private static final Session SESSION = Session.getInstance(new Properties());

    private EmailParsingUtils() {
    }

    /**
     * The first plain-text and the first HTML part that are not files give the bodies; every part
     * with a file name is an attachment.
     */
    public static OdfEmailMessage parseEmlFile(byte[] emlFile) {
        try {
            MimeMessage mime = new MimeMessage(SESSION, new ByteArrayInputStream(emlFile));
            Parts parts = new Parts();
            parts.collect(mime);
            return new OdfEmailMessage(emlFile, mime, parts.text, parts.html, parts.attachments);
        } catch (MessagingException | IOException e) {
            throw new IllegalArgumentException("Unable to parse .eml file: " + e.getMessage(), e);
        }
    }

    private static final class Parts {
        private String text;
        private String html;
        private final List<EmailAttachment> attachments = new ArrayList<>();

        private void collect(Part part) throws MessagingException, IOException {
            if (part.isMimeType("multipart/*")) {
                Multipart multipart = (Multipart) part.getContent();
                for (int i = 0; i < multipart.getCount(); i++) {
                    collect(multipart.getBodyPart(i));
                }
            } else if (part.getFileName() != null) {
                attachments.add(new EmailAttachment(part.getFileName(),
                        part.getInputStream().readAllBytes(),
                        new ContentType(part.getContentType()).getBaseType().toLowerCase(),
                        ((MimePart) part).getContentID(),
                        Part.INLINE.equalsIgnoreCase(part.getDisposition())));
            } else if (text == null && part.isMimeType("text/plain")) {
                text = (String) part.getContent();
            } else if (html == null && part.isMimeType("text/html")) {
                html = (String) part.getContent();
            }
        }
    }
}
