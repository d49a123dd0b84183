/*
 * Reads the email-fetch settings once from a JsonBasedConfiguration into final fields and exposes
 * them through getters, plus a lookup of one configured mailbox by address. The property keys are
 * public constants so other code can use the same names. All reading happens in the constructor,
 * so later changes to the source configuration are not seen by an existing instance.
 */
package com.dorsadex.odf2.modules.email;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.settings.JsonBasedConfiguration;
import com.dorsadex.odf2.modules.email.model.Mailbox;

import java.util.List;
import java.util.Optional;

public class EmailFetchConfiguration {
    public static final String MAILBOX_ADDRESS_COLUMN = "email_fetch_mailbox_address";
    public static final String MAX_LOOPS_PROPERTY = "email-fetch.monitor.maxloops";
    public static final String MAX_RUNNING_TIME_PROPERTY = "email-fetch.monitor.maxrunningtime";
    public static final String POLLING_INTERVAL_PROPERTY = "email-fetch.monitor.pollinginterval";
    public static final String S3_BUCKET_PROPERTY = "email-fetch.s3bucket";
    public static final String MAILBOXES_PROPERTY = "email-fetch.mailboxes";

    private final Optional<Integer> maxLoops;
    private final Optional<String> maxRunningTime;
    private final Optional<String> pollingInterval;
    private final String s3Bucket;
    private final List<Mailbox> mailboxes;

    public EmailFetchConfiguration(JsonBasedConfiguration configuration) {
        // An absent property gives an empty Optional; a present value that is not a decimal
        // integer, such as "ten", makes Integer.valueOf throw NumberFormatException from this
        // constructor.
        this.maxLoops = configuration.getProperty(MAX_LOOPS_PROPERTY).map(Integer::valueOf);
        this.maxRunningTime = configuration.getProperty(MAX_RUNNING_TIME_PROPERTY);
        this.pollingInterval = configuration.getProperty(POLLING_INTERVAL_PROPERTY);
        this.s3Bucket = configuration.getRequiredProperty(S3_BUCKET_PROPERTY);
        this.mailboxes = configuration.getArrayProperty(MAILBOXES_PROPERTY, Mailbox.class);
    }

    public Optional<Integer> getMaxLoops() {
        return maxLoops;
    }

    public Optional<String> getMaxRunningTime() {
        return maxRunningTime;
    }

    public Optional<String> getPollingInterval() {
        return pollingInterval;
    }

    public String getS3Bucket() {
        return s3Bucket;
    }

    public List<Mailbox> getMailboxes() {
        return mailboxes;
    }

    /**
     * Compares addresses case-insensitively, so "Box" finds a mailbox configured as "BOX". With
     * duplicates, findAny may return any one of them. With no match it throws
     * OdfFrameworkException, and a null argument throws NullPointerException from the
     * equalsIgnoreCase call.
     */
    public Mailbox findMailbox(String mailboxAddress) {
        return mailboxes.stream()
                .filter(mailbox -> mailboxAddress.equalsIgnoreCase(mailbox.getAddress()))
                .findAny()
                .orElseThrow(() -> new OdfFrameworkException(String.format("Unable to find '%s' entity by address='%s'",
                        Mailbox.class, mailboxAddress)));
    }
}
