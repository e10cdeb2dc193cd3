/*
 * Adapts an Activity to the IntentLauncher interface, so an update flow's IntentSender is started
 * for a result that comes back to that activity with the given request code.
 */
package app.update.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import intents.IntentLauncher;

final class ActivityIntentLauncher implements IntentLauncher {
    final Activity activity;

    /**
     * The manager argument is not stored; only the activity is kept.
     */
    ActivityIntentLauncher(AppUpdateManagerImpl appUpdateManagerImpl, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void launch(IntentSender intentSender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        this.activity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }
}
