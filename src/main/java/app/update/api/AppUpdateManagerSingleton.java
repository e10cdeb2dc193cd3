/*
 * Lazily builds one AppUpdateComponent from the application context and returns that same instance
 * on every later call.
 */
package app.update.api;

import android.content.Context;

import internal.Contexts;

public final class AppUpdateManagerSingleton {
    private static AppUpdateComponent instance;

    /**
     * Static and synchronized, so concurrent first calls build only one component; contexts passed
     * on later calls are ignored.
     */
    static synchronized AppUpdateComponent getInstance(Context context) {
        if (instance == null) {
            AppUpdateComponentBuilder builder = new AppUpdateComponentBuilder(null);

            builder.setModule(new ContextModule(Contexts.getApplicationContext(context)));
            instance = builder.build();
        }
        return instance;
    }
}
