/*
 * Persists a fetched email and can later remove it again. Storing creates the email row and its
 * To, Cc and Reply-To address rows, uploads the raw .eml to S3, and hands each parsed attachment
 * to the unzip service. Object keys follow one layout: root folder, mailbox address, email UUID,
 * then the file. Deletion rebuilds each key from stored UUIDs and file names. It walks all emails
 * of a transaction, removing S3 objects before database rows and logging failures instead of
 * throwing them.
 */
package com.dorsadex.odf2.modules.email.task;

import com.dorsadex.dw.mail.OdfEmailMessage;
import com.dorsadex.dw.mail.util.EmailParsingUtils;
import com.dorsadex.odf2.commons.OdfDefault;
import com.dorsadex.odf2.modules.email.model.Attachment;
import com.dorsadex.odf2.modules.email.model.Email;
import com.dorsadex.odf2.modules.email.model.EmailAddress;
import com.dorsadex.odf2.modules.email.model.EmailConverter;
import com.dorsadex.odf2.modules.email.model.Mailbox;
import com.dorsadex.odf2.modules.email.repository.AttachmentRepository;
import com.dorsadex.odf2.modules.email.repository.EmailAddressRepository;
import com.dorsadex.odf2.modules.email.repository.EmailRepository;
import com.dorsadex.odf2.modules.email.service.EmailUnzipAttachementService;
import com.dorsadex.odf2.service.s3.S3Bucket;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.service.s3.S3UploadResult;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailStorage {

    private static final Logger logger = LoggerFactory.getLogger(EmailStorage.class);
    /**
     * This is the top folder of every key built here, so changing it leaves objects stored under
     * the old prefix out of reach of deleteEmailData.
     */
    public static final String S3_ROOT_FOLDER = "email-fetch-component";

    private final EmailRepository emailRepository;
    private final EmailAddressRepository emailAddressRepository;
    private final AttachmentRepository attachmentRepository;
    private final S3Service s3Service;
    private final EmailUnzipAttachementService emailUnzipAttachementService;

    @Inject
    public EmailStorage(EmailRepository emailRepository,
                        EmailAddressRepository emailAddressRepository,
                        AttachmentRepository attachmentRepository,
                        @OdfDefault S3Service s3Service, EmailUnzipAttachementService emailUnzipAttachementService) {
        this.emailRepository = emailRepository;
        this.emailAddressRepository = emailAddressRepository;
        this.attachmentRepository = attachmentRepository;
        this.s3Service = s3Service;
        this.emailUnzipAttachementService = emailUnzipAttachementService;
    }
    Email storeEmailMessage(OdfEmailMessage message, Mailbox mailbox, Transaction transaction,
                            String s3BucketName, String mailboxAddress) throws Exception {
        // The email row is created first, so its entity and UUID exist for the address rows and
        // the S3 key.
        Email email = storeEmail(message, mailbox, transaction);
        List<EmailAddress> emailAddresses = new ArrayList<>();
        message.getTo().stream()
                .map(address -> new EmailAddress(address, email, EmailAddress.AddressRole.TO))
                .forEach(emailAddresses::add);
        message.getCc().stream()
                .map(address -> new EmailAddress(address, email, EmailAddress.AddressRole.CC))
                .forEach(emailAddresses::add);
        message.getReplyTo().stream()
                .map(address -> new EmailAddress(address, email, EmailAddress.AddressRole.REPLY_TO))
                .forEach(emailAddresses::add);
        // Addresses from all three lists are saved in one createAll call, and an empty list is
        // passed when the message has none.
        emailAddressRepository.createAll(emailAddresses);

        S3Bucket bucket = s3Service.getBucket(s3BucketName);
        // The stored file name comes from the upload result rather than the requested key, and a
        // second update writes it back to the row.
        S3UploadResult emlUploadResult = bucket.put(message.getEmlFile(), getEmlFileName(email.getUuid(), mailboxAddress));
        email.setEmlFileName(emlUploadResult.getFilename());
        emailRepository.update(email);
        // The .eml bytes are parsed again here to get the attachments. An exception here
        // propagates after the email row, the address rows and the .eml object have already been
        // stored.
        EmailParsingUtils.parseEmlFile(message.getEmlFile()).getAllAttachments()
                .forEach(emailAttachment -> emailUnzipAttachementService.buildAttachments(emailAttachment, email,
                        s3BucketName, mailboxAddress, attachmentRepository));

        return email;
    }

    /**
     * Failures never escape this method. Each S3 delete is caught and logged per object, while any
     * other failure, such as a failing repository call, stops the walk and is logged once.
     */
    void deleteEmailData(Transaction transaction, String s3BucketName, String mailboxAddress) {
        try {
            S3Bucket bucket = s3Service.getBucket(s3BucketName);
            List<Email> emails = emailRepository.findByTransactionId(transaction.getUuid());
            for (Email email : emails) {
                for (Attachment attachment : email.getAttachments()) {
                    // The key is rebuilt from stored UUIDs and the file name, so it matches the
                    // stored object only when the same mailbox address is passed as at storage
                    // time.
                    String attachmentKey = getAttachmentFileName(email.getUuid(), attachment.getUuid(), attachment.getFileName(), mailboxAddress);
                    try {
                        bucket.delete(attachmentKey);
                    } catch (Exception e) {
                        logger.warn("Unable to delete attachment (attachment key={}; S3 bucket={}; email={}; cause={})",
                                attachmentKey, s3BucketName, email, e.getMessage(), e);
                    }
                }
                String emailKey = getEmlFileName(email.getUuid(), mailboxAddress);
                try {
                    bucket.delete(emailKey);
                } catch (Exception e) {
                    logger.warn("Unable to delete Email (email key={}; S3 bucket={}; email={}; cause={})",
                            emailKey, s3BucketName, email, e.getMessage(), e);
                }
                // Child rows for attachments and addresses are deleted before the email row they
                // reference.
                attachmentRepository.deleteAllByEmail(email);
                emailAddressRepository.deleteAllByEmail(email);
                emailRepository.delete(email);
            }
        } catch (Exception e) {
            logger.warn("Unable to delete stored email data for transaction (transaction={}; S3 bucket={})",
                    transaction.getUuid(), s3BucketName, e);
        }
    }

    Email updateEmailData(Email emailToUpdate, OdfEmailMessage message) {
        // The update builds on the existing entity instead of a new one, and it touches neither S3
        // objects nor address or attachment rows.
        Email updatedEntity = new EmailConverter().withExistingEmail(emailToUpdate).convert(message);
        return emailRepository.update(updatedEntity);
    }

    private String getEmlFileName(UUID emailUuid, String mailboxAddress) {
        // For example, mailbox M and email UUID U give "email-fetch-component/M/U/U.eml".
        return S3_ROOT_FOLDER + "/" + mailboxAddress + "/" + emailUuid + "/" + emailUuid + ".eml";
    }
    public static String getAttachmentFileName(UUID emailUuid, UUID attachmentUuid, String attachmentFileName, String mailboxAddress) {
        // For example, attachment UUID A named "report.pdf" gives
        // "email-fetch-component/M/U/A-report.pdf", and the UUID prefix keeps two attachments with
        // the same name apart.
        return S3_ROOT_FOLDER + "/" + mailboxAddress + "/" + emailUuid + "/" + attachmentUuid + "-" + attachmentFileName;
    }

    private Email storeEmail(OdfEmailMessage message, Mailbox mailbox, Transaction transaction) {
        // Linking the entity to the transaction is what lets findByTransactionId find it later for
        // deletion.
        Email emailEntity = new EmailConverter()
                .withMailbox(mailbox)
                .withTransaction(transaction)
                .convert(message);
        return emailRepository.create(emailEntity);
    }
}
