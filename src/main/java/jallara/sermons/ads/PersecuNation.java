/*
 * Receives Firebase Cloud Messaging data messages and, when register() is called, fetches the
 * device token and reports it to a server. Each incoming payload is read key by key into five
 * strings that default to empty, and these are passed to NotificationHelper for display.
 * register() requests the token asynchronously. On success it saves the token and the app version
 * code in preferences, then gives the token to PushRegistrar, whose callback records the outcome
 * through AnalyticsTracker and stops the request queue. A failure at either step is tracked as a
 * "Register FCM" "Fail" event.
 */
package jallara.sermons.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.bible.db.AnalyticsTracker;
import app.bible.db.AppUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import app.notify.NotificationHelper;

public class PersecuNation extends FirebaseMessagingService
{
    /**
     * Built lazily by getInstance(); the system creates its own instances of this service on its
     * own, so this field holds only the object built there.
     */
    private static PersecuNation instance = null;
    private final AppUtils helper = AppUtils.INSTANCE;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    public PersecuNation()
    {
    }

    /**
     * Returns the shared instance
     *
     * @return PersecuNation
     */
    public static PersecuNation getInstance()
    {
        if (instance == null)
        {
            instance = new PersecuNation();
        }
        return instance;
    }

    /**
     * Handled Push Notification
     *
     * @param remoteMessage RemoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Every field starts empty, so a missing key still gives NotificationHelper a non-null
        // string; a payload with only Title and Link passes empty content, about and image.
        String title = "";
        String content = "";
        String url = "";
        String about = "";
        String image = "";

        // Keys are matched exactly, so a payload using "title" instead of "Title" leaves the title
        // empty.
        if (null != remoteMessage.getData().get("Title"))
        {
            title = remoteMessage.getData().get("Title");
        }
        if (null != remoteMessage.getData().get("Description"))
        {
            content = remoteMessage.getData().get("Description");
        }
        if (null != remoteMessage.getData().get("Link"))
        {
            url = remoteMessage.getData().get("Link");
        }
        if (null != remoteMessage.getData().get("Extra"))
        {
            about = remoteMessage.getData().get("Extra");
        }
        if (null != remoteMessage.getData().get("BigImg"))
        {
            image = remoteMessage.getData().get("BigImg");
        }

        // The service itself serves as the Context for building the notification.
        NotificationHelper.INSTANCE.onMessageReceived(this, title, content, url, about, image);
    }

    /**
     * On New Token Push Notifications
     *
     * @param token String
     */
    @Override
    public void onNewToken(String token)
    {
        // A refreshed token is neither saved nor sent here; the server learns of a token only when
        // register() runs.
        super.onNewToken(token);
    }

    /**
     * Register Device Id
     *
     * @param context Context
     */
    public void register(final Context context)
    {
        // Preferences are read before the asynchronous call so the listener can write to them once
        // the token arrives.
        final SharedPreferences preferences = helper.getPreferences(context);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
        {
            /**
             * Called when the token request completes
             * @param task Event Task
             */
            @Override
            public void onComplete(Task<String> task)
            {
                if (!task.isSuccessful())
                {
                    // Objects.requireNonNull throws NullPointerException inside the listener if a
                    // failed task has no exception attached.
                    tracker.trackEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
                    return;
                }
                //
                // Registration ID
                //
                String id = task.getResult();
                // The version code is stored with the token, which ties the saved registration_id
                // to the build that obtained it.
                int versionCode = helper.getVersionCode(context);
                // Save locally
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("registration_id", id);
                editor.putInt("appVersion", versionCode);
                // apply() writes to disk asynchronously, so the values can be read at once but may
                // not be on disk yet when the server request starts.
                editor.apply();
                // Register
                PushRegistrar.INSTANCE.registerWithServer(id, new RegisterCallback()
                {
                    /**
                     * On Error Http
                     * @param error java.lang.String
                     */
                    @Override
                    public void onError(String error)
                    {
                        tracker.trackEvent(context, "Register FCM", "Fail", error);
                        // Success and error both stop and clear the shared Volley queue, so each
                        // registration's queue is torn down once its request finishes.
                        PushRegistrar.INSTANCE.cancelRequests();
                    }

                    /**
                     * On Success Http
                     * @param message java.lang.String
                     */
                    @Override
                    public void onSuccess(String message)
                    {
                        tracker.trackEvent(context, "Register FCM", "Ok", "Fine");
                        PushRegistrar.INSTANCE.cancelRequests();
                    }
                });
            }
        });
    }
}
