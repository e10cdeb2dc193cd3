/*
 * Wires the provider graph that produces the update manager. The context provider feeds the
 * storage, client and service providers, and those feed the implementation factory, whose result
 * getManager exposes. Every provider except the context one is wrapped with CachingProvider.of.
 */
package app.update.api;

import internal.CachingProvider;
import internal.InstanceProvider;

public final class AppUpdateComponent {
    private final AppUpdateComponent self = this;
    private final InstanceProvider contextProvider;
    private final InstanceProvider storageProvider;
    private final InstanceProvider updateServiceProvider;
    private final InstanceProvider clientProvider;
    private final InstanceProvider implFactory;
    private final InstanceProvider managerProvider;

    /**
     * Each provider takes providers built on earlier lines, so they must be created in dependency
     * order. The componentModule argument is ignored.
     */
    AppUpdateComponent(ContextModule contextModule, ComponentModule componentModule) {
        this.contextProvider = new ContextProvider(contextModule);
        this.storageProvider = CachingProvider.of(new StorageProvider(this.contextProvider));
        this.updateServiceProvider = CachingProvider.of(new InstallServiceProvider(this.contextProvider, this.storageProvider));
        this.clientProvider = CachingProvider.of(new ServiceProvider(this.contextProvider));
        this.implFactory = CachingProvider.of(new ImplFactory(this.updateServiceProvider, this.clientProvider, this.contextProvider));
        this.managerProvider = CachingProvider.of(new ImplProvider(this.implFactory));
    }

    /**
     * The cast is needed because InstanceProvider.get returns Object.
     */
    public final AppUpdateManager getManager() {
        return (AppUpdateManager) this.managerProvider.get();
    }
}
