/*
 * Holds the application context that the component's providers read through getContext.
 */
package app.update.api;

import android.content.Context;

final class ContextModule {
    private final Context context;

    ContextModule(Context context) {
        this.context = context;
    }

    final Context getContext() {
        return this.context;
    }
}
