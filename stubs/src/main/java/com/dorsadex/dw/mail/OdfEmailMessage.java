package com.dorsadex.dw.mail;

import com.dorsadex.dw.mail.entity.EmailAttachment;

import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Stand-in for the mail library's message: the headers and bodies of a parsed .eml file and,
 * once it is read from a mail store, its store id, file and times.
 */
public class OdfEmailMessage {

    private final byte[] emlFile;
    private final Optional<OdfEmailAddress> from;
    private final String subject;
    private final String text;
    private final String html;
    private final Date sentAt;
    private final String internetMessageId;
    private final List<OdfEmailAddress> to;
    private final List<OdfEmailAddress> cc;
    private final List<OdfEmailAddress> replyTo;
    private final List<EmailAttachment> attachments;

    private String id;
    private Path file;
    private ZonedDateTime receivedAt;
    private ZonedDateTime createdAt;

    public OdfEmailMessage(byte[] emlFile, MimeMessage mime, String text, String html,
                           List<EmailAttachment> attachments) throws MessagingException {
        this.emlFile = emlFile;
        this.from = addresses(mime.getFrom()).stream().findFirst();
        this.subject = mime.getSubject();
        this.text = text;
        this.html = html;
        this.sentAt = mime.getSentDate();
        this.internetMessageId = mime.getMessageID();
        this.to = addresses(mime.getRecipients(Message.RecipientType.TO));
        this.cc = addresses(mime.getRecipients(Message.RecipientType.CC));
        // Read from the header itself: MimeMessage.getReplyTo falls back to From when it is absent.
        String replyToHeader = mime.getHeader("Reply-To", ",");
        this.replyTo = addresses(replyToHeader == null ? null : InternetAddress.parseHeader(replyToHeader, false));
        this.attachments = attachments;
    }

    /**
     * Records where the message lies in a mail store.
     */
    OdfEmailMessage inStore(String id, Path file, ZonedDateTime receivedAt, ZonedDateTime createdAt) {
        this.id = id;
        this.file = file;
        this.receivedAt = receivedAt;
        this.createdAt = createdAt;
        return this;
    }

    Path getFile() {
        return file;
    }

    public Optional<String> getId() {
        return Optional.ofNullable(id);
    }

    public Optional<OdfEmailAddress> getFrom() {
        return from;
    }

    public Optional<String> getSubject() {
        return Optional.ofNullable(subject);
    }

    public Optional<String> getText() {
        return Optional.ofNullable(text);
    }

    public Optional<String> getHtml() {
        return Optional.ofNullable(html);
    }

    public Optional<ZonedDateTime> getSentAt() {
        return Optional.ofNullable(sentAt).map(date -> date.toInstant().atZone(ZoneId.systemDefault()));
    }

    public Optional<ZonedDateTime> getReceivedAt() {
        return Optional.ofNullable(receivedAt);
    }

    public Optional<ZonedDateTime> getCreatedAt() {
        return Optional.ofNullable(createdAt);
    }

    public Optional<String> getInternetMessageId() {
        return Optional.ofNullable(internetMessageId);
    }

    public List<OdfEmailAddress> getTo() {
        return to;
    }

    public List<OdfEmailAddress> getCc() {
        return cc;
    }

    public List<OdfEmailAddress> getReplyTo() {
        return replyTo;
    }

    public byte[] getEmlFile() {
        return emlFile;
    }

    public List<EmailAttachment> getAllAttachments() {
        return attachments;
    }

    private static List<OdfEmailAddress> addresses(Address[] addresses) {
        return addresses == null ? List.of() : Arrays.stream(addresses)
                .map(address -> new OdfEmailAddress((InternetAddress) address))
                .collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return String.format("OdfEmailMessage{id='%s', internetMessageId='%s', subject='%s'}",
                id, internetMessageId, subject);
    }
}
