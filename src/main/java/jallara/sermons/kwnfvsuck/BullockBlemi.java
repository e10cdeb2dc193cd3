/*
 * Broadcast receiver that posts the app's scheduled notifications and reschedules later ones,
 * picking its work from the intent's action string. For upgraded users, action "1" shows a daily
 * verse from BibleDatabase in custom RemoteViews and saves its details under "dailyVerse". Action
 * "2" only clears a pending notification and reschedules. Action "3" reminds the user of the last
 * chapter read and saves it under "rememberVerse". Channel and notification ids are cut from one
 * string resource at fixed offsets, and the layout, icon and PendingIntent flags depend on the SDK
 * level.
 */
package jallara.sermons.kwnfvsuck;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import app.bible.db.AppUtils;
import app.bible.db.BibleDatabase;

import jallara.sermons.R;
import jallara.sermons.StreetProphe;
import jallara.sermons.cdgiproclam.HastedPossess;
import jallara.sermons.splash.SplashActivity;

public class BullockBlemi extends BroadcastReceiver
{
    /**
     * Taken from a slice of scheduleSource and parsed with Integer.parseInt when notifying, so
     * those characters must be digits.
     */
    public String notificationId;

    /**
     * Reloaded from resources on every broadcast; it needs at least 7 characters, because the
     * action "3" slices reach index 7.
     */
    public String scheduleSource;
    /**
     * Built only on API 21 and above; it becomes the expanded view on API 22 and above.
     */
    private RemoteViews collapsedView;
    public String channelId;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // A broadcast with no action, or an empty one, is ignored before any preference or
        // database work.
        if (action == null || action.equals(""))
        {
            return;
        }

        scheduleSource = context.getResources().getString(R.string.ybranchCircu);
        AppUtils helper = AppUtils.INSTANCE;
        SharedPreferences preferences = helper.getPreferences(context);
        // Any nonzero isRemember value means true; the flag is passed on when notifications are
        // rescheduled.
        boolean remember = preferences.getInt("isRemember", 0) != 0;
        BibleDatabase database = BibleDatabase.getInstance(context);
        database.openDatabase();

        //
        // Refs
        //
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Image
        int background = helper.getRandomBackground(context);
        String backgroundPath = helper.getBackgroundPath(context, background);
        // This background index is also stored with the daily verse and sent as imgBg, so the
        // opened screen gets the same image index.
        Bitmap bitmapSource = helper.loadBackgroundBitmap(backgroundPath);

        int layout = R.layout.pharaoh_egypt;
        int icon = R.drawable.ic_launcher;

        // Version
        final int intVersion = Build.VERSION.SDK_INT;
        // API 31 and above get their own layout and small icon, API 21 to 30 get another layout,
        // and older versions keep the defaults set above.
        if (intVersion >= 31) // Android 12
        {
            layout = R.layout.hundred_longet;
            icon = R.drawable.whereof_tribe;
        }
        else if (intVersion >= 21)
        {
            layout = R.layout.abiezer_porti;
        }
        // Default
        Intent intentMain = new Intent(context, HastedPossess.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // Pro
        boolean isPro = preferences.getBoolean("isUpgraded", false);

        // AppUtils is initialized with the application context if needed, before the scheduling
        // and localized string calls below.
        if (!helper.isInitialized(context))
        {
            helper.initialize(StreetProphe.getAppContext());
        }

        // Action "1" needs isUpgraded; for other users no branch matches, so nothing is posted or
        // rescheduled.
        if (action.equals("1") && isPro)
        {
            // Overlapping slices: characters 0 to 3 give the channel id and characters 2 to 5 the
            // notification id.
            channelId = scheduleSource.substring(0, 4);
            notificationId = scheduleSource.substring(2, 6);
            // Inner Notification
            final ArrayList<String> arrayOfDaily = database.getDailyBlessing();
            // An empty list means there is no verse to show, and only rescheduling happens.
            if (arrayOfDaily.size() > 0)
            {
                // Text
                String verseText = arrayOfDaily.get(4);
                String bookName = arrayOfDaily.get(3);
                int verseNumber = Integer.parseInt(arrayOfDaily.get(0));
                int chapterNumber = Integer.parseInt(arrayOfDaily.get(2));
                int book = Integer.parseInt(arrayOfDaily.get(1));
                int countOfChapters = database.getChapterCount(book);
                // Text
                final String dailyText = bookName + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + "\"";
                //
                // Extras
                //
                int intBookNumber = database.getBookNumber(book);
                // Eight fields joined by "|": chapter count, verse text, book id, book name,
                // verse, chapter, book number, background; for example John 3:16 with 21 chapters
                // starts "21|<text>|...". A "|" inside the verse text would add an extra field.
                String newDailyVerse = countOfChapters + "|" + verseText + "|" + book + "|" + bookName
                        + "|" + verseNumber + "|" + chapterNumber + "|" + intBookNumber + "|" + background;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("dailyVerse", newDailyVerse);
                editor.apply();

                // Intents
                Intent intentChapter = new Intent(context, SplashActivity.class);
                intentChapter.putExtra("Action", "Daily");
                intentChapter.putExtra("ChapQuant", countOfChapters);
                intentChapter.putExtra("v_text", verseText);
                intentChapter.putExtra("b_name", bookName);
                intentChapter.putExtra("v_number", verseNumber);
                intentChapter.putExtra("c_number", chapterNumber);
                intentChapter.putExtra("b_id", book);
                intentChapter.putExtra("imgBg", background);

                intentChapter.putExtra("npreveMjbf", "Daily");

                // Unique
                intentChapter.setAction(java.lang.Long.toString(System.currentTimeMillis()));
                // The chapter intent's action was set to the current time just above, so it does
                // not match earlier intents and gets its own PendingIntent rather than reusing an
                // older one.
                intentMain.putExtra("Daily", 1);

                // Flags
                PendingIntent pendingIntentNext;
                PendingIntent pendingIntentMain;
                // FLAG_ONE_SHOT lets each PendingIntent fire once; API 31 requires the mutability
                // to be stated, so FLAG_IMMUTABLE is added there.
                int pendingFlags = PendingIntent.FLAG_ONE_SHOT;

                // API 31
                if (intVersion >= 31)
                {
                    pendingFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
                }
                // The request code is the current time cast to int, which gives each notification
                // a distinct request code.
                pendingIntentNext = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                        intentChapter, pendingFlags);
                pendingIntentMain = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                        intentMain, pendingFlags);

                // Below API 21 collapsedView is not built here, and neither expanded-view path
                // below uses it on those versions.
                if (intVersion >= 21)
                {
                    // Pre Compat
                    collapsedView = new RemoteViews(context.getPackageName(), R.layout.awake_prbht);
                    collapsedView.setTextViewText(R.id.atroubAlive, "\"" + verseText + "\"");
                    collapsedView.setTextViewText(R.id.gjhdezCountry, bookName + " " + chapterNumber + ":" + verseNumber);
                    collapsedView.setImageViewBitmap(R.id.sjeremiStren, bitmapSource);
                }

                // RemoteViews
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
                // Only the main view adds " (+)" after the quoted verse.
                remoteViews.setTextViewText(R.id.atroubAlive, "\"" + verseText + "\"" + " (+)");
                remoteViews.setTextViewText(R.id.gjhdezCountry, bookName + " " + chapterNumber + ":" + verseNumber);
                remoteViews.setImageViewBitmap(R.id.sjeremiStren, bitmapSource);

                // bld
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(context.getResources().getString(R.string.xmakethIvjs))
                        .setContentText(dailyText)
                        .setAutoCancel(true).setContent(remoteViews).setPriority(Notification.PRIORITY_HIGH)
                        .setSound(notificationSound);
                // API 24
                if (intVersion >= Build.VERSION_CODES.N)
                {
                    // On API 24 and above the compact layout is set as the custom expanded view.
                    builder.setCustomBigContentView(collapsedView);
                }
                builder.setContentIntent(pendingIntentNext);
                //
                // OREO API 26
                //
                if (intVersion >= Build.VERSION_CODES.O)
                {
                    NotificationChannel adminChannel;
                    // Creating a channel whose id already exists leaves its importance unchanged
                    // and updates only its name, so this can run on every broadcast.
                    adminChannel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                    if (notificationManager != null)
                    {
                        notificationManager.createNotificationChannel(adminChannel);
                    }
                    builder.setChannelId(channelId);
                }

                Notification notification = builder.build();
                // Big view on API 22-23
                if (intVersion < 24 && intVersion > 21)
                {
                    notification.bigContentView = collapsedView;
                }

                // Send notification
                if (notificationManager != null)
                {
                    // The id is fixed, so a new daily verse replaces one still on screen.
                    notificationManager.notify(Integer.parseInt(notificationId), notification);
                }
            }

            if (helper.isNotificationEnabled(context))
            {
                // Scheduling comes after the notification step and runs even when the list was
                // empty.
                helper.scheduleNotifications(context, remember);
            }
        } else if (action.equals("2"))
        {
            // Unlike action "1", AppUtils is reinitialized here without checking isInitialized
            // first.
            helper.initialize(StreetProphe.getAppContext());
            if (helper.hasPendingNotification(context))
            {
                helper.clearPendingNotification(context);
            }

            if (helper.isNotificationEnabled(context))
            {
                helper.scheduleNotifications(context, remember);
            }
        } else if (action.equals("3") && helper.isNotificationEnabled(context))
        {
            // Characters 1 to 4 give the channel id and characters 3 to 6 the notification id.
            channelId = scheduleSource.substring(1, 5);
            notificationId = scheduleSource.substring(3, 7);
            // Above API 21 the icon comes from AppUtils, falling back to whereof_tribe if that
            // call throws; API 21 and below keep the launcher icon.
            if (intVersion > 21)
            {
                icon = R.drawable.whereof_tribe;
                try
                {
                    icon = helper.getNotificationIcon();
                } catch (Exception e)
                {
                    // Keep the default icon
                }
            }

            // Inner Notification
            int book = preferences.getInt("lastBook", 0);
            // A lastBook of 0 means no book was recorded, so no reminder is posted, but a pending
            // notification is still cleared.
            if (book != 0)
            {
                String bookName = database.getBookName(book);
                if (bookName != null && !bookName.equals(""))
                {
                    // The last chapter is saved per book under "last" plus the book name, as a
                    // string that must parse as an int for the Chap extra.
                    String chapter = preferences.getString("last" + bookName, null);
                    if (chapter != null && !chapter.equals(""))
                    {
                        int chapters = database.getChapterCount(book);

                        // Extras
                        String newDailyVerse = chapters + "|" + " " + "|" + book + "|" + bookName
                                + "|" + 1 + "|" + chapter + "|" + database.getBookNumber(book) + "|" + "";
                        // Uses the same eight-field layout as dailyVerse, with blank verse text,
                        // verse 1 and an empty background.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("rememberVerse", newDailyVerse);
                        editor.apply();

                        // Intents
                        Intent intentChapter = new Intent(context, SplashActivity.class);
                        intentChapter.putExtra("Action", "Remember");
                        intentChapter.putExtra("Book", book);
                        intentChapter.putExtra("Chap", Integer.parseInt(chapter));
                        intentChapter.putExtra("ChapQuant", chapters);
                        intentChapter.putExtra("BookName", bookName);

                        intentChapter.putExtra("npreveMjbf", "Remember");

                        // Flag
                        PendingIntent pendingIntent;
                        int pendingFlags = PendingIntent.FLAG_ONE_SHOT;
                        // API 31
                        if (Build.VERSION.SDK_INT >= 31)
                        {
                            pendingFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
                        }
                        // The flags and time-based request code follow the same rules as in action
                        // "1".
                        pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentChapter, pendingFlags);

                        // Texts
                        String title = helper.getLocalizedString(context, "pvinegAzqw") + " ";
                        title += helper.getLocalizedString(context, "vdelilWuvpj");
                        // The message is the localized prefix, a space, the book name and chapter,
                        // then ", " and the app name.
                        String message = helper.getLocalizedString(context, "zappoiPreci") + " " + bookName + " " + chapter;
                        String separator = ", ";
                        String appName = context.getResources().getString(R.string.xmakethIvjs);
                        message += separator + appName;

                        // Highlight
                        Spannable spannable = new SpannableString(message);
                        // Bold starts right after the prefix and runs to the end; for a prefix
                        // "Continue" (8 characters) and "Continue John 3, App", indexes 8 to 20
                        // are bold.
                        int boldStart = helper.getLocalizedString(context, "zappoiPreci").length();
                        int boldEnd = message.length();
                        spannable.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        //
                        // Picture
                        //
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

                        // Icon
                        if (icon == 0)
                        {
                            // If getNotificationIcon returned 0, whereof_tribe is used as the
                            // small icon.
                            icon = R.drawable.whereof_tribe;
                        }
                        // bld
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                                .setSmallIcon(icon)
                                .setLargeIcon(bitmap)
                                .setContentTitle(title)
                                .setContentText(spannable)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(spannable))
                                .setSound(notificationSound);

                        //
                        // OREO API 26
                        //
                        if (intVersion >= Build.VERSION_CODES.O)
                        {
                            NotificationChannel adminChannel;
                            adminChannel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                            if (notificationManager != null)
                            {
                                notificationManager.createNotificationChannel(adminChannel);
                            }
                            builder.setChannelId(channelId);
                        }

                        Notification notification = builder.build();
                        // Send chapter notification
                        if (notificationManager != null)
                        {
                            // This fixed id replaces an earlier reminder that is still showing.
                            notificationManager.notify(java.lang.Integer.parseInt(notificationId), notification);
                        }
                    }
                }
            }

            // Runs whether or not a reminder was posted.
            if (helper.hasPendingNotification(context))
            {
                helper.clearPendingNotification(context);
            }
        }
    }
}
