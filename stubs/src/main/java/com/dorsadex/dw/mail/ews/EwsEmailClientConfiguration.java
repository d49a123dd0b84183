package com.dorsadex.dw.mail.ews;

import com.dorsadex.dw.mail.util.RetryStrategy;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

/**
 * Stand-in for the mail library's EWS settings. The host names the mail-store folder that plays
 * the Exchange server; the local store needs no sign-in and speaks no protocol version, so
 * credentials and version are accepted and not kept.
 */
public class EwsEmailClientConfiguration {

    private String host;
    private String mailbox;
    private RetryStrategy retryStrategy;

    private EwsEmailClientConfiguration() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getHost() {
        return host;
    }

    public String getMailbox() {
        return mailbox;
    }

    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public static final class Builder {
        private final EwsEmailClientConfiguration configuration = new EwsEmailClientConfiguration();

        public Builder withHost(String host) {
            configuration.host = host;
            return this;
        }

        public Builder withMailbox(String mailbox) {
            configuration.mailbox = mailbox;
            return this;
        }

        public Builder withBasicAuth(String user, String password) {
            return this;
        }

        public Builder withExchangeVersion(ExchangeVersion exchangeVersion) {
            return this;
        }

        public Builder withRetryStrategy(RetryStrategy retryStrategy) {
            configuration.retryStrategy = retryStrategy;
            return this;
        }

        public EwsEmailClientConfiguration build() {
            return configuration;
        }
    }
}
