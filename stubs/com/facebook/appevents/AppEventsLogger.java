// Stand-in for Facebook's app events (facebook-core): the served library sends every event to Facebook's
// servers, which can't and mustn't be reached here; this one writes the events to the device log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", packageName + " " + eventName + " " + parameters);
    }
}
