/*
 * Builds a mail client from a MailboxConfiguration, then uses such a client to find a message by
 * its internet message id and move it into another folder. Client creation fetches credentials
 * from the secrets vault and picks the Graph or EWS implementation from the protocol string. An
 * unknown protocol gives null. The lookup and move methods take the client built here as their
 * first argument, so the usual order is to build the client, fetch the message, then move it.
 */
package com.dorsadex.odf2.modules.email.service;

import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.dw.mail.EmailFolder;
import com.dorsadex.dw.mail.FetchOptions;
import com.dorsadex.dw.mail.Odf2EmailClient;
import com.dorsadex.dw.mail.OdfEmailMessage;
import com.dorsadex.dw.mail.ews.EwsEmailClient;
import com.dorsadex.dw.mail.ews.EwsEmailClientConfiguration;
import com.dorsadex.dw.mail.graph.GraphEmailClient;
import com.dorsadex.dw.mail.graph.GraphEmailClientConfiguration;
import com.dorsadex.dw.mail.util.RetryStrategy;
import com.dorsadex.odf2.modules.email.model.MailboxConfiguration;
import com.dorsadex.odf2.service.vault.SecretsVaultService;

import java.util.Objects;

import javax.inject.Inject;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class EmailService {

    private final Logger logger;
    private final SecretsVaultService secretsVaultService;

    @Inject
    public EmailService(Logger logger, SecretsVaultService secretsVaultService) {
        this.logger = logger;
        this.secretsVaultService = secretsVaultService;
    }

    public Odf2EmailClient getodf2EmailClient(MailboxConfiguration mailboxConfiguration) {
        // One retry strategy instance is shared with whichever client is built below.
        RetryStrategy retryStrategy = new RetryStrategy(1);
        // The vault lookup runs before the protocol is checked, so it also runs for an unsupported
        // protocol.
        SecureEntryDTO secureEntryDto = secretsVaultService.getEntry(mailboxConfiguration.getSecretAlias());
        Odf2EmailClient odf2EmailClient = null;
        if (mailboxConfiguration.getProtocol().equalsIgnoreCase("GRAPH")) {
            // The Graph path uses the endpoint, tenant and mailbox address as given, without the
            // blank checks the EWS path applies.
            odf2EmailClient = new GraphEmailClient(
                    new GraphEmailClientConfiguration(mailboxConfiguration.getEndpoint(), secureEntryDto.getKey(),
                            secureEntryDto.getValue(), mailboxConfiguration.getTenantId(),
                            mailboxConfiguration.getMailboxAddress(), retryStrategy, false));
        } else if (mailboxConfiguration.getProtocol().equalsIgnoreCase("EWS")) {
            // A blank endpoint or mailbox address stops the build here with
            // IllegalArgumentException. An unknown or null version name makes valueOf throw first.
            odf2EmailClient = new EwsEmailClient(EwsEmailClientConfiguration.builder()
                    .withHost(requireNotBlank(mailboxConfiguration.getEndpoint(), "EWS endpoint"))
                    .withMailbox(requireNotBlank(mailboxConfiguration.getMailboxAddress(), "Mailbox address"))
                    .withBasicAuth(secureEntryDto.getKey(), secureEntryDto.getValue())
                    .withExchangeVersion(Objects.requireNonNull(ExchangeVersion.valueOf(mailboxConfiguration.getExchangeVersion()), "Exchange version is missing"))
                    .withRetryStrategy(retryStrategy).build(), logger);
        } else {
            // No exception is raised for an unknown protocol. The method logs it and returns null,
            // so callers have to check the result before using it.
            logger.error("Email protocol {} is not supported. Currently supported protocols are GRAPH and EWS",
                    mailboxConfiguration.getProtocol());
        }
        return odf2EmailClient;
    }

    public OdfEmailMessage getOdfMessageByInternetMessageId(Odf2EmailClient odf2EmailClient, String folderName,
            String internetMessageId) {
        // Optional.orElse(null) turns "not found" into null, so a caller has to check the result
        // before passing it to moveProcessedMessageToDoneFolder.
        return odf2EmailClient
                .fetchMessageByInternetMessageId(EmailFolder.named(folderName), internetMessageId, new FetchOptions())
                .orElse(null);
    }

    public String moveProcessedMessageToDoneFolder(Odf2EmailClient odf2EmailClient, OdfEmailMessage odfEmailMessage,
            String doneFolderName) {
        // Every Exception is caught, so this method never throws one; its outcome is reported only
        // through the returned string.
        try {
            odf2EmailClient.moveMessage(odfEmailMessage, EmailFolder.named(doneFolderName));
            // Callers can tell success apart only by this exact text. On failure they get the
            // exception's toString, meaning its class name and message.
            return "Message Moved to Done Folder Sucessfully";
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * isNotBlank rejects null, "" and whitespace-only text. For example, "  " with label "EWS
     * endpoint" throws IllegalArgumentException("EWS endpoint is missing").
     */
    private String requireNotBlank(String parameter, String errorMessage) {
        if (StringUtils.isNotBlank(parameter)) {
            return parameter;
        }
        throw new IllegalArgumentException(errorMessage + " is missing");
    }

}
