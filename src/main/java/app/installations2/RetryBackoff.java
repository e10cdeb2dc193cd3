/*
 * Throttles requests after failures: onResponse records each HTTP status, counting failures and
 * setting the earliest time of the next attempt. shouldAttempt lets a caller proceed when no
 * failure is counted or that time has passed. 2xx, 401 and 404 reset the count, and every other
 * status lengthens the wait.
 */
package app.installations2;

import com.google.firebase.installations.Utils;

import java.util.concurrent.TimeUnit;

/**
 * Tracks failed requests and computes when the next attempt is allowed.
 */
class RetryBackoff {
    private static final long NON_RETRYABLE_BACKOFF_MILLIS = TimeUnit.HOURS.toMillis(24);
    private static final long MAX_BACKOFF_MILLIS = TimeUnit.MINUTES.toMillis(30);
    private final Utils utils;
    private long nextAttemptMillis;

    private int failureCount;

    RetryBackoff() {
        this.utils = Utils.getInstance();
    }

    /**
     * Example: a 503 at failureCount 3 gives 2^3 = 8 plus the random delay, with the sum capped at
     * MAX_BACKOFF_MILLIS; any non-retryable code waits 24 hours instead.
     */
    private long computeBackoffMillis(int code) {
        synchronized (this) {
            if (isRetryableStatus(code)) {
                double backoff = Math.pow(2.0d, this.failureCount);
                double randomDelay = this.utils.getRandomDelayForSyncPrevention();
                return (long) Math.min(backoff + randomDelay, MAX_BACKOFF_MILLIS);
            }
            return NON_RETRYABLE_BACKOFF_MILLIS;
        }
    }

    private static boolean isRetryableStatus(int code) {
        // 429 and every 5xx code retry with the growing backoff; other failing codes such as 400
        // or 403 get the fixed 24-hour wait.
        return code == 429 || (code >= 500 && code < 600);
    }

    private static boolean isTerminalStatus(int code) {
        // These codes end the failure streak instead of counting as failures.
        return (code >= 200 && code < 300) || code == 401 || code == 404;
    }

    private synchronized void resetFailures() {
        this.failureCount = 0;
    }

    public synchronized boolean shouldAttempt() {
        // With no failures counted, the stored time is ignored, even though after a reset it may
        // still lie in the future.
        return this.failureCount == 0 || this.utils.currentTimeInMillis() > this.nextAttemptMillis;
    }

    public synchronized void onResponse(int code) {
        if (isTerminalStatus(code)) {
            resetFailures();
            return;
        }
        // The count is raised before the backoff is computed, so the first failure already uses
        // 2^1.
        this.failureCount++;
        this.nextAttemptMillis = this.utils.currentTimeInMillis() + computeBackoffMillis(code);
    }
}
