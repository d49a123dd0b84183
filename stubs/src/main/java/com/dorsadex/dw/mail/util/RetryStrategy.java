package com.dorsadex.dw.mail.util;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Stand-in for the mail library's retry settings: how many attempts a mailbox operation gets and
 * how long to sleep between them.
 */
public class RetryStrategy {

    private static final Duration DEFAULT_SLEEP = Duration.ofSeconds(1);

    private final int maxRetries;
    private final Duration sleep;

    public RetryStrategy(int maxRetries) {
        this(maxRetries, DEFAULT_SLEEP);
    }

    public RetryStrategy(int maxRetries, Duration sleep) {
        this.maxRetries = maxRetries;
        this.sleep = sleep;
    }

    /**
     * Runs the action until it succeeds or maxRetries attempts failed; the last failure is thrown.
     */
    public <T> T call(Callable<T> action) {
        for (int attempt = 1; ; attempt++) {
            try {
                return action.call();
            } catch (Exception e) {
                if (attempt >= maxRetries) {
                    throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
                }
            }
            try {
                Thread.sleep(sleep.toMillis());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted between attempts", e);
            }
        }
    }
}
