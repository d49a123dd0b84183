/*
 * Drives MonitorMailboxTask against the folder mail store and checks what one loop leaves behind:
 * transactions, stored rows, S3 objects and where each mail file ends up. Each failure case breaks
 * one step (S3 upload, move, read mark, update or fetch), then checks the single error row with
 * its operation and severity, and whether the batch stopped. In the tests with two mails, a
 * failure ends the loop after the first mail.
 */
package com.dorsadex.odf2.modules.email.task;

import static com.dorsadex.odf2.modules.email.TestBot.EWS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.dw.mail.OdfEmailMessage;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.modules.email.EmailFetchConfiguration;
import com.dorsadex.odf2.modules.email.TestBot;
import com.dorsadex.odf2.modules.email.exception.EmailFetchException;
import com.dorsadex.odf2.modules.email.model.Attachment;
import com.dorsadex.odf2.modules.email.model.Email;
import com.dorsadex.odf2.modules.email.model.EmailAddress;
import com.dorsadex.odf2.modules.email.model.EmailErrorEntity;
import com.dorsadex.odf2.modules.email.model.Mailbox;
import com.dorsadex.odf2.modules.email.repository.AttachmentRepository;
import com.dorsadex.odf2.modules.email.repository.EmailAddressRepository;
import com.dorsadex.odf2.modules.email.repository.EmailErrorRepository;
import com.dorsadex.odf2.modules.email.repository.EmailRepository;
import com.dorsadex.odf2.modules.email.service.EmailUnzipAttachementService;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonitorMailboxTaskTest {

    @TempDir
    Path root;

    @Test
    void storesOneBatchMovesItToInProgressAndMarksItRead() throws Exception {
        TestBot bot = new TestBot(root);
        bot.drop(EWS, "Inbox", "a");
        bot.drop(EWS, "Inbox", "b");
        bot.drop(EWS, "Inbox", "c");
        Path inProgress = bot.folder(EWS, "InProgress");

        List<Transaction> transactions = bot.monitor(EWS);

        // The batch size is two: the newest mail waits for the next loop.
        assertEquals(2, transactions.size());
        // A null error status marks a transaction whose steps all succeeded.
        assertTrue(transactions.stream().allMatch(transaction -> transaction.getErrorStatus() == null));
        // Moved mails appear in InProgress with .seen added to the name, which is how this store
        // records the read mark.
        assertTrue(Files.exists(inProgress.resolve("a.seen.eml")));
        assertTrue(Files.exists(inProgress.resolve("b.seen.eml")));
        assertTrue(Files.exists(bot.store.resolve(EWS).resolve("Inbox/c.eml")));

        // The first row stands for all of them, since every dropped mail is the same example.
        Email email = bot.rows(Email.class).get(0);
        assertEquals(EWS, email.getMailbox());
        assertEquals("Alice Sender <alice@example.org>", email.getFrom());
        assertEquals("Invoice 2026-117", email.getSubject());
        assertTrue(email.getText().startsWith("Hello,"));
        assertTrue(email.getHtml().startsWith("<p>Hello,"));
        assertEquals(TestBot.MESSAGE_ID, email.getMessageId());
        // S3 keeps the bucket as a folder under its root, and the stored key resolves inside it.
        assertTrue(Files.exists(bot.s3.resolve("bucket").resolve(email.getEmlFileName())));
        // Two mails at four addresses each.
        assertEquals(8, bot.rows(EmailAddress.class).size());

        List<Attachment> attachments = bot.rows(Attachment.class);
        // Eight rows are two mails at four each: the plain attachment, documents.zip itself, its
        // entry named after the zip without its extension, and the nested scans.zip entry named
        // after that archive in full.
        assertEquals(8, attachments.size());
        assertEquals(List.of("delivery-note.txt", "documents.zip", "documents_invoice.txt", "documents_scans.zip_scan1.txt"),
                attachments.stream().filter(attachment -> attachment.getEmail().getUuid().equals(email.getUuid()))
                        .map(Attachment::getFileName).sorted().collect(Collectors.toList()));
        // documentLink holds the key of the extracted content, so the nested entry's text can be
        // read from the bucket.
        assertEquals("Scanned page 1\n", Files.readString(bot.s3.resolve("bucket").resolve(attachments.stream()
                .filter(attachment -> attachment.getFileName().endsWith("scan1.txt")).findFirst().get().getDocumentLink())));
    }

    @Test
    void aStoreFailureLeavesNoPartialEmailAndEndsTheBatch() throws Exception {
        // S3 fails when its root is a file, after the email and its addresses were written.
        TestBot bot = new TestBot(root, Files.writeString(root.resolve("not-a-folder"), ""));
        bot.drop(EWS, "Inbox", "a");
        bot.drop(EWS, "Inbox", "b");
        bot.folder(EWS, "InProgress");

        List<Transaction> transactions = bot.monitor(EWS);

        // Only mail a was tried, because the failure ended the loop before b.
        assertEquals(1, transactions.size());
        assertEquals("HAS_ERROR", transactions.get(0).getErrorStatus());
        // No email or address rows survive, so the writes made before the upload were undone.
        assertTrue(bot.rows(Email.class).isEmpty());
        assertTrue(bot.rows(EmailAddress.class).isEmpty());
        EmailErrorEntity error = onlyError(bot, EmailErrorEntity.EmailOperation.STORE, EmailErrorEntity.Severity.ERROR);
        // With no email row to link to, the error keeps the mail's store id instead.
        assertEquals("a", error.getRelatedEmailId());
        assertEquals(EWS, error.getMailboxAddress());
        assertTrue(error.getCauseMessage().startsWith("OdfFrameworkException: Unable to upload"));
        // Both files are still in the inbox, so a failed store moves nothing.
        assertEquals(2, Files.list(bot.store.resolve(EWS).resolve("Inbox")).count());
    }

    @Test
    void aMoveFailureKeepsTheStoredEmailAndTheMailInTheInbox() throws Exception {
        TestBot bot = new TestBot(root);
        // No InProgress folder is created, so the move fails after the email has been stored.
        bot.drop(EWS, "Inbox", "a");

        List<Transaction> transactions = bot.monitor(EWS);

        assertEquals("HAS_ERROR", transactions.get(0).getErrorStatus());
        EmailErrorEntity error = onlyError(bot, EmailErrorEntity.EmailOperation.MOVE_TO_IN_PROGRESS,
                EmailErrorEntity.Severity.ERROR);
        // Here the error links to the stored email row rather than to a store id.
        assertEquals(bot.rows(Email.class).get(0).getUuid(), error.getRelatedEmail().get().getUuid());
        assertTrue(Files.exists(bot.store.resolve(EWS).resolve("Inbox/a.eml")));
    }

    @Test
    void aMarkAsReadFailureIsAWarningThatStillEndsTheBatch() throws Exception {
        TestBot bot = new TestBot(root);
        bot.drop(EWS, "Inbox", "a");
        bot.drop(EWS, "Inbox", "b");
        // A folder in the way of the read mark makes marking fail.
        Files.createDirectories(bot.folder(EWS, "InProgress").resolve("a.seen.eml"));

        List<Transaction> transactions = bot.monitor(EWS);

        // The warning still ends the loop after mail a.
        assertEquals(1, transactions.size());
        assertEquals("HAS_ERROR", transactions.get(0).getErrorStatus());
        onlyError(bot, EmailErrorEntity.EmailOperation.MARK_AS_READ, EmailErrorEntity.Severity.WARN);
        // The move happened before the marking failed, so the file sits unmarked in InProgress.
        assertTrue(Files.exists(bot.store.resolve(EWS).resolve("InProgress/a.eml")));
    }

    @Test
    void anUpdateFailureAfterTheMoveIsRecordedOnTheTransaction() throws Exception {
        TestBot bot = new TestBot(root);
        bot.drop(EWS, "Inbox", "a");
        bot.drop(EWS, "Inbox", "b");
        bot.folder(EWS, "InProgress");
        // Subclassing EmailStorage with the real repositories and services makes only
        // updateEmailData fail, so every other step runs as usual.
        EmailStorage failingUpdate = new EmailStorage(bot.get(EmailRepository.class), bot.get(EmailAddressRepository.class),
                bot.get(AttachmentRepository.class), bot.get(S3Service.class), bot.get(EmailUnzipAttachementService.class)) {
            @Override
            Email updateEmailData(Email emailToUpdate, OdfEmailMessage message) {
                throw new IllegalStateException("The database went away");
            }
        };
        // The task is built directly rather than through TestBot so that the failing storage is
        // injected; afterConstruction still precedes queryTransactions.
        MonitorMailboxTask task = new MonitorMailboxTask(bot.get(EmailClientProvider.class),
                new TaskInput(Map.of(EmailFetchConfiguration.MAILBOX_ADDRESS_COLUMN, EWS)),
                bot.get(EmailFetchConfiguration.class), bot.get(TransactionRepository.class),
                bot.get(EmailErrorRepository.class), failingUpdate, bot.get(OdfTime.class));
        task.afterConstruction();

        List<Transaction> transactions = List.copyOf(task.queryTransactions());

        assertEquals(1, transactions.size());
        assertEquals("HAS_ERROR", transactions.get(0).getErrorStatus());
        EmailErrorEntity error = onlyError(bot, EmailErrorEntity.EmailOperation.STORE, EmailErrorEntity.Severity.ERROR);
        // The email row written before the update stays, and the error links to it.
        assertEquals(bot.rows(Email.class).get(0).getUuid(), error.getRelatedEmail().get().getUuid());
        // The file reached InProgress, so the move took place even though the update failed.
        assertTrue(Files.exists(bot.store.resolve(EWS).resolve("InProgress/a.eml")));
    }

    @Test
    void aFetchFailureLeavesTheQueryAsEmailFetchException() throws Exception {
        TestBot bot = new TestBot(root);

        // No folders exist, so fetching the inbox fails; the exception leaves queryTransactions
        // unhandled and names the inbox folder.
        EmailFetchException exception = assertThrows(EmailFetchException.class, () -> bot.monitor(EWS));

        assertEquals(EWS, exception.getMailbox().getAddress());
        assertTrue(exception.getMessage().contains("inbox folder=Inbox"));
        // No transaction is created by a loop that fetched nothing.
        assertTrue(bot.rows(Transaction.class).isEmpty());
    }

    @Test
    void theClientProviderRejectsAnUnknownApiAndABlankEndpoint() throws Exception {
        EmailClientProvider provider = new TestBot(root).get(EmailClientProvider.class);
        Mailbox mailbox = new Mailbox();
        mailbox.setAddress(EWS);
        mailbox.setAuthenticationAlias("box");

        // A Mailbox with no api set is rejected with null in the message.
        assertEquals("Unknown email api: null",
                assertThrows(IllegalArgumentException.class, () -> provider.getEmailClient(mailbox)).getMessage());
        mailbox.setMailApi(Mailbox.MailApi.EWS);
        // An endpoint of only whitespace counts as missing.
        mailbox.setEwsEndpoint(" ");
        assertEquals("EWS endpoint is missing",
                assertThrows(IllegalArgumentException.class, () -> provider.getEmailClient(mailbox)).getMessage());
    }

    private static EmailErrorEntity onlyError(TestBot bot, EmailErrorEntity.EmailOperation operation,
                                              EmailErrorEntity.Severity severity) throws Exception {
        // Each failure test expects exactly one error row, and its operation and severity are
        // checked here.
        List<EmailErrorEntity> errors = bot.rows(EmailErrorEntity.class);
        assertEquals(1, errors.size());
        assertEquals(operation, errors.get(0).getEmailOperation());
        assertEquals(severity, errors.get(0).getSeverity());
        return errors.get(0);
    }
}
