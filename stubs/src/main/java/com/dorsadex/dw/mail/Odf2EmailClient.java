package com.dorsadex.dw.mail;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Stand-in for the mail library's client of one mailbox. A folder that does not exist is an
 * error, as on a real server.
 */
public interface Odf2EmailClient {

    /**
     * Oldest first, at most the batch size when that is positive.
     */
    Stream<OdfEmailMessage> fetchMessages(EmailFolder folder, FetchOptions options);

    /**
     * Returns the message as it now is in the target folder.
     */
    OdfEmailMessage moveMessage(OdfEmailMessage message, EmailFolder target);

    void markMessageAsRead(OdfEmailMessage message);

    Optional<OdfEmailMessage> fetchMessageByInternetMessageId(EmailFolder folder, String internetMessageId,
                                                              FetchOptions options);
}
