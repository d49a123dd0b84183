/*
 * Stores email attachments as Attachment rows with their content uploaded to S3, and expands ZIP
 * attachments into extra attachments. buildAttachments is the entry point. It always stores the
 * attachment itself, and when the MIME type mentions zip it runs the content through
 * RecursiveZipExtractor and stores each entry as its own row linked to the same email. Each stored
 * attachment is written twice: first created to get its UUID, then updated with the S3 file name
 * whose key includes that UUID.
 */
package com.dorsadex.odf2.modules.email.service;

import com.dorsadex.dw.mail.entity.EmailAttachment;
import com.dorsadex.odf2.modules.email.model.Attachment;
import com.dorsadex.odf2.modules.email.model.Email;
import com.dorsadex.odf2.modules.email.repository.AttachmentRepository;
import com.dorsadex.odf2.modules.email.service.zip.DataWrapper;
import com.dorsadex.odf2.modules.email.service.zip.RecursiveZipExtractor;
import com.dorsadex.odf2.modules.email.task.EmailStorage;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.service.s3.S3UploadResult;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailUnzipAttachementService {

    private final S3Service s3Service;

    private static final Logger logger = LoggerFactory.getLogger(EmailUnzipAttachementService.class);

    @Inject
    public EmailUnzipAttachementService(S3Service s3Service) {
        this.s3Service = s3Service;
    }

    public List<EmailAttachment> getAttachmentsRecursive(List<DataWrapper> fileDataWrapperList) {
        List<EmailAttachment> emailAttachmentList = new ArrayList<>();
        // The MIME type comes from Tika's name-based detection, so it depends on the entry's file
        // extension and not on its bytes. A new Tika instance is created for each entry.
        for (DataWrapper fileDataWrapper : fileDataWrapperList) {
            emailAttachmentList.add(
                    new EmailAttachment(fileDataWrapper.getName(), fileDataWrapper.getData(), new Tika().detect(fileDataWrapper.getName())));
        }
        return emailAttachmentList;
    }

    public List<EmailAttachment> unzip(byte[] originalDocumentData, String originalDocumentName) {
        logger.info("In unzip starts ");
        RecursiveZipExtractor recursiveZipExtractor = new RecursiveZipExtractor();

        // The base name given to the extractor is the one buildAttachments passes, with ".zip"
        // already removed.
        List<DataWrapper> extractedDataList = recursiveZipExtractor.recursiveExtract(originalDocumentData, originalDocumentName);
        return getAttachmentsRecursive(extractedDataList);
    }

    public void buildAttachments(EmailAttachment emailAttachment, Email email, String processingFolder, String mailbox,
            AttachmentRepository attachmentRepository) {
        // The match is a substring test, so any MIME type containing "zip" takes this branch. A
        // null MIME type throws NullPointerException here.
        if (emailAttachment.getMimeType().contains("zip")) {
            buildAttachment(emailAttachment, email, processingFolder, mailbox, attachmentRepository);
            // replace removes every ".zip" in the name, not only the suffix: "data.zip" becomes
            // "data", and "a.zip.zip" becomes "a". The archive itself was stored just before, so
            // the email ends up with the archive and each extracted entry as separate attachments.
            unzip(emailAttachment.getContent(), emailAttachment.getFileName().replace(".zip", ""))
                    .forEach(unzippedAttachment -> buildAttachment(unzippedAttachment, email, processingFolder, mailbox, attachmentRepository));
        } else {
            buildAttachment(emailAttachment, email, processingFolder, mailbox, attachmentRepository);
        }
    }

    private void buildAttachment(EmailAttachment emailAttachment, Email email, String processingFolder, String mailboxAddress,
            AttachmentRepository attachmentRepository) {
        Attachment attachment = new Attachment();
        attachment.setEmail(email);
        attachment.setFileName(emailAttachment.getFileName());
        attachment.setMimeType(emailAttachment.getMimeType());
        attachment.setContentId(emailAttachment.getContentId());
        attachment.setInline(emailAttachment.isInline());
        // The row is created first because its UUID, assigned on create, is part of the S3 key
        // built below. The returned instance is kept and used from here on.
        attachment = attachmentRepository.create(attachment);
        // The bucket is chosen by the processing folder name. The key combines the email UUID, the
        // attachment UUID, the file name and the mailbox address. If put throws, the row created
        // above remains without a document link.
        S3UploadResult uploadResult = s3Service.getBucket(processingFolder)
                .put(emailAttachment.getContent(),
                        EmailStorage.getAttachmentFileName(email.getUuid(), attachment.getUuid(), attachment.getFileName(), mailboxAddress));
        attachment.setDocumentLink(uploadResult.getFilename());
        // A second write stores the link from the upload result, finishing the create, upload,
        // update sequence.
        attachmentRepository.update(attachment);
    }
}
