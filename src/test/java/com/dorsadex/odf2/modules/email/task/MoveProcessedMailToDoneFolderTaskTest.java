/*
 * Checks the Done-Folder-Status text that MoveProcessedMailToDoneFolderTask reports, using mail
 * that TestBot keeps in a local store inside a temporary folder. Each case drops mail, creates the
 * folders it needs, runs the monitor to get a transaction and then runs the task through status.
 * The statuses are compared exactly, so any change to the task's wording must be made here too.
 */
package com.dorsadex.odf2.modules.email.task;

import static com.dorsadex.odf2.modules.email.TestBot.EWS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.modules.email.TestBot;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoveProcessedMailToDoneFolderTaskTest {

    /**
     * JUnit gives each test a fresh directory, so the mail stores of the two tests never share
     * files.
     */
    @TempDir
    Path root;

    @Test
    void movesTheProcessedMailToTheDoneFolder() throws Exception {
        TestBot bot = new TestBot(root);
        bot.drop(EWS, "Inbox", "a");
        // Both folders exist before the monitor runs. In reportsWhyAMailIsNotMoved they are
        // missing, and that transaction carries an error.
        bot.folder(EWS, "InProgress");
        Path done = bot.folder(EWS, "Done");
        Transaction transaction = bot.monitor(EWS).get(0);

        assertEquals("Message Moved to Done Folder Sucessfully", status(bot, EWS, transaction));
        // The id stays 'a' because the stub store's moveMessage keeps the file name and
        // markMessageAsRead renames a.eml to a.seen.eml.
        assertTrue(Files.exists(done.resolve("a.seen.eml")));
    }

    @Test
    void reportsWhyAMailIsNotMoved() throws Exception {
        TestBot bot = new TestBot(root);
        bot.drop(EWS, "Inbox", "a");
        Transaction failed = bot.monitor(EWS).get(0);
        assertEquals("Not Moving the Mail To Done Folder Because This Transaction Having an Error",
                status(bot, EWS, failed));

        bot.drop(TestBot.NO_DONE_FOLDER, "Inbox", "b");
        bot.folder(TestBot.NO_DONE_FOLDER, "InProgress");
        // This mailbox has an InProgress folder, but its configuration names no done folder.
        Transaction withoutDoneFolder = bot.monitor(TestBot.NO_DONE_FOLDER).get(0);
        assertEquals("Done folder name is not given in configuration",
                status(bot, TestBot.NO_DONE_FOLDER, withoutDoneFolder));

        // The next loop takes the mail that failed; it is then gone from the in-progress folder.
        Path inProgress = bot.folder(EWS, "InProgress");
        Transaction vanished = bot.monitor(EWS).get(0);
        // Files.delete throws if a.seen.eml is absent, so this step also shows that the retaken
        // mail lies in InProgress marked as read.
        Files.delete(inProgress.resolve("a.seen.eml"));
        assertEquals("Unable to Fect Message by InternetMessageId", status(bot, EWS, vanished));
    }

    /**
     * Runs the task for the given mailbox and transaction with empty input and reads one column;
     * the cast fails if the task returns any other result type.
     */
    private static String status(TestBot bot, String mailbox, Transaction transaction) {
        SingleResult result = (SingleResult) bot.task(MoveProcessedMailToDoneFolderTask.class, mailbox, transaction)
                .run(new TaskInput(Map.of()));
        return result.getColumns().get("Done-Folder-Status");
    }
}
