/*
 * Ad hoc task that runs only when the current transaction carries an error status. It loads the
 * first error record stored for that transaction and hands it to an overridable hook. During
 * setup, afterConstruction resolves the mailbox named in the task input and creates a client for
 * it, keeping both in protected fields so subclasses can use them in the hook. By default the hook
 * throws an EmailProcessingException carrying the record, the mailbox and the client.
 */
package com.dorsadex.odf2.modules.email.task;

import com.dorsadex.dw.mail.Odf2EmailClient;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.modules.email.EmailFetchConfiguration;
import com.dorsadex.odf2.modules.email.EmailFetchModule;
import com.dorsadex.odf2.modules.email.exception.EmailProcessingException;
import com.dorsadex.odf2.modules.email.model.EmailErrorEntity;
import com.dorsadex.odf2.modules.email.model.Mailbox;
import com.dorsadex.odf2.modules.email.repository.EmailErrorRepository;
import com.dorsadex.odf2.modules.email.repository.EmailRepository;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionModule;

import javax.inject.Inject;

/**
 * This Task processes errors happened during emails fetching. This task to be overwritten by adding post-processing
 * code for certain errors if needed.<p>{@see EmailErrorEntity}
 */
@BotTask
@Requires({EmailFetchModule.class, TransactionModule.class})
public class EmailErrorProcessingTask implements AdHocTask {

    private final CurrentTransaction transaction;
    private final EmailErrorRepository emailErrorRepository;
    private final EmailFetchConfiguration emailFetchConfiguration;
    private final EmailRepository emailRepository;
    private final EmailClientProvider emailClientProvider;
    private final TaskInput taskInput;

    protected Mailbox mailbox;
    protected Odf2EmailClient emailClient;

    @Inject
    public EmailErrorProcessingTask(CurrentTransaction transaction,
                                    EmailErrorRepository emailErrorRepository,
                                    EmailFetchConfiguration emailFetchConfiguration,
                                    EmailRepository emailRepository,
                                    EmailClientProvider emailClientProvider,
                                    TaskInput taskInput) {
        this.transaction = transaction;
        this.emailErrorRepository = emailErrorRepository;
        this.emailFetchConfiguration = emailFetchConfiguration;
        this.emailRepository = emailRepository;
        this.emailClientProvider = emailClientProvider;
        this.taskInput = taskInput;
    }

    @Override
    public void afterConstruction() {
        // When there is no error, the mailbox address variable is never read and no client is
        // built, so no vault lookup happens.
        if (shouldRun()) {
            String mailboxAddress = taskInput.getRequiredVariable(EmailFetchConfiguration.MAILBOX_ADDRESS_COLUMN);
            this.mailbox = emailFetchConfiguration.findMailbox(mailboxAddress);
            // This must follow the mailbox assignment, because getEmailClient reads the mailbox
            // field.
            this.emailClient = getEmailClient();
        }
    }

    @Override
    public boolean shouldRun() {
        return transaction.getErrorStatus().isPresent();
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        // Only one error record is processed per run, looked up by the transaction's id.
        EmailErrorEntity emailErrorEntity = emailErrorRepository.findFirstByTransactionId(transaction.getRequiredId());
        // refresh the related email before processing the error
        emailErrorEntity.getRelatedEmail().ifPresent(emailRepository::refresh);
        return processErrorEntity(taskInput, emailErrorEntity);
    }

    // Subclasses override this to handle particular errors. The default throws, so the task fails
    // with the stored error unless it is overridden.
    protected TaskRunnerOutput processErrorEntity(TaskInput taskInput, EmailErrorEntity emailErrorEntity) {
        throw new EmailProcessingException(emailErrorEntity, mailbox, emailClient);
    }

    // A subclass can override this to supply a different client; it is called from
    // afterConstruction once the mailbox is set.
    protected Odf2EmailClient getEmailClient() {
        return emailClientProvider.getEmailClient(mailbox);
    }
}
