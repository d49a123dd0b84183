/*
 * Polls one mailbox's inbox and turns each fetched message into a transaction. The constructor
 * reads the mailbox address from the task input. afterConstruction then resolves the Mailbox and
 * its client, and must run before queryTransactions, which reads both. queryTransactions fetches
 * one batch and handles its messages in order: store the message with the configured S3 bucket,
 * move it to the in-progress folder, update the stored data, then mark it as read. A failing step
 * writes an EmailErrorEntity, flags its transaction HAS_ERROR and ends the batch. Subclasses can
 * override filterEmailMessage to send messages to the filtered folder instead.
 */
package com.dorsadex.odf2.modules.email.task;

import com.dorsadex.dw.mail.EmailFolder;
import com.dorsadex.dw.mail.FetchOptions;
import com.dorsadex.dw.mail.Odf2EmailClient;
import com.dorsadex.dw.mail.OdfEmailMessage;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.modules.email.EmailFetchConfiguration;
import com.dorsadex.odf2.modules.email.EmailFetchModule;
import com.dorsadex.odf2.modules.email.exception.EmailFetchException;
import com.dorsadex.odf2.modules.email.model.Email;
import com.dorsadex.odf2.modules.email.model.EmailErrorEntity;
import com.dorsadex.odf2.modules.email.model.EmailTransactionStatus;
import com.dorsadex.odf2.modules.email.model.Mailbox;
import com.dorsadex.odf2.modules.email.repository.EmailErrorRepository;
import com.dorsadex.odf2.service.s3.S3Module;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.task.AdHocMonitorTask;
import com.dorsadex.odf2.transaction.task.monitor.MonitorIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor task keyed by one mailbox address, which serves as its monitor identity, as a
 * loop-record column and on every error entity.
 */
@BotTask
@Requires({EmailFetchModule.class, S3Module.class})
public class MonitorMailboxTask implements AdHocMonitorTask {

    private static final Logger logger = LoggerFactory.getLogger(MonitorMailboxTask.class);

    private final EmailClientProvider emailClientProvider;
    private final EmailFetchConfiguration emailFetchConfiguration;
    private final TransactionRepository transactionRepository;
    private final EmailErrorRepository emailErrorRepository;
    private final EmailStorage emailStorage;
    private final OdfTime odfTime;

    // Read once in the constructor and never reassigned, so one task instance always serves a
    // single mailbox.
    protected final String mailboxAddress;
    // Both this field and emailClient stay null until afterConstruction runs; they are protected
    // so subclasses can use them in the overridable hooks.
    protected Mailbox mailbox;
    protected Odf2EmailClient emailClient;

    @Inject
    public MonitorMailboxTask(EmailClientProvider emailClientProvider,
                              TaskInput taskInput,
                              EmailFetchConfiguration emailFetchConfiguration,
                              TransactionRepository transactionRepository,
                              EmailErrorRepository emailErrorRepository,
                              EmailStorage emailStorage,
                              OdfTime odfTime) {
        this.emailClientProvider = emailClientProvider;
        this.emailFetchConfiguration = emailFetchConfiguration;
        this.transactionRepository = transactionRepository;
        this.emailErrorRepository = emailErrorRepository;
        this.emailStorage = emailStorage;
        this.odfTime = odfTime;
        // The same variable name is written to loop records and to the rows from
        // UseAllMailboxesTask, which is how the mailbox address reaches this task.
        this.mailboxAddress = taskInput.getRequiredVariable(EmailFetchConfiguration.MAILBOX_ADDRESS_COLUMN);
    }

    @Override
    public MonitorIdentity getMonitorIdentity() {
        // NamedMonitor adds the address as a suffix, so each mailbox gets its own monitor
        // configuration id. UseAllMailboxesTask builds the id the same way from this class's
        // simple name, for example "MonitorMailboxTask_box1".
        return new NamedMonitor(mailboxAddress);
    }

    @Override
    public void afterCreatingLoopRecord(SingleResult loopRecord) {
        loopRecord.setColumn(EmailFetchConfiguration.MAILBOX_ADDRESS_COLUMN, mailboxAddress);
    }

    @Override
    public void afterConstruction() {
        // Order matters: getEmailClient reads the mailbox field, so the mailbox must be resolved
        // first.
        mailbox = emailFetchConfiguration.findMailbox(mailboxAddress);
        emailClient = getEmailClient();
    }

    @Override
    public Collection<Transaction> queryTransactions() {
        // The fetch sits outside the try below, so a fetch failure reaches the caller as an
        // EmailFetchException instead of being logged and producing an empty result.
        List<OdfEmailMessage> messages = fetchMessages();

        List<Transaction> transactions = new ArrayList<>();

        try {
            for (OdfEmailMessage message : messages) {

                // A filtered message adds nothing when its move succeeds. A failed move returns an
                // error transaction, which is added and ends the loop.
                if (filterEmailMessage(message)) {
                    Optional<Transaction> transaction = moveMessageToFilteredFolder(message);
                    if (transaction.isPresent()) {
                        transactions.add(transaction.get());
                        break;
                    }
                } else {
                    Transaction transaction = processMessage(message);
                    transactions.add(transaction);
                    // A non-blank error status means one of processMessage's steps failed. The
                    // loop stops there, so the remaining messages in the batch are not touched in
                    // this run.
                    if (StringUtils.isNotBlank(transaction.getErrorStatus())) {
                        break;
                    }
                }
            }
            return transactions;

        } catch (Exception e) {
            // Any other exception is logged, and the transactions collected before it are still
            // returned.
            logger.error("Unexpected error occurred during email messages processing (mailbox={})", mailbox, e);
        }

        return transactions;
    }

    // Protected so a subclass can build the client differently; it is called from
    // afterConstruction once mailbox is set.
    protected Odf2EmailClient getEmailClient() {
        return emailClientProvider.getEmailClient(mailbox);
    }

    // Hook that defaults to false, so unless a subclass overrides it every message goes through
    // processMessage.
    protected boolean filterEmailMessage(OdfEmailMessage message) {
        return false;
    }

    // Returns empty on success. A transaction is created only when the move fails, to carry the
    // WARN error record and the HAS_ERROR status.
    protected Optional<Transaction> moveMessageToFilteredFolder(OdfEmailMessage message) {
        try {
            emailClient.moveMessage(
                    message,
                    EmailFolder.named(mailbox.getFilteredFolder())
            );
            return Optional.empty();

        } catch (Exception e) {
            Transaction transaction = transactionRepository.startNewTransaction(EmailTransactionStatus.NEW);

            String errorMsg = String.format("Unable to move message to filtered folder (mailbox=%s; message=%s; transaction=%s)",
                    mailbox, message, transaction.getUuid());
            logger.warn(errorMsg, e);

            createErrorEntity(new EmailErrorEntity.Builder()
                    .transaction(transaction)
                    .severity(EmailErrorEntity.Severity.WARN)
                    .emailOperation(EmailErrorEntity.EmailOperation.MOVE_TO_FILTERED)
                    .message(errorMsg)
                    .relatedEmailId(message.getId().orElse(""))
                    .cause(e));

            setErrorStatus(transaction);

            return Optional.of(transaction);
        }
    }

    // Fetches at most one batch of the mailbox's batch size from its inbox folder. The stream is
    // collected inside the try, so errors raised while iterating are wrapped as well.
    protected List<OdfEmailMessage> fetchMessages() {
        try {
            return emailClient
                    .fetchMessages(
                            EmailFolder.named(mailbox.getInboxFolder()),
                            new FetchOptions().batchSize(mailbox.getBatchSize()))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            String errorMsg = String.format("Unable to fetch emails (mailbox=%s; inbox folder=%s; batch size=%s)",
                    mailbox,
                    mailbox.getInboxFolder(),
                    mailbox.getBatchSize());
            throw new EmailFetchException(errorMsg, e, mailbox, emailClient);
        }
    }

    // Starts a NEW transaction first, so every outcome, success or failure, returns a transaction.
    // Each step returns as soon as it fails, and later steps depend on the results of earlier
    // ones.
    protected Transaction processMessage(OdfEmailMessage message) {
        Transaction transaction = transactionRepository.startNewTransaction(EmailTransactionStatus.NEW);
        String s3BucketName = emailFetchConfiguration.getS3Bucket();
        String mailBoxAddress = mailbox.getAddress();
        Email emailEntity;
        try {
            emailEntity = emailStorage.storeEmailMessage(message, mailbox, transaction, s3BucketName, mailBoxAddress);
        } catch (Exception e) {
            String errorMsg = String.format("Unable to store email message (mailbox=%s; message=%s; S3 bucket=%s; transaction=%s)",
                    mailbox, message, s3BucketName, transaction.getUuid());
            logger.warn(errorMsg, e);

            // Cleans up whatever storing managed to write under this transaction before the
            // failure. No Email entity exists yet, so the error refers to the message by its id
            // rather than by relatedEmail.
            emailStorage.deleteEmailData(transaction, s3BucketName, mailBoxAddress);

            createErrorEntity(new EmailErrorEntity.Builder()
                    .transaction(transaction)
                    .severity(EmailErrorEntity.Severity.ERROR)
                    .emailOperation(EmailErrorEntity.EmailOperation.STORE)
                    .message(errorMsg)
                    .relatedEmailId(message.getId().orElse(""))
                    .cause(e));

            setErrorStatus(transaction);

            return transaction;
        }

        OdfEmailMessage movedMessage;
        try {
            // Later steps use the message returned by the move rather than the original one.
            movedMessage = emailClient.moveMessage(
                    message,
                    EmailFolder.named(mailbox.getInProgressFolder()));
        } catch (Exception e) {
            String errorMsg = String.format("Unable to move message to in progress folder (mailbox=%s; message=%s; transaction=%s)",
                    mailbox, message, transaction.getUuid());
            logger.warn(errorMsg, e);

            createErrorEntity(new EmailErrorEntity.Builder()
                    .transaction(transaction)
                    .severity(EmailErrorEntity.Severity.ERROR)
                    .emailOperation(EmailErrorEntity.EmailOperation.MOVE_TO_IN_PROGRESS)
                    .message(errorMsg)
                    .relatedEmail(emailEntity)
                    .cause(e));

            setErrorStatus(transaction);

            return transaction;
        }
        try {
            // Reassigned so that the error records of later steps refer to the updated entity.
            emailEntity = emailStorage.updateEmailData(emailEntity, movedMessage);
        } catch (Exception e) {
            String errorMsg = String.format("Unable to update stored email data (mailbox=%s; message=%s; transaction=%s)",
                    mailbox, movedMessage, transaction.getUuid());
            logger.warn(errorMsg, e);

            createErrorEntity(new EmailErrorEntity.Builder()
                    .transaction(transaction)
                    .severity(EmailErrorEntity.Severity.ERROR)
                    .emailOperation(EmailErrorEntity.EmailOperation.STORE)
                    .message(errorMsg)
                    .relatedEmail(emailEntity)
                    .cause(e));

            setErrorStatus(transaction);

            return transaction;
        }

        try {
            // A failure here is recorded as WARN, yet it still sets HAS_ERROR, which also stops
            // the rest of the batch in queryTransactions.
            emailClient.markMessageAsRead(movedMessage);
        } catch (Exception e) {
            String errorMsg = String.format("Unable to mark message as read (mailbox=%s; message=%s; transaction=%s)",
                    mailbox, movedMessage, transaction.getUuid());
            logger.warn(errorMsg, e);

            createErrorEntity(new EmailErrorEntity.Builder()
                    .transaction(transaction)
                    .severity(EmailErrorEntity.Severity.WARN)
                    .emailOperation(EmailErrorEntity.EmailOperation.MARK_AS_READ)
                    .message(errorMsg)
                    .relatedEmail(emailEntity)
                    .cause(e));

            setErrorStatus(transaction);

            return transaction;
        }

        return transaction;
    }

    // Persists the status at once, so the flag is stored even though the caller only returns the
    // transaction.
    private void setErrorStatus(Transaction transaction) {
        transaction.setErrorStatus(EmailTransactionStatus.HAS_ERROR);
        transactionRepository.update(transaction);
    }

    // Adds the mailbox address and the current time to every error entity, so callers set only the
    // fields specific to their step.
    private void createErrorEntity(EmailErrorEntity.Builder builder) {
        EmailErrorEntity entity = builder
                .mailboxAddress(mailboxAddress)
                .timeCreated(odfTime.dateNow())
                .build();

        emailErrorRepository.create(entity);
    }

}
