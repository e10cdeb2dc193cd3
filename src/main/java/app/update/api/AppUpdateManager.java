/*
 * Public contract for fetching update info, starting the update flow from an activity, and
 * registering install-state listeners.
 */
package app.update.api;

import android.app.Activity;
import android.content.IntentSender;

import async.PendingResult;
import install.UpdateStateListener;

public interface AppUpdateManager {
    boolean startUpdateFlow(AppUpdateInfo appUpdateInfo, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException;

    /**
     * The info arrives asynchronously through the returned PendingResult.
     */
    PendingResult<AppUpdateInfo> requestInfo();

    void registerListener(UpdateStateListener listener);

    void unregisterListener(UpdateStateListener listener);
}
