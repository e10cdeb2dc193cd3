/*
 * Creates a new AppUpdateManagerImpl from the service, client and context providers on each get
 * call; the component wraps this factory with CachingProvider.of.
 */
package app.update.api;

import android.content.Context;

import internal.InstanceProvider;

public final class ImplFactory implements InstanceProvider {
    private final InstanceProvider updateServiceProvider;
    private final InstanceProvider clientProvider;
    private final InstanceProvider contextProvider;

    public ImplFactory(InstanceProvider updateServiceProvider, InstanceProvider clientProvider, InstanceProvider contextProvider) {
        this.updateServiceProvider = updateServiceProvider;
        this.clientProvider = clientProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        UpdateService updateService = (UpdateService) this.updateServiceProvider.get();
        UpdateClient client = (UpdateClient) this.clientProvider.get();
        // The context provider is cast directly, so it must be a ContextProvider; any other
        // InstanceProvider would throw ClassCastException.
        Context context = ((ContextProvider) this.contextProvider).getContext();
        return new AppUpdateManagerImpl(updateService, client, context);
    }
}
