package com.dorsadex.dw.mail.graph;

import com.dorsadex.dw.mail.MailStoreClient;

import java.nio.file.Path;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the mail library's Microsoft Graph client: it works on the local mail store whose
 * folder is the configured endpoint, in the mailbox's subfolder.
 */
public class GraphEmailClient extends MailStoreClient {

    public GraphEmailClient(GraphEmailClientConfiguration configuration) {
        super(Path.of(configuration.getEndpoint()).resolve(configuration.getMailbox()),
                configuration.getRetryStrategy(), LoggerFactory.getLogger(GraphEmailClient.class));
    }
}
