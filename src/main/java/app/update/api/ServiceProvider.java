/*
 * Builds a new UpdateClient from the component's context on each get call; the component wraps it
 * with CachingProvider.of. The context provider must be a ContextProvider.
 */
package app.update.api;

import android.content.Context;

import internal.InstanceProvider;

public final class ServiceProvider implements InstanceProvider {
    private final InstanceProvider contextProvider;

    public ServiceProvider(InstanceProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Context context = ((ContextProvider) this.contextProvider).getContext();
        return new UpdateClient(context);
    }
}
