/*
 * Stores two copies of the example mail in one monitor loop, then checks that address and
 * attachment lookups and deletions reach only one email.
 */
package com.dorsadex.odf2.modules.email.repository;

import static com.dorsadex.odf2.modules.email.TestBot.EWS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.odf2.modules.email.TestBot;
import com.dorsadex.odf2.modules.email.model.Email;
import com.dorsadex.odf2.modules.email.model.EmailAddress;
import com.dorsadex.odf2.modules.email.model.EmailAddress.AddressRole;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmailAddressRepositoryTest {

    @TempDir
    Path root;

    @Test
    void findsAddressesAndAttachmentsByEmailAndDeletesOnlyThoseOfOneEmail() throws Exception {
        TestBot bot = new TestBot(root);
        // Both copies fit in the batch size of two, and the InProgress folder lets the move
        // succeed, so one loop stores both.
        bot.drop(EWS, "Inbox", "a");
        bot.drop(EWS, "Inbox", "b");
        bot.folder(EWS, "InProgress");
        bot.monitor(EWS);
        List<Email> emails = bot.rows(Email.class);
        Email first = emails.get(0);
        EmailAddressRepository addresses = bot.get(EmailAddressRepository.class);
        AttachmentRepository attachments = bot.get(AttachmentRepository.class);

        // The example mail yields four address rows: two To, one Cc and one Reply-To.
        assertEquals(4, addresses.findByEmail(first).size());
        assertEquals(List.of("ews-bot@example.com", "graph-bot@example.com"), addresses(addresses, first, AddressRole.TO));
        assertEquals(List.of("carol@example.org"), addresses(addresses, first, AddressRole.CC));
        assertEquals(List.of("replies@example.org"), addresses(addresses, first, AddressRole.REPLY_TO));
        // Each email has four attachment rows, which count the entries unpacked from zips as well
        // as the attachments themselves.
        assertEquals(4, attachments.findByEmail(first).size());

        addresses.deleteAllByEmail(first);
        attachments.deleteAllByEmail(first);

        assertTrue(addresses.findByEmail(first).isEmpty());
        assertTrue(attachments.findByEmail(first).isEmpty());
        // The second copy still has its four addresses and four attachments, so each delete
        // reached only the email passed in.
        assertEquals(4, addresses.findByEmail(emails.get(1)).size());
        assertEquals(4, attachments.findByEmail(emails.get(1)).size());
    }

    private static List<String> addresses(EmailAddressRepository repository, Email email, AddressRole role) {
        // Sorting makes the comparison independent of the order in which the query returns rows.
        return repository.findByEmailAndRole(email, role).stream().map(EmailAddress::getAddress).sorted()
                .collect(Collectors.toList());
    }
}
