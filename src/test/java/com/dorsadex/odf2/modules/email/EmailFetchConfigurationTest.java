/*
 * Loads the configuration that TestBot writes, then checks its values and how a mailbox is looked
 * up by address.
 */
package com.dorsadex.odf2.modules.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.modules.email.model.Mailbox;

import java.nio.file.Path;
import java.util.Optional;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmailFetchConfigurationTest {

    @TempDir
    Path root;

    @Test
    void readsTheJsonConfigurationAndFindsMailboxesIgnoringCase() throws Exception {
        // TestBot's JSON sets maxloops to 3 and gives no polling interval, so the first value is
        // present and the second is empty; it lists three mailboxes.
        EmailFetchConfiguration configuration = new TestBot(root).get(EmailFetchConfiguration.class);

        assertEquals(Optional.of(3), configuration.getMaxLoops());
        assertEquals(Optional.empty(), configuration.getPollingInterval());
        assertEquals("bucket", configuration.getS3Bucket());
        assertEquals(3, configuration.getMailboxes().size());
        // The mixed-case address resolves to the EWS mailbox, so lookup ignores case.
        Mailbox mailbox = configuration.findMailbox("BOX@Example.COM");
        assertEquals(TestBot.EWS, mailbox.getAddress());
        assertEquals(ExchangeVersion.Exchange2010_SP2, mailbox.getEwsExchangeVersion());
        assertEquals(Mailbox.MailApi.GRAPH, configuration.findMailbox(TestBot.GRAPH).getMailApi());
        // An address that is not in the list throws rather than returning null.
        assertThrows(OdfFrameworkException.class, () -> configuration.findMailbox("other@example.com"));
    }
}
