/*
 * Runs UseAllMailboxesTask twice on one TestBot, then checks the rows of the second run and the
 * monitor configurations that were stored.
 */
package com.dorsadex.odf2.modules.email.task;

import static com.dorsadex.odf2.modules.email.EmailFetchConfiguration.MAILBOX_ADDRESS_COLUMN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.MultipleResults;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.modules.email.TestBot;
import com.dorsadex.odf2.transaction.task.monitor.MonitorConfigurationEntity;
import com.dorsadex.odf2.transaction.task.monitor.MonitorConfigurationRepository;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UseAllMailboxesTaskTest {

    @TempDir
    Path root;

    @Test
    void emitsOneRowPerMailboxAndStoresItsMonitorConfigurationOnce() throws Exception {
        TestBot bot = new TestBot(root);
        // The 'run' column is expected back in every output row, next to the mailbox address.
        TaskInput input = new TaskInput(Map.of("run", "7"));

        // The first run only stores the configurations; its result is not checked.
        bot.get(UseAllMailboxesTask.class).run(input);
        MultipleResults result = (MultipleResults) bot.get(UseAllMailboxesTask.class).run(input);

        // List equality depends on order, so the rows must come in this mailbox order.
        assertEquals(List.of(
                        Map.of("run", "7", MAILBOX_ADDRESS_COLUMN, TestBot.EWS),
                        Map.of("run", "7", MAILBOX_ADDRESS_COLUMN, TestBot.GRAPH),
                        Map.of("run", "7", MAILBOX_ADDRESS_COLUMN, TestBot.NO_DONE_FOLDER)),
                result.getRows().stream().map(SingleResult::getColumns).collect(Collectors.toList()));
        // A second run updates the stored configurations instead of adding more.
        assertEquals(3, bot.rows(MonitorConfigurationEntity.class).size());
        // Each stored entry's monitor class is 'MonitorMailboxTask_' followed by the mailbox
        // address, here the EWS one.
        MonitorConfigurationEntity stored = bot.get(MonitorConfigurationRepository.class)
                .findByMonitorClass("MonitorMailboxTask_" + TestBot.EWS);
        assertEquals(3, stored.getMaxLoops());
    }
}
