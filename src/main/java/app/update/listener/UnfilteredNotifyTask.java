/*
 * Runnable that passes one install state, unfiltered, to the listener of its ListenerNotifier
 * while holding that notifier's lock; when no listener is set, the state is dropped.
 */
package app.update.listener;

final class UnfilteredNotifyTask implements Runnable {
    final ListenerNotifier owner;
    final InstallState2 state;

    UnfilteredNotifyTask(ListenerNotifier listenerNotifier, InstallState2 installState2) {
        this.owner = listenerNotifier;
        this.state = installState2;
    }

    @Override
    public final void run() {
        synchronized (ListenerNotifier.getLock(this.owner)) {
            if (ListenerNotifier.getListener(this.owner) != null) {
                ListenerNotifier.getListener(this.owner).onUpdate(this.state);
            }
        }
    }
}
