package com.dorsadex.dw.mail.graph;

import com.dorsadex.dw.mail.util.RetryStrategy;

/**
 * Stand-in for the mail library's Microsoft Graph settings. The endpoint names the mail-store
 * folder that plays the Graph service; the local store needs no sign-in, so client id, secret,
 * tenant and the debug flag are accepted and not kept.
 */
public class GraphEmailClientConfiguration {

    private final String endpoint;
    private final String mailbox;
    private final RetryStrategy retryStrategy;

    public GraphEmailClientConfiguration(String endpoint, String clientId, String clientSecret, String tenantId,
                                         String mailbox, RetryStrategy retryStrategy, boolean debug) {
        this.endpoint = endpoint;
        this.mailbox = mailbox;
        this.retryStrategy = retryStrategy;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getMailbox() {
        return mailbox;
    }

    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }
}
