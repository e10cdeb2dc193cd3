/*
 * Builds an AssetPackStorage for the component's context on each get call. The context provider is
 * cast to ContextProvider, so it must be one.
 */
package app.update.api;

import android.content.Context;

import internal.InstanceProvider;

public final class StorageProvider implements InstanceProvider {
    private final InstanceProvider contextProvider;

    public StorageProvider(InstanceProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Context context = ((ContextProvider) this.contextProvider).getContext();
        return new AssetPackStorage(context);
    }
}
