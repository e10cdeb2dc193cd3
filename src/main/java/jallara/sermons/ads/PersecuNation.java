package jallara.sermons.ads;

import android.content.Context;
import android.content.SharedPreferences;

import app.update.listener.d_2;
import app.update.listener.i_2;

import app.bible.db.AnalyticsTracker;
import app.bible.db.AppUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import notifications.PushNotifier;

public class PersecuNation extends FirebaseMessagingService
{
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
    public void q(RemoteMessage remoteMessage)
    {
        String title = "";
        String content = "";
        String url = "";
        String about = "";
        String image = "";

        if (null != remoteMessage.w().get("Title"))
        {
            title = remoteMessage.w().get("Title");
        }
        if (null != remoteMessage.w().get("Description"))
        {
            content = remoteMessage.w().get("Description");
        }
        if (null != remoteMessage.w().get("Link"))
        {
            url = remoteMessage.w().get("Link");
        }
        if (null != remoteMessage.w().get("Extra"))
        {
            about = remoteMessage.w().get("Extra");
        }
        if (null != remoteMessage.w().get("BigImg"))
        {
            image = remoteMessage.w().get("BigImg");
        }

        PushNotifier.INSTANCE.showNotification(this, title, content, url, about, image);
    }

    /**
     * On New Token Push Notifications
     *
     * @param token String
     */
    @Override
    public void s(String token)
    {
        super.s(token);
    }

    /**
     * Register Device Id
     *
     * @param context Context
     */
    public void register(final Context context)
    {
        final SharedPreferences preferences = helper.getPreferences(context);
        FirebaseMessaging.l().o().b(new d_2<String>()
        {
            /**
             * Called when the token request completes
             * @param task Event Task
             */
            @Override
            public void a(i_2<String> task)
            {
                if (!task.o())
                {
                    tracker.trackEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.j()).toString());
                    return;
                }
                //
                // Registration ID
                //
                String id = task.k();
                int versionCode = helper.getAppVersionCode(context);
                // Save locally
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("registration_id", id);
                editor.putInt("appVersion", versionCode);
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
