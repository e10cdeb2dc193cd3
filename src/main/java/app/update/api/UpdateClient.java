package app.update.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import install.UpdateStateListener;

/**
 * Keeps the listeners to be told of the app's install state.
 */
final class UpdateClient {
    private final Set<UpdateStateListener> listeners = new LinkedHashSet<>();

    UpdateClient(Context context) {
    }

    synchronized void registerListener(UpdateStateListener listener) {
        listeners.add(listener);
    }

    synchronized void unregisterListener(UpdateStateListener listener) {
        listeners.remove(listener);
    }
}
