/*
 * Tests the notification path: AppUtils schedules an alarm, the test fires the alarm's
 * PendingIntent, reads the notification it posted, then follows its tap through SplashActivity and
 * MainActivity to the screen that opens. The daily verse case checks which verse is chosen and
 * where the tap leads; the reminder case opens the last chapter read. A boot broadcast must re-arm
 * the daily alarm from the stored time and frequency, and an app-update broadcast must reach the
 * JebusiLifted receiver. setUp takes the alarm shadow and installs the test data before each test.
 */
package jallara.sermons.kwnfvsuck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import app.bible.db.AppUtils;
import app.bible.db.DataRule;
import jallara.sermons.MainActivity;
import jallara.sermons.R;
import jallara.sermons.activity.ChapterActivity;
import jallara.sermons.esteemdevou.AnotheEntreat;
import jallara.sermons.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class BullockBlemiTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private final AppUtils utils = AppUtils.INSTANCE;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        DataRule.install();
    }

    // fires the alarm scheduled last, as the system would at its time
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // send delivers the saved intent now instead of at the trigger time, and the idle lets the
        // receiver run and post its notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent contentIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theDailyAlarmPostsTheLeastSentVerseWhichHomeOpens() throws Exception {
        DataRule.execute("UPDATE bless SET sent = 3");
        // Every bless row is set to 3 sends except book 430, chapter 1, verse '4', so that verse
        // is the one least sent; the verse column is matched as a string.
        DataRule.execute("UPDATE bless SET sent = 0 WHERE book = 430 AND chapter = 1 AND verse = '4'");
        utils.scheduleNotifications(app, false);
        fire(alarms.getNextScheduledAlarm());

        Notification notification = notifications().get(0);
        String text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.startsWith("John 1:4 \""));
        // The stored dailyVerse value has to begin with "3|".
        assertEquals("3|", utils.getPreferences(app).getString("dailyVerse", "").substring(0, 2));

        // tapping it opens the splash, which hands "Daily" to Home, which opens the stored verse
        Intent splash = contentIntent(notification);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // SplashActivityTest.next takes the intent the splash started, which is the one given to
        // MainActivity.
        Intent home = jallara.sermons.splash.SplashActivityTest.next(app);
        Robolectric.buildActivity(MainActivity.class, home).setup();
        Intent daily = started();
        assertEquals(AnotheEntreat.class.getName(), daily.getComponent().getClassName());
        // The bless row's book 430 reaches AnotheEntreat as b_id 43.
        assertEquals(43, daily.getIntExtra("b_id", 0));
        AnotheEntreat screen = Robolectric.buildActivity(AnotheEntreat.class, daily).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("John 1:4", ((TextView) screen.findViewById(R.id.gjhdezCountry)).getText().toString());
    }

    @Test
    public void theReminderPostsTheLastChapterReadWhichHomeOpens() throws Exception {
        // lastBook 2 with lastExodus "2" makes book 2 chapter 2 the last one read, which is what
        // the reader is expected to open.
        utils.getPreferences(app).edit().putInt("lastBook", 2).putString("lastExodus", "2").commit();
        utils.scheduleReminder(app, false);
        fire(alarms.getNextScheduledAlarm());

        Notification notification = notifications().get(0);
        assertEquals("Remember", contentIntent(notification).getStringExtra("Action"));
        // Android posts no notification without a valid small icon
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        // MainActivity is built without an intent here, so the "Remember" action is written to
        // ExtraData in the preferences for it to read at start.
        utils.getPreferences(app).edit().putString("ExtraData", "Remember").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent reader = started();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        // ChapQuant 3 is book 2's chapter count in the test data.
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void bootRearmsTheDailyVerseAtTheStoredTimeAndAnAppUpdateToo() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "6:45").putString("verFreq", "day").commit();
        // No alarm exists before the broadcast, so the one checked next can only come from the
        // boot receiver.
        assertNull(alarms.getNextScheduledAlarm());
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // an app update reaches the other re-arming receiver, whose code is the same
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
                .stream().anyMatch(receiver -> receiver instanceof JebusiLifted));
    }
}
