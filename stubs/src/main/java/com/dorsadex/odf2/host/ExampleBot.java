package com.dorsadex.odf2.host;

import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.MultipleResults;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.modules.email.EmailFetchModule;
import com.dorsadex.odf2.modules.email.exception.EmailFetchException;
import com.dorsadex.odf2.modules.email.exception.EmailProcessingException;
import com.dorsadex.odf2.modules.email.task.EmailErrorProcessingTask;
import com.dorsadex.odf2.modules.email.task.MonitorMailboxTask;
import com.dorsadex.odf2.modules.email.task.MoveProcessedMailToDoneFolderTask;
import com.dorsadex.odf2.modules.email.task.UseAllMailboxesTask;
import com.dorsadex.odf2.service.ControlTowerServicesModule;
import com.dorsadex.odf2.service.s3.S3Module;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.task.monitor.MonitorConfigurationEntity;
import com.dorsadex.odf2.transaction.task.monitor.MonitorConfigurationRepository;
import com.dorsadex.odf2.transaction.task.monitor.MonitorModule;
import com.j256.ormlite.support.ConnectionSource;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import org.codejargon.feather.Feather;
import org.codejargon.feather.Provides;

/**
 * Example host: plays the part of the bot framework that loads the email-fetch module. It builds
 * one injector from the modules and runs the module's tasks in the order a bot runs them,
 * printing what they return.
 * <p>
 * Usage: {@code ExampleBot <configuration.json>}
 */
public class ExampleBot {

    private final TaskContext context = new TaskContext();
    private final Feather feather;

    public ExampleBot(Path configurationFile) {
        this.feather = Feather.with(new ControlTowerServicesModule(configurationFile), new S3Module(),
                new TransactionModule(), new MonitorModule(), new EmailFetchModule(), context);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: ExampleBot <configuration.json>");
            System.exit(2);
        }
        ExampleBot bot = new ExampleBot(Path.of(args[0]));
        bot.run();
        bot.feather.instance(ConnectionSource.class).close();
    }

    public void run() throws InterruptedException {
        context.set(new TaskInput(Map.of()), new CurrentTransaction(null));
        MultipleResults mailboxes = (MultipleResults) runTask(UseAllMailboxesTask.class);
        for (SingleResult mailbox : mailboxes.getRows()) {
            monitor(mailbox);
        }
    }

    /**
     * Loops the mailbox's monitor as its stored configuration says: at most maxLoops loops (one
     * when not set), within maxRunningTime, sleeping pollingInterval between loops.
     */
    private void monitor(SingleResult mailbox) throws InterruptedException {
        context.set(new TaskInput(mailbox.getColumns()), new CurrentTransaction(null));
        MonitorMailboxTask monitor = feather.instance(MonitorMailboxTask.class);
        monitor.afterConstruction();
        MonitorConfigurationEntity configuration = feather.instance(MonitorConfigurationRepository.class)
                .findByMonitorClass(monitor.getMonitorIdentity()
                        .getMonitorConfigurationId(MonitorMailboxTask.class.getSimpleName()));
        int maxLoops = configuration.getMaxLoops() == null ? 1 : configuration.getMaxLoops();
        Instant deadline = configuration.getMaxRunningTime() == null ? Instant.MAX
                : Instant.now().plus(Duration.parse(configuration.getMaxRunningTime()));
        Duration pollingInterval = configuration.getPollingInterval() == null ? Duration.ZERO
                : Duration.parse(configuration.getPollingInterval());

        for (int loop = 1; loop <= maxLoops && Instant.now().isBefore(deadline); loop++) {
            if (loop > 1) {
                Thread.sleep(pollingInterval.toMillis());
            }
            SingleResult loopRecord = new SingleResult().withColumn("monitor_loop", String.valueOf(loop));
            monitor.afterCreatingLoopRecord(loopRecord);
            try {
                for (Transaction transaction : monitor.queryTransactions()) {
                    System.out.printf("MonitorMailboxTask %s: %s%n", loopRecord, transaction);
                    context.set(new TaskInput(loopRecord.getColumns()), new CurrentTransaction(transaction));
                    try {
                        runTask(EmailErrorProcessingTask.class);
                    } catch (EmailProcessingException e) {
                        System.out.printf("EmailErrorProcessingTask: %s %s (mailbox=%s): %s%n", e.getOperation(),
                                e.getSeverity(), e.getMailboxAddress(), e.getMessage());
                    }
                    runTask(MoveProcessedMailToDoneFolderTask.class);
                }
            } catch (EmailFetchException e) {
                System.out.printf("MonitorMailboxTask %s ended: %s%n", loopRecord, e.getMessage());
                return;
            }
        }
    }

    private Object runTask(Class<? extends AdHocTask> taskClass) {
        AdHocTask task = feather.instance(taskClass);
        task.afterConstruction();
        if (!task.shouldRun()) {
            System.out.printf("%s: not run%n", taskClass.getSimpleName());
            return null;
        }
        Object output = task.run(context.input);
        System.out.printf("%s: %s%n", taskClass.getSimpleName(), output);
        return output;
    }

    /**
     * The input and transaction of the task being created; read anew for every task.
     */
    public static class TaskContext {
        private TaskInput input;
        private CurrentTransaction transaction;

        public void set(TaskInput input, CurrentTransaction transaction) {
            this.input = input;
            this.transaction = transaction;
        }

        @Provides
        public TaskInput taskInput() {
            return input;
        }

        @Provides
        public CurrentTransaction currentTransaction() {
            return transaction;
        }
    }
}
