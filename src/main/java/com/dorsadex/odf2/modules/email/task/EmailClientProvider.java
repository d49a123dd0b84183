/*
 * Builds a mail client for a configured mailbox, choosing an EWS client or a Graph client
 * according to the mailbox's API setting. The retry policy comes from the mailbox's retry count
 * and optional sleep duration. Credentials are fetched from the secrets vault under the mailbox's
 * authentication alias before either configuration is built. Required settings are checked while
 * the configuration is assembled, so a missing endpoint, address, tenant id or Exchange version
 * fails with an exception that names it.
 */
package com.dorsadex.odf2.modules.email.task;

import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.dw.mail.Odf2EmailClient;
import com.dorsadex.dw.mail.ews.EwsEmailClient;
import com.dorsadex.dw.mail.ews.EwsEmailClientConfiguration;
import com.dorsadex.dw.mail.graph.GraphEmailClient;
import com.dorsadex.dw.mail.graph.GraphEmailClientConfiguration;
import com.dorsadex.dw.mail.util.RetryStrategy;
import com.dorsadex.odf2.modules.email.model.Mailbox;
import com.dorsadex.odf2.service.vault.SecretsVaultService;

import java.time.Duration;
import java.util.Objects;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailClientProvider {

    private static final Logger logger = LoggerFactory.getLogger(EmailClientProvider.class);

    private final SecretsVaultService secretsVaultService;

    @Inject
    public EmailClientProvider(SecretsVaultService secretsVaultService) {
        this.secretsVaultService = secretsVaultService;
    }

    public Odf2EmailClient getEmailClient(Mailbox mailbox) {
        // Retries are never fewer than one, so a configured 0 or a negative count becomes 1. The
        // sleep duration must be ISO-8601 text that Duration.parse accepts, such as "PT30S"; blank
        // text selects the single-argument constructor instead.
        RetryStrategy retryStrategy = StringUtils.isNotBlank(mailbox.getSleepDuration())
                ? new RetryStrategy(Math.max(mailbox.getMaxRetries(), 1), Duration.parse(mailbox.getSleepDuration()))
                : new RetryStrategy(Math.max(mailbox.getMaxRetries(), 1));

        // The vault lookup runs before the API check, so it also happens for a mailbox whose API
        // is unsupported.
        SecureEntryDTO authentication = secretsVaultService
                .getEntry(mailbox.getAuthenticationAlias());

        if (mailbox.getMailApi() == Mailbox.MailApi.EWS) {
            // Only the EWS client receives this class's logger.
            return new EwsEmailClient(configureEwsClient(mailbox, authentication, retryStrategy), logger);
        } else if (mailbox.getMailApi() == Mailbox.MailApi.GRAPH) {
            return new GraphEmailClient(configureGraphClient(mailbox, authentication, retryStrategy));
        } else {
            // Any other value, including null, ends up here, because the two comparisons above are
            // reference checks against enum constants.
            throw new IllegalArgumentException("Unknown email api: " + mailbox.getMailApi());
        }
    }


    @Deprecated
    protected EwsEmailClientConfiguration configureEwsClient(Mailbox mailbox,
                                                             SecureEntryDTO authentication,
                                                             RetryStrategy retryStrategy) {
        // EWS uses basic authentication, with the mailbox address as the user name and the vault
        // entry's value as the password. The checks run in builder order, so a missing endpoint is
        // reported before a missing address.
        return EwsEmailClientConfiguration.builder()
                .withHost(requireNotBlank(mailbox.getEwsEndpoint(), "EWS endpoint"))
                .withMailbox(requireNotBlank(mailbox.getAddress(), "Mailbox address"))
                .withBasicAuth(mailbox.getAddress(), authentication.getValue())
                .withExchangeVersion(Objects.requireNonNull(mailbox.getEwsExchangeVersion(), "Exchange version is missing"))
                .withRetryStrategy(retryStrategy)
                .build();
    }

    protected GraphEmailClientConfiguration configureGraphClient(Mailbox mailbox,
                                                                 SecureEntryDTO authentication,
                                                                 RetryStrategy retryStrategy) {
        // The vault entry's key and value are passed positionally as the second and third
        // arguments, so their order must match the constructor's parameters.
        return new GraphEmailClientConfiguration(
                requireNotBlank(mailbox.getGraphEndpoint(), "Graph API endpoint"),
                authentication.getKey(),
                authentication.getValue(),
                requireNotBlank(mailbox.getGraphTenantId(), "Graph API tenant id"),
                requireNotBlank(mailbox.getAddress(), "Mailbox address"),
                retryStrategy,
                false
        );
    }

    /**
     * Blank means null, empty or whitespace only, and the message gains " is missing", for example
     * "EWS endpoint is missing".
     */
    private String requireNotBlank(String parameter, String errorMessage) {
        if (StringUtils.isNotBlank(parameter)) {
            return parameter;
        } else {
            throw new IllegalArgumentException(errorMessage + " is missing");
        }
    }

}
