/*
 * Moves the email linked to the current transaction from its mailbox's in-progress folder to the
 * done folder. The result is reported as text in a "Done-Folder-Status" column on the
 * transaction's output. run skips the move when there is no transaction or it has an error status.
 * Otherwise it finds the stored Email by transaction id and resolves the mailbox configuration
 * from the address stored with it. It then looks the message up by internet message id and moves
 * it. Exceptions inside run's main body are turned into status text rather than thrown.
 */
package com.dorsadex.odf2.modules.email.task;

import com.dorsadex.dw.mail.EmailFolder;
import com.dorsadex.dw.mail.FetchOptions;
import com.dorsadex.dw.mail.Odf2EmailClient;
import com.dorsadex.dw.mail.OdfEmailMessage;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.modules.email.EmailFetchConfiguration;
import com.dorsadex.odf2.modules.email.EmailFetchModule;
import com.dorsadex.odf2.modules.email.model.Email;
import com.dorsadex.odf2.modules.email.model.Mailbox;
import com.dorsadex.odf2.modules.email.repository.EmailRepository;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.TransactionResult;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * This task is used to move the processed mail to Done folder configured in the Email fetch mailbox.
 */

@BotTask
@Requires({EmailFetchModule.class, TransactionModule.class})
public class MoveProcessedMailToDoneFolderTask implements AdHocTask {
    private final EmailFetchConfiguration emailFetchConfiguration;
    private final CurrentTransaction transaction;
    private final EmailClientProvider emailClientProvider;
    private final EmailRepository emailRepository;
    private final Logger logger;

    @Inject
    public MoveProcessedMailToDoneFolderTask(EmailFetchConfiguration emailFetchConfiguration,
                                             CurrentTransaction transaction,
                                             EmailClientProvider emailClientProvider,
                                             EmailRepository emailRepository, Logger logger) {
        this.emailFetchConfiguration = emailFetchConfiguration;
        this.transaction = transaction;
        this.emailClientProvider = emailClientProvider;
        this.emailRepository = emailRepository;
        this.logger = logger;
    }
    
    // Protected so a subclass can supply a different client for a mailbox.
    protected Odf2EmailClient getEmailClient(Mailbox mailbox) {
        return emailClientProvider.getEmailClient(mailbox);
    }
    
    private OdfEmailMessage getOdfMessageByInternetMessageId(Odf2EmailClient odf2EmailClient, String folderName, String internetMessageId) {
        // Returns null when no message in the folder has that id; run checks for that case.
        return odf2EmailClient.fetchMessageByInternetMessageId(EmailFolder.named(folderName), internetMessageId,
                new FetchOptions()).orElse(null);
    }

    // Turns a failed move into the exception's string, so the status column shows either the fixed
    // success text or the error.
    private String moveProcessedMessageToDoneFolder(Odf2EmailClient odf2EmailClient, OdfEmailMessage odfEmailMessage, String doneFolderName) {
        try {
            odf2EmailClient.moveMessage(odfEmailMessage, EmailFolder.named(doneFolderName));
            return "Message Moved to Done Folder Sucessfully";
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        TransactionResult result = transaction.toTaskOutput();
        try {
            // Having no current transaction and having an error status both skip the move, with
            // the same status text.
            if (!transaction.isPresent()) {
                result.setColumn("Done-Folder-Status", "Not Moving the Mail To Done Folder Because This Transaction Having an Error");
                return result;
            }

            if (!transaction.hasNoErrorStatus()) {
                result.setColumn("Done-Folder-Status", "Not Moving the Mail To Done Folder Because This Transaction Having an Error");
                return result;
            }
            
            // The mailbox address stored with the Email decides which configured mailbox, and so
            // which folders and client, are used.
            Email emailToMoveDoneFolder = emailRepository.findFirstByTransactionId(transaction.getRequiredId());

            String mailboxAddress = emailToMoveDoneFolder.getMailbox();
            
            Mailbox mailbox = emailFetchConfiguration.findMailbox(mailboxAddress);
                        
            // A done folder name that is empty after trimming ends the task before any mail-server
            // call is made.
            if("".equals(mailbox.getDoneFolder().trim())) {
            	result.setColumn("Done-Folder-Status", "Done folder name is not given in configuration");
                return result;
            }

            Odf2EmailClient emailClient = getEmailClient(mailbox);
            String emailInternetMessageId = emailToMoveDoneFolder.getMessageId();
            OdfEmailMessage odfEmailMessage = null;
            try {
                // The message is looked up in the in-progress folder, because MonitorMailboxTask
                // moves messages there during processing.
                odfEmailMessage = getOdfMessageByInternetMessageId(emailClient,
                        mailbox.getInProgressFolder(),
                        emailInternetMessageId);

                if (odfEmailMessage == null) {
                    result.setColumn("Done-Folder-Status", "Unable to Fect Message by InternetMessageId");
                    return result;
                }

            } catch (Exception e) {
                logger.error("Exception in MoveProcessedMailToDoneFolderTask.run() while getting message using internetmessageId", e);
                result.setColumn("Done-Folder-Status", e.toString());
                return result;
            }

            try {
                result.setColumn("Done-Folder-Status", moveProcessedMessageToDoneFolder(emailClient,
                        odfEmailMessage,
                        mailbox.getDoneFolder()));
                return result;
            } catch (Exception e) {
                logger.error("Exception in MoveProcessedMailToDoneFolderTask.run() while moving message to done folder {}", e);
                result.setColumn("Done-Folder-Status", e.toString());
                return result;
            }


        } catch (Exception e) {
            // Catches failures from the repository and configuration lookups above; the result is
            // returned after this block with the exception message as status.
            logger.error("Unexpected error occurred during email messages moving to donefolder {}", e);
            result.setColumn("Done-Folder-Status", e.getMessage());

        }
        return result;
    }

}
