package app.update.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import intents.IntentLauncher;

final class ActivityIntentLauncher implements IntentLauncher {
    final Activity activity;

    ActivityIntentLauncher(AppUpdateManagerImpl appUpdateManagerImpl, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void launch(IntentSender intentSender, int i, Intent intent, int i2, int i3, int i4, Bundle bundle) throws IntentSender.SendIntentException {
        this.activity.startIntentSenderForResult(intentSender, i, intent, i2, i3, i4, bundle);
    }
}
