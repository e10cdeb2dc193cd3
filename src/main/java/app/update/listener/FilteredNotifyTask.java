/*
 * Runnable queued by FilteringListenerNotifier. Under the notifier's lock, it forwards the state's
 * install error code to the listener if the listener is non-null when the task runs. The code
 * first passes through Checks.requireNonNull.
 */
package app.update.listener;

import util.Checks;

final class FilteredNotifyTask implements Runnable {
    final FilteringListenerNotifier owner;
    final InstallState2 state;

    FilteredNotifyTask(FilteringListenerNotifier filteringListenerNotifier, InstallState2 installState2) {
        this.owner = filteringListenerNotifier;
        this.state = installState2;
    }

    @Override
    public final void run() {
        synchronized (FilteringListenerNotifier.getLock(this.owner)) {
            if (FilteringListenerNotifier.getListener(this.owner) != null) {
                FilteringListenerNotifier.getListener(this.owner).onUpdate(Checks.requireNonNull(this.state.getInstallErrorCode()));
            }
        }
    }
}
