/*
 * Checks that EmailService picks a client by protocol name and that, against the folder mail
 * store, it finds a message by Message-ID and moves it to a done folder. Each client is built from
 * a hand-filled MailboxConfiguration whose endpoint is the store, so no monitor loop runs.
 */
package com.dorsadex.odf2.modules.email.service;

import static com.dorsadex.odf2.modules.email.TestBot.EWS;
import static com.dorsadex.odf2.modules.email.TestBot.GRAPH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.dw.mail.Odf2EmailClient;
import com.dorsadex.dw.mail.OdfEmailMessage;
import com.dorsadex.dw.mail.ews.EwsEmailClient;
import com.dorsadex.dw.mail.graph.GraphEmailClient;
import com.dorsadex.odf2.modules.email.TestBot;
import com.dorsadex.odf2.modules.email.model.MailboxConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmailServiceTest {

    @TempDir
    Path root;

    @Test
    void buildsTheClientOfTheConfiguredProtocol() throws Exception {
        TestBot bot = new TestBot(root);
        EmailService service = bot.get(EmailService.class);

        // Protocol names match regardless of case, and a name with no matching client gives null
        // rather than an exception.
        assertInstanceOf(EwsEmailClient.class, service.getodf2EmailClient(configuration(bot, "ews")));
        assertInstanceOf(GraphEmailClient.class, service.getodf2EmailClient(configuration(bot, "Graph")));
        assertNull(service.getodf2EmailClient(configuration(bot, "POP3")));
    }

    @Test
    void findsAMessageByItsMessageIdAndMovesItToTheDoneFolder() throws Exception {
        TestBot bot = new TestBot(root);
        // The mail is placed straight into InProgress, the folder the lookup searches.
        bot.drop(EWS, "InProgress", "a");
        Path done = bot.folder(EWS, "Done");
        EmailService service = bot.get(EmailService.class);
        Odf2EmailClient client = service.getodf2EmailClient(configuration(bot, "EWS"));

        // An unknown Message-ID returns null.
        assertNull(service.getOdfMessageByInternetMessageId(client, "InProgress", "<other@example.org>"));
        OdfEmailMessage message = service.getOdfMessageByInternetMessageId(client, "InProgress", TestBot.MESSAGE_ID);
        // Success is reported as this returned text, not as a boolean.
        assertEquals("Message Moved to Done Folder Sucessfully", service.moveProcessedMessageToDoneFolder(client, message, "Done"));
        assertTrue(Files.exists(done.resolve("a.eml")));
        // A failed move comes back as the exception's text.
        assertTrue(service.moveProcessedMessageToDoneFolder(client, message, "Done").contains("a.eml"));

        // The configured mailbox is opened, not the one of the vault's login account.
        bot.drop(GRAPH, "InProgress", "b");
        // The alias whose vault login is the EWS address is aimed at the GRAPH mailbox, and mail b
        // is found there, so the configured address decides which folders are read.
        MailboxConfiguration delegated = configuration(bot, "EWS");
        delegated.setMailboxAddress(GRAPH);
        assertNotNull(service.getOdfMessageByInternetMessageId(service.getodf2EmailClient(delegated), "InProgress",
                TestBot.MESSAGE_ID));
    }

    /**
     * Fills every field that either protocol reads, so one helper serves both clients; the mailbox
     * address defaults to EWS.
     */
    private static MailboxConfiguration configuration(TestBot bot, String protocol) {
        MailboxConfiguration configuration = new MailboxConfiguration();
        configuration.setProtocol(protocol);
        configuration.setSecretAlias("box");
        configuration.setEndpoint(bot.store.toString());
        configuration.setExchangeVersion("Exchange2010_SP2");
        configuration.setTenantId("tenant");
        configuration.setMailboxAddress(EWS);
        return configuration;
    }
}
