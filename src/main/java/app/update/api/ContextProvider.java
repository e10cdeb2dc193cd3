/*
 * Supplies the module's context to the component graph. get returns it as an Object for the
 * InstanceProvider interface, and getContext returns it with its real type. Both pass it to
 * Requirements.requireNonNull first.
 */
package app.update.api;

import android.content.Context;

import internal.InstanceProvider;
import internal.Requirements;

public final class ContextProvider implements InstanceProvider {
    private final ContextModule contextModule;

    public ContextProvider(ContextModule contextModule) {
        this.contextModule = contextModule;
    }

    @Override
    public final Object get() {
        Context context = this.contextModule.getContext();
        Requirements.requireNonNull(context);
        return context;
    }

    public final Context getContext() {
        Context context = this.contextModule.getContext();
        Requirements.requireNonNull(context);
        return context;
    }
}
