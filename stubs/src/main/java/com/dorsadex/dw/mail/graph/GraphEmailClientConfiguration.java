package com.dorsadex.dw.mail.graph;

import com.dorsadex.dw.mail.util.RetryStrategy;

/**
 * Stand-in for the mail library's Microsoft Graph settings. The endpoint names the mail-store
 * folder that plays the Graph service.
 */
public class GraphEmailClientConfiguration {

    private final String endpoint;
    private final String clientId;
    private final String clientSecret;
    private final String tenantId;
    private final String mailbox;
    private final RetryStrategy retryStrategy;
    private final boolean debug;

    public GraphEmailClientConfiguration(String endpoint, String clientId, String clientSecret, String tenantId,
                                         String mailbox, RetryStrategy retryStrategy, boolean debug) {
        this.endpoint = endpoint;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.tenantId = tenantId;
        this.mailbox = mailbox;
        this.retryStrategy = retryStrategy;
        this.debug = debug;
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
