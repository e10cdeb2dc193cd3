/*
 * Implements the manager by sending info requests to UpdateService with the app's own package
 * name, and listener registration to UpdateClient. Starting a flow turns the update type into
 * default options and wraps the activity in a launcher. It then checks that the info allows that
 * type and was not already launched before sending the chosen intent.
 */
package app.update.api;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import async.PendingResult;
import install.UpdateStateListener;
import intents.IntentLauncher;

final class AppUpdateManagerImpl implements AppUpdateManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UpdateService updateService;
    private final UpdateClient client;
    private final Context context;

    AppUpdateManagerImpl(UpdateService updateService, UpdateClient updateClient, Context context) {
        this.updateService = updateService;
        this.client = updateClient;
        this.context = context;
    }

    @Override
    public final PendingResult<AppUpdateInfo> requestInfo() {
        // Always asks about this app's own package, read from the stored context.
        return this.updateService.requestUpdateInfo(this.context.getPackageName());
    }

    @Override
    public final synchronized void registerListener(UpdateStateListener listener) {
        this.client.registerListener(listener);
    }

    @Override
    public final synchronized void unregisterListener(UpdateStateListener listener) {
        this.client.unregisterListener(listener);
    }

    @Override
    public final boolean startUpdateFlow(AppUpdateInfo appUpdateInfo, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        AppUpdateOptions options = AppUpdateOptions.forUpdateType(updateType);
        // A null activity returns false before any launcher is created.
        if (activity == null) {
            return false;
        }
        return launchUpdateFlow(appUpdateInfo, new ActivityIntentLauncher(this, activity), options, requestCode);
    }

    public final boolean launchUpdateFlow(AppUpdateInfo appUpdateInfo, IntentLauncher launcher, AppUpdateOptions appUpdateOptions, int requestCode) throws IntentSender.SendIntentException {
        // Returns false without throwing for null arguments, for an info whose getIntent is null
        // for these options, and for one already launched.
        if (appUpdateInfo == null || launcher == null || appUpdateOptions == null || !appUpdateInfo.isUpdateAllowed(appUpdateOptions) || appUpdateInfo.isLaunched()) {
            return false;
        }
        // Marked before launching, so if launch throws SendIntentException the info stays marked
        // and a retry with the same object returns false.
        appUpdateInfo.markLaunched();
        // getIntent is non-null here because isUpdateAllowed checked it above; no fill-in intent,
        // flags or options are passed.
        launcher.launch(appUpdateInfo.getIntent(appUpdateOptions).getIntentSender(), requestCode, null, 0, 0, 0, null);
        return true;
    }
}
