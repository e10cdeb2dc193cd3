package app.bible.db;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.g_2;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    private static g_2 facebookLogger;

    public void logEvent(Context context, String contentType, String contentParamName, String contentId) {
        if (AppUtils.INSTANCE.isOnline(context)) {
            if (firebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("Action", contentParamName);
                params.putString("Label", contentId);
                String replaceContentType = contentType.replaceAll(" ", "_");
                firebaseAnalytics.logEvent(replaceContentType, params);
            }
            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                bundle.putString(contentParamName, contentId);
                facebookLogger.g(contentType, bundle);
            }
        }
    }

    public void initFacebook(Context context) {
        facebookLogger = g_2.h(context);
    }

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logScreenView(Activity activity, String screenName) {
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("screen_name", screenName);
            params.putString("screen_class", activity.getLocalClassName());
            firebaseAnalytics.logEvent("screen_view", params);
        }
    }
}
