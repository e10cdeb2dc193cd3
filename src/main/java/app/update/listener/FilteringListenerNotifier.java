/*
 * Forwards install state updates to a FilteredUpdateListener on the given executor and drops
 * states that have failed or are installed. FilteredNotifyTask reaches the listener and lock
 * through the static accessors.
 */
package app.update.listener;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class FilteringListenerNotifier implements InstallStateListener {
    private final Object lock = new Object();
    private final Executor executor;

    @Nullable
    @GuardedBy("lock")
    private FilteredUpdateListener listener;

    public FilteringListenerNotifier(Executor executor, FilteredUpdateListener filteredUpdateListener) {
        this.executor = executor;
        this.listener = filteredUpdateListener;
    }

    static FilteredUpdateListener getListener(FilteringListenerNotifier filteringListenerNotifier) {
        return filteringListenerNotifier.listener;
    }

    static Object getLock(FilteringListenerNotifier filteringListenerNotifier) {
        return filteringListenerNotifier.lock;
    }

    @Override
    public final void onStateUpdate(InstallState2 installState2) {
        // The filter runs before the lock is taken; for example, a failed state returns here and
        // no task is queued.
        if (installState2.hasFailed() || installState2.isInstalled()) {
            return;
        }
        // Only the null check runs under the lock. The task is executed outside it and checks the
        // listener again under the same lock when it runs.
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new FilteredNotifyTask(this, installState2));
    }
}
