/*
 * Collects the ContextModule needed to build an AppUpdateComponent; the UpdateModule constructor
 * argument is ignored.
 */
package app.update.api;

import internal.Requirements;

public final class AppUpdateComponentBuilder {
    private ContextModule module;

    AppUpdateComponentBuilder(UpdateModule updateModule) {
    }

    public final AppUpdateComponentBuilder setModule(ContextModule contextModule) {
        this.module = contextModule;
        return this;
    }

    /**
     * Passes the module through Requirements.requireModule before constructing, and the component
     * receives null for its ComponentModule.
     */
    public final AppUpdateComponent build() {
        Requirements.requireModule(this.module, ContextModule.class);
        return new AppUpdateComponent(this.module, null);
    }
}
