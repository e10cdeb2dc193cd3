/*
 * Casts the factory's result to AppUpdateManagerImpl and passes it through
 * Requirements.requireNonNull before handing it out as the manager.
 */
package app.update.api;

import internal.InstanceProvider;
import internal.Requirements;

public final class ImplProvider implements InstanceProvider {
    private final InstanceProvider implProvider;

    public ImplProvider(InstanceProvider implProvider) {
        this.implProvider = implProvider;
    }

    @Override
    public final Object get() {
        AppUpdateManagerImpl appUpdateManagerImpl = (AppUpdateManagerImpl) this.implProvider.get();
        Requirements.requireNonNull(appUpdateManagerImpl);
        return appUpdateManagerImpl;
    }
}
