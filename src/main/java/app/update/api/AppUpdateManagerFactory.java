/*
 * Public entry point that returns the manager from the process-wide component for the given
 * context.
 */
package app.update.api;

import android.content.Context;

public final class AppUpdateManagerFactory {
    public static AppUpdateManager getManager(Context context) {
        return AppUpdateManagerSingleton.getInstance(context).getManager();
    }
}
