package app.update.api;

import android.app.Activity;
import android.content.IntentSender;

import async.PendingResult;
import install.UpdateStateListener;

public interface AppUpdateManager {
    boolean startUpdateFlow(AppUpdateInfo appUpdateInfo, int i, Activity activity, int i2) throws IntentSender.SendIntentException;

    PendingResult<AppUpdateInfo> requestInfo();

    void registerListener(UpdateStateListener listener);

    void unregisterListener(UpdateStateListener listener);
}
