/*
 * Builds an UpdateService from the component's context and AssetPackStorage on each get call. The
 * context provider is cast to ContextProvider, so it must be one.
 */
package app.update.api;

import android.content.Context;

import internal.InstanceProvider;

public final class InstallServiceProvider implements InstanceProvider {
    private final InstanceProvider contextProvider;
    private final InstanceProvider storageProvider;

    public InstallServiceProvider(InstanceProvider contextProvider, InstanceProvider storageProvider) {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public final Object get() {
        Context context = ((ContextProvider) this.contextProvider).getContext();
        AssetPackStorage assetPackStorage = (AssetPackStorage) this.storageProvider.get();
        return new UpdateService(context, assetPackStorage);
    }
}
