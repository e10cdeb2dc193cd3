/*
 * Keeps a foreground service alive with a persistent notification whose custom layout holds six
 * buttons. Each button fires a PendingIntent that starts MaidenDesired with an action name such as
 * "Bible" or "Settings". Both onCreate and onStartCommand call startForegroundNotification, and
 * the foregroundStarted flag makes the notification get built only once per service instance. The
 * service records its running state through AppUtils and stops the CaptiviIniquit service once
 * setup is done. When the task is removed, it clears both the running flag and the enabled flag.
 */
package jallara.sermons.cdgiproclam;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.bible.db.AnalyticsTracker;
import app.bible.db.AppUtils;

import jallara.sermons.R;
import jallara.sermons.MainActivity;

public class BlesseStanda extends Service {
    /**
     * Filled in by startForegroundNotification before createNotificationChannel reads it, so the
     * channel and the notification share the same id.
     */
    public String notificationChannelId;
    private final AppUtils appUtils = AppUtils.instance;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Set to true only after startForeground succeeds, so a failed attempt is tried again on the
     * next onStartCommand.
     */
    private boolean foregroundStarted = false;

    private void startForegroundNotification(Context context) {
        // Both onCreate and onStartCommand call this method, and this guard stops the notification
        // from being rebuilt each time.
        if (foregroundStarted) return;
        int icon = R.drawable.ic_notification;
        // This must come before createNotificationChannel, because that method reads this field to
        // build the channel.
        notificationChannelId = getPackageName() + ".toolbarService";
        createNotificationChannel();
        final Intent mainIntent = new Intent(context, MainActivity.class);
        // Picks the layout by API level: one layout for S and newer, another for Lollipop through
        // R, and a third for older versions.
        int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? R.layout.finall_blemish : android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? R.layout.zydts_arimath : R.layout.adversa_ypcxd;
        final RemoteViews collapsedView = new RemoteViews(context.getPackageName(), layout);
        Intent openBible = new Intent(this, MaidenDesired.class);
        Intent openFavorites = new Intent(this, MaidenDesired.class);
        Intent openNotes = new Intent(this, MaidenDesired.class);
        Intent openDaily = new Intent(this, MaidenDesired.class);
        Intent openRandom = new Intent(this, MaidenDesired.class);
        Intent openSettings = new Intent(this, MaidenDesired.class);
        openBible.setAction("Bible");
        openFavorites.setAction("Favorites");
        openNotes.setAction("Notes");
        openDaily.setAction("Daily");
        openRandom.setAction("Random");
        openSettings.setAction("Settings");
        // On S and newer, a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is
        // added there only.
        int mutableFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;
        // Each button gets its own request code, 0 to 5, and its own action. This keeps the six
        // service PendingIntents apart, so FLAG_UPDATE_CURRENT refreshes only the matching one.
        collapsedView.setOnClickPendingIntent(R.id.uinquiMissed, PendingIntent.getService(this, 0, openBible, mutableFlag));
        collapsedView.setOnClickPendingIntent(R.id.preadeGaves, PendingIntent.getService(this, 1, openFavorites, mutableFlag));
        collapsedView.setOnClickPendingIntent(R.id.yservicTeachin, PendingIntent.getService(this, 2, openNotes, mutableFlag));
        collapsedView.setOnClickPendingIntent(R.id.vsyhbfDefc, PendingIntent.getService(this, 3, openDaily, mutableFlag));
        collapsedView.setOnClickPendingIntent(R.id.htiycTbhad, PendingIntent.getService(this, 4, openRandom, mutableFlag));
        collapsedView.setOnClickPendingIntent(R.id.tapollFriga, PendingIntent.getService(this, 5, openSettings, mutableFlag));
        // Tapping the body of the notification, rather than a button, opens MainActivity.
        PendingIntent pi = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ?
                PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_MUTABLE) :
                PendingIntent.getActivity(context, 0, mainIntent, 0);
        Notification n = new NotificationCompat.Builder(context, notificationChannelId)
                .setContentTitle(BlesseStanda.this.getResources().getString(R.string.xmakethIvjs))
                .setSmallIcon(icon)
                .setContentIntent(pi)
                .setSound(null)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContent(collapsedView)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.xmakethIvjs)))
                .setContentIntent(pi)
                .build();
        // Reuses the same RemoteViews for the expanded view, so the expanded notification shows
        // the same six buttons.
        n.bigContentView = collapsedView;
        // If startForeground throws, the error is logged and foregroundStarted stays false. The
        // lines after this block still run in either case.
        try {
            startForeground(1, n);
            foregroundStarted = true;
        } catch (Exception e) {
            analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
        }
        appUtils.setToolbarRunning(getApplicationContext(), true);
        stopService(new Intent(BlesseStanda.this, CaptiviIniquit.class));
    }

    /**
     * Notification channels exist only from API 26 (O). On older versions this does nothing, and
     * the builder's channel id is simply ignored.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(notificationChannelId, BlesseStanda.this.getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started and never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appUtils.setToolbarRunning(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // A null intent here means the system restarted the service after killing it. Returning
        // START_NOT_STICKY in that case keeps the system from restarting it again.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app's task away clears both flags, so the toolbar counts as switched off and
        // not merely stopped.
        appUtils.setToolbarRunning(getApplicationContext(), false);
        appUtils.setToolbarEnabled(getApplicationContext(), false);
    }
}
