/*
 * Runs a monitor loop to obtain a transaction, then checks that the error task runs only when that
 * transaction has an error status, and that it rethrows the stored error.
 */
package com.dorsadex.odf2.modules.email.task;

import static com.dorsadex.odf2.modules.email.TestBot.EWS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.modules.email.TestBot;
import com.dorsadex.odf2.modules.email.exception.EmailProcessingException;
import com.dorsadex.odf2.modules.email.model.EmailErrorEntity;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmailErrorProcessingTaskTest {

    @TempDir
    Path root;

    @Test
    void isSkippedForATransactionWithoutErrorStatus() throws Exception {
        TestBot bot = new TestBot(root);
        bot.drop(EWS, "Inbox", "a");
        // With InProgress present the move succeeds, so the transaction carries no error status.
        bot.folder(EWS, "InProgress");
        Transaction transaction = bot.monitor(EWS).get(0);

        EmailErrorProcessingTask task = bot.task(EmailErrorProcessingTask.class, EWS, transaction);
        task.afterConstruction();

        assertFalse(task.shouldRun());
    }

    @Test
    void raisesTheStoredErrorWithItsRefreshedEmail() throws Exception {
        TestBot bot = new TestBot(root);
        bot.drop(EWS, "Inbox", "a");
        // No InProgress folder exists, so the move fails and the loop records a
        // MOVE_TO_IN_PROGRESS error on this transaction.
        Transaction transaction = bot.monitor(EWS).get(0);

        // The task must be built with the failed transaction as current, and afterConstruction
        // must run before shouldRun is asked.
        EmailErrorProcessingTask task = bot.task(EmailErrorProcessingTask.class, EWS, transaction);
        task.afterConstruction();
        assertTrue(task.shouldRun());
        // run rebuilds the stored error row as an EmailProcessingException that carries its
        // operation, severity and mailbox.
        EmailProcessingException exception = assertThrows(EmailProcessingException.class,
                () -> task.run(new TaskInput(Map.of())));

        assertEquals(EmailErrorEntity.EmailOperation.MOVE_TO_IN_PROGRESS, exception.getOperation());
        assertEquals(EmailErrorEntity.Severity.ERROR, exception.getSeverity());
        // The mailbox is both named and resolved to its configured entry.
        assertEquals(EWS, exception.getMailboxAddress());
        assertEquals(EWS, exception.getMailbox().getAddress());
        assertTrue(exception.getMessage().startsWith("Unable to move message to in progress folder"));
        // A loaded error holds only the email's id until the task refreshes it.
        assertEquals("Invoice 2026-117", exception.getRelatedEmail().get().getSubject());
    }
}
