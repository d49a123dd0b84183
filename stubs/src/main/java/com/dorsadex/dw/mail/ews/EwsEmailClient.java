package com.dorsadex.dw.mail.ews;

import com.dorsadex.dw.mail.MailStoreClient;

import java.nio.file.Path;

import org.slf4j.Logger;

/**
 * Stand-in for the mail library's Exchange (EWS) client: it works on the local mail store whose
 * folder is the configured host, in the mailbox's subfolder.
 */
public class EwsEmailClient extends MailStoreClient {

    public EwsEmailClient(EwsEmailClientConfiguration configuration, Logger logger) {
        super(Path.of(configuration.getHost()).resolve(configuration.getMailbox()),
                configuration.getRetryStrategy(), logger);
    }
}
