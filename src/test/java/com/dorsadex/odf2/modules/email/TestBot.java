/*
 * Builds one injector for the email module from a configuration file that it writes under the
 * given root, and gives the tests helpers to stage mail and read back results. The mail store is a
 * folder tree of the form store/mailbox/folder holding .eml files; folder and drop fill it, and
 * all three configured mailboxes use the store as their endpoint. task loads the shared task
 * context before it asks the injector for an instance, and monitor uses task to run one polling
 * loop. rows reads a whole table through the injected connection source.
 */
package com.dorsadex.odf2.modules.email;

import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.host.ExampleBot;
import com.dorsadex.odf2.modules.email.task.MonitorMailboxTask;
import com.dorsadex.odf2.service.ControlTowerServicesModule;
import com.dorsadex.odf2.service.s3.S3Module;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.task.monitor.MonitorModule;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codejargon.feather.Feather;

/**
 * Joins the module as a bot does: one injector from EmailFetchModule and the framework modules,
 * over an in-memory H2 database and temporary folders for the mail store and S3.
 */
public class TestBot {

    /**
     * EWS has a batch size of 2 and is the login account of the vault alias box; GRAPH uses the
     * Graph api; NO_DONE_FOLDER has a blank done folder.
     */
    public static final String EWS = "box@example.com";
    public static final String GRAPH = "graph@example.com";
    public static final String NO_DONE_FOLDER = "nodone@example.com";
    /**
     * Message-ID header of the example mail, which every dropped copy shares.
     */
    public static final String MESSAGE_ID = "<invoice-2026-117@example.org>";

    public final Path store;
    public final Path s3;
    private final Feather feather;
    private final ExampleBot.TaskContext context = new ExampleBot.TaskContext();

    /**
     * S3 defaults to a folder under root; the other constructor lets a test point it somewhere
     * else, even at a file.
     */
    public TestBot(Path root) throws IOException {
        this(root, root.resolve("s3"));
    }

    public TestBot(Path root, Path s3) throws IOException {
        this.store = root.resolve("store");
        this.s3 = s3;
        // The random UUID gives each TestBot its own in-memory database, and DB_CLOSE_DELAY=-1
        // keeps that database alive between connections. The doubled backslashes reach the URL as
        // one backslash before the semicolon, so both RUNSCRIPT steps stay inside the INIT
        // setting.
        String configuration = """
                {"database.url": "jdbc:h2:mem:%s;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/odf-framework.sql'\\\\;RUNSCRIPT FROM 'classpath:db/email-fetch.sql'",
                 "s3.root": "%s", "email-fetch.s3bucket": "bucket", "email-fetch.monitor.maxloops": 3,
                 "email-fetch.mailboxes": [
                   {"address": "%s", "mailApi": "EWS", "ewsEndpoint": "%s", "ewsExchangeVersion": "Exchange2010_SP2",
                    "authenticationAlias": "box", "batchSize": 2, "inboxFolder": "Inbox",
                    "inProgressFolder": "InProgress", "doneFolder": "Done"},
                   {"address": "%s", "mailApi": "GRAPH", "graphEndpoint": "%4$s", "graphTenantId": "tenant",
                    "authenticationAlias": "box", "inboxFolder": "Inbox", "inProgressFolder": "InProgress", "doneFolder": "Done"},
                   {"address": "%s", "mailApi": "EWS", "ewsEndpoint": "%4$s", "ewsExchangeVersion": "Exchange2010_SP2",
                    "authenticationAlias": "box", "inboxFolder": "Inbox", "inProgressFolder": "InProgress", "doneFolder": " "}],
                 "vault.box.key": "%3$s", "vault.box.value": "secret"}
                """.formatted(UUID.randomUUID(), s3, EWS, store, GRAPH, NO_DONE_FOLDER);
        Path file = Files.writeString(root.resolve("config.json"), configuration);
        this.feather = Feather.with(new ControlTowerServicesModule(file), new S3Module(), new TransactionModule(),
                new MonitorModule(), new EmailFetchModule(), context);
    }

    public <T> T get(Class<T> type) {
        return feather.instance(type);
    }

    /**
     * Creates a task with the given mailbox address as input and the transaction as current.
     */
    public <T> T task(Class<T> type, String mailbox, Transaction current) {
        // The context holds one input and one transaction at a time, so each call replaces what
        // the previous task was given.
        context.set(new TaskInput(Map.of(EmailFetchConfiguration.MAILBOX_ADDRESS_COLUMN, mailbox)),
                new CurrentTransaction(current));
        return feather.instance(type);
    }

    public Path folder(String mailbox, String folder) throws IOException {
        return Files.createDirectories(store.resolve(mailbox).resolve(folder));
    }

    /**
     * Drops the example mail into a folder of the mailbox as the message with the given id.
     */
    public Path drop(String mailbox, String folder, String id) throws IOException {
        // The stub path is relative to the working directory, and Files.copy fails if the same id
        // was already dropped into that folder.
        return Files.copy(Path.of("stubs/example/invoice.eml"), folder(mailbox, folder).resolve(id + ".eml"));
    }

    /**
     * One monitor loop over the mailbox, as the host runs it.
     */
    public List<Transaction> monitor(String mailbox) {
        MonitorMailboxTask task = task(MonitorMailboxTask.class, mailbox, null);
        // afterConstruction has to run before queryTransactions, as it does on the host.
        task.afterConstruction();
        Collection<Transaction> transactions = task.queryTransactions();
        return new ArrayList<>(transactions);
    }

    public <T> List<T> rows(Class<T> entity) throws Exception {
        return DaoManager.createDao(get(ConnectionSource.class), entity).queryForAll();
    }
}
