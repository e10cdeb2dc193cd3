/*
 * Forwards every install state update to an UpdateListener by queueing an UnfilteredNotifyTask on
 * the supplied executor. Unlike the filtering variant, it does not drop failed or installed
 * states, and it queues nothing when the listener is null.
 */
package app.update.listener;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class ListenerNotifier implements InstallStateListener {
    private final Object lock = new Object();
    private final Executor executor;

    @Nullable
    @GuardedBy("lock")
    private UpdateListener listener;

    public ListenerNotifier(Executor executor, UpdateListener updateListener) {
        this.executor = executor;
        this.listener = updateListener;
    }

    static UpdateListener getListener(ListenerNotifier notifier) {
        return notifier.listener;
    }

    static Object getLock(ListenerNotifier notifier) {
        return notifier.lock;
    }

    @Override
    public final void onStateUpdate(InstallState2 installState2) {
        // The lock covers only the null check; the task is handed to the executor after the lock
        // is released.
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }
        executor.execute(new UnfilteredNotifyTask(this, installState2));
    }
}
