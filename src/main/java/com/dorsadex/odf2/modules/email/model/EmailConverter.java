/*
 * Maps a library OdfEmailMessage onto an Email entity. Optional context is set first through the
 * chainable with* methods and stays on the converter across convert calls. If one converter with
 * withExistingEmail set is reused for several messages, each message is written into that same
 * Email.
 */
package com.dorsadex.odf2.modules.email.model;

import com.dorsadex.dw.mail.OdfEmailAddress;
import com.dorsadex.dw.mail.OdfEmailMessage;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.time.ZonedDateTime;
import java.util.Optional;

public class EmailConverter {

    private Mailbox mailbox;
    private Transaction transaction;
    private Email existingEmail;

    public EmailConverter withMailbox(Mailbox mailbox) {
        this.mailbox = mailbox;
        return this;
    }

    public EmailConverter withTransaction(Transaction transaction) {
        this.transaction = transaction;
        return this;
    }

    public EmailConverter withExistingEmail(Email existingEmail) {
        this.existingEmail = existingEmail;
        return this;
    }

    public Email convert(OdfEmailMessage message) {
        // Reuses the existing email when one is set and updates it in place; otherwise it starts a
        // new Email.
        Email email = Optional.ofNullable(existingEmail).orElseGet(Email::new);
        // A null transaction or mailbox leaves the matching field on the email untouched rather
        // than clearing it.
        Optional.ofNullable(transaction).ifPresent(email::setTransaction);
        Optional.ofNullable(mailbox)
                .map(Mailbox::getAddress)
                .ifPresent(email::setMailbox);
        // Each absent value from the message is stored as an empty string rather than null.
        // Timestamps are written with ZonedDateTime.toString, the ISO-8601 form with offset and
        // zone id.
        email.setId(message.getId()
                .orElse(""));
        email.setFrom(message.getFrom()
                .map(OdfEmailAddress::toString)
                .orElse(""));
        email.setSubject(message.getSubject()
                .orElse(""));
        email.setText(message.getText()
                .orElse(""));
        email.setHtml(message.getHtml()
                .orElse(""));
        email.setSentAt(message.getSentAt()
                .map(ZonedDateTime::toString)
                .orElse(""));
        email.setReceivedAt(message.getReceivedAt()
                .map(ZonedDateTime::toString)
                .orElse(""));
        email.setCreatedAt(message.getCreatedAt()
                .map(ZonedDateTime::toString)
                .orElse(""));
        email.setMessageId(message.getInternetMessageId()
                .orElse(""));

        return email;
    }
}
