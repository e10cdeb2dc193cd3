/*
 * Forwards analytics events to Firebase Analytics and to the Facebook app-events logger. Each
 * backend receives events only after its init method has set the matching client; events sent
 * before that are dropped for that backend.
 */
package app.bible.db;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;

    public void logEvent(Context context, String category, String action, String label) {
        // While the device is offline, events are dropped for both backends.
        if (AppUtils.INSTANCE.isOnline(context)) {
            if (firebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("Action", action);
                params.putString("Label", label);
                // Firebase gets the category as the event name with spaces turned into
                // underscores, so "Save img" becomes "Save_img". Facebook, below, gets the raw
                // category and uses the action as the key for the label.
                String eventName = category.replaceAll(" ", "_");
                firebaseAnalytics.logEvent(eventName, params);
            }
            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                bundle.putString(action, label);
                facebookLogger.logEvent(category, bundle);
            }
        }
    }

    public void trackEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Unlike logEvent, screen views are sent without checking connectivity.
     */
    public void logScreenView(Activity activity, String screenName) {
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("screen_name", screenName);
            params.putString("screen_class", activity.getLocalClassName());
            firebaseAnalytics.logEvent("screen_view", params);
        }
    }
}
