/*
 * For each configured mailbox, applies the module's loop, running-time and polling settings to
 * that mailbox's monitor configuration. It then emits one output row carrying the mailbox's
 * address. MonitorMailboxTask reads the address back from the same column, so each row drives one
 * mailbox monitor.
 */
package com.dorsadex.odf2.modules.email.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.MultipleResults;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.modules.email.EmailFetchConfiguration;
import com.dorsadex.odf2.modules.email.EmailFetchModule;
import com.dorsadex.odf2.modules.email.model.Mailbox;
import com.dorsadex.odf2.transaction.task.monitor.MonitorConfigurationEntity;
import com.dorsadex.odf2.transaction.task.monitor.MonitorConfigurationRepository;
import com.dorsadex.odf2.transaction.task.monitor.MonitorModule;

import java.util.List;

import javax.inject.Inject;

@BotTask
@Requires({EmailFetchModule.class, MonitorModule.class})
public class UseAllMailboxesTask implements AdHocTask {

    private final EmailFetchConfiguration emailFetchConfiguration;
    private final MonitorConfigurationRepository monitorConfigurationRepository;

    @Inject
    public UseAllMailboxesTask(EmailFetchConfiguration emailFetchConfiguration,
                               MonitorConfigurationRepository monitorConfigurationRepository) {
        this.emailFetchConfiguration = emailFetchConfiguration;
        this.monitorConfigurationRepository = monitorConfigurationRepository;
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        MultipleResults multipleResults = new MultipleResults();
        List<Mailbox> mailboxes = emailFetchConfiguration.getMailboxes();

        for (Mailbox mailbox : mailboxes) {
            String address = mailbox.getAddress();
            // The configuration is saved before the row is added, so it is already stored by the
            // time the row's monitor runs.
            monitorConfigurationRepository.createOrUpdate(preconfigureMailboxMonitor(address));

            // Each row copies the task input and adds the address column, so the downstream
            // per-mailbox tasks keep the incoming columns.
            multipleResults.addRow(taskInput.asResult().withColumn(EmailFetchConfiguration.MAILBOX_ADDRESS_COLUMN, address));
        }

        return multipleResults;
    }

    // Builds the id "MonitorMailboxTask_<address>" through NamedMonitor, matching
    // MonitorMailboxTask's identity, and loads the stored configuration under that id.
    private MonitorConfigurationEntity preconfigureMailboxMonitor(String address) {
        NamedMonitor monitorIdentity = new NamedMonitor(address);
        String groupMonitorClass = monitorIdentity.getMonitorConfigurationId(MonitorMailboxTask.class.getSimpleName());
        MonitorConfigurationEntity monitorConfiguration = monitorConfigurationRepository.findByMonitorClass(groupMonitorClass);

        // Each setting is overridden only when the fetch configuration provides it; missing values
        // leave the stored ones unchanged.
        emailFetchConfiguration.getMaxLoops().ifPresent(monitorConfiguration::setMaxLoops);
        emailFetchConfiguration.getMaxRunningTime().ifPresent(monitorConfiguration::setMaxRunningTime);
        emailFetchConfiguration.getPollingInterval().ifPresent(monitorConfiguration::setPollingInterval);

        return monitorConfiguration;
    }
}
